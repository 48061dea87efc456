package com.gardevo.www.hmlogistic.Model

import java.io.Serializable

/**
 * Values are stored exactly as passed, with no checks on counts or text format.
 */
class PromedioEntrega (
    val NombreDespachador: String,
    val FrecuenciaPromedio: String,
    val Promedio: Int,
    val TotalEntregas: Int
):Serializable
