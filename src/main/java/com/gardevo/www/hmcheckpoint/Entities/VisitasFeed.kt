/*
 * VisitasFeed is the Gson shape of a server reply that carries an error flag, a message and lists
 * of dispatches, work summaries, delivery averages, clients and reasons. It is Serializable, so a
 * parsed reply can be passed on as one object.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.gardevo.www.hmlogistic.Model.PromedioEntrega
import com.gardevo.www.hmlogistic.Model.ResumenTrabajo
import com.gardevo.www.hmlogistic.Model.Visitas

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VisitasFeed(@SerializedName("Error") val error: String,
                  @SerializedName("Mensaje") val mensaje: String,
                  @SerializedName("Despachos") val visitas: List<Visitas>,
                  resumen: List<ResumenTrabajo>,
                  @SerializedName("PromedioEntrega") val promedio: List<PromedioEntrega>,
                  @SerializedName("Clientes") val clientes: List<ClienteVisitaPrevia>,
                  @SerializedName("CategoriaUsuario") val promesas: String,
                  @SerializedName("Motivos") val motivos: List<Motivo>): Serializable {
    /**
     * The resumen parameter is not a property, so it is copied into this property, which holds the
     * ResumenTrabajo key for Gson.
     */
    @SerializedName("ResumenTrabajo") val resumenTrabajo: List<ResumenTrabajo> = resumen
}
