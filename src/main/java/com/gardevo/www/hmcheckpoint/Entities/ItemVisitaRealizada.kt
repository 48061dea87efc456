/*
 * Holds one visit record read from JSON keys such as Secuencia, Fecha and Estado; horaPlanLlegada
 * and horaRealLlegada have no @SerializedName, so Gson matches them by their own camelCase names.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemVisitaRealizada(@SerializedName("Secuencia") val secuencia: Int, @SerializedName("Fecha") val fecha: String, @SerializedName("ClienteNombre") val clienteNombre: String, @SerializedName("Lugar") val lugar: String,
                          @SerializedName("Estado") val estado: String, val horaPlanLlegada: String, val horaRealLlegada: String, @SerializedName("Despachador") val despachador: String) : Serializable {
}
