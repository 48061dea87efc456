/*
 * Holds a work summary for one dispatcher within a group on a given date, filled by Gson from the
 * annotated JSON keys.
 */
package com.gardevo.www.hmlogistic.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Fecha stays a plain string, and the planned and completed dispatch counts are two separate
 * integers.
 */
class ResumenTrabajo (
    @SerializedName("Grupo") val grupo: String,
    @SerializedName("Fecha") val fecha: String,
    @SerializedName("NombreDespachador") val nombreDespachador: String,
    @SerializedName("TotalDespachosPlanificadas") val totalDespachosPlanificadas: Int,
    @SerializedName("TotalDespachosRealizados") val totalDespachosRealizados: Int

):Serializable
