package com.gardevo.www.hmlogistic.Model

import java.io.Serializable

/**
 * Planned and completed totals are kept separately, and nothing here ties one to the other.
 */
class ResumenTrabajo (
    val Grupo: String,
    val Fecha: String,
    val NombreDespachador: String,
    val TotalDespachosPlanificadas: Int,
    val TotalDespachosRealizados: Int

):Serializable
