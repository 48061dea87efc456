/*
 * Carries one dispatcher's delivery average, filled by Gson from the JSON keys named in its
 * annotations.
 */
package com.gardevo.www.hmlogistic.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson reads Promedio and TotalEntregas as JSON numbers, while FrecuenciaPromedio is kept as a
 * string.
 */
class PromedioEntrega (
    @SerializedName("NombreDespachador") val nombreDespachador: String,
    @SerializedName("FrecuenciaPromedio") val frecuenciaPromedio: String,
    @SerializedName("Promedio") val promedio: Int,
    @SerializedName("TotalEntregas") val totalEntregas: Int
):Serializable
