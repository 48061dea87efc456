/*
 * Wraps Error and Mensaje strings with a TipoUbicacion list; the plain tipos parameter only
 * initializes tiposUbicacion, which Gson names TiposUbicacion.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.gardevo.www.hmlogistic.Model.TipoUbicacion

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TipoUbicacionFeed(@SerializedName("Error") val error: String, @SerializedName("Mensaje") val mensaje: String, tipos: List<TipoUbicacion>) : Serializable {
    @SerializedName("TiposUbicacion") val tiposUbicacion: List<TipoUbicacion> = tipos
}
