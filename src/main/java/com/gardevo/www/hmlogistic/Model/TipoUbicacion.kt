/*
 * Pairs a location-type id with its name, mapped by Gson from IdTipoUbicacion and TipoUbicacion.
 */
package com.gardevo.www.hmlogistic.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TipoUbicacion (
    @SerializedName("IdTipoUbicacion") val idTipoUbicacion: Int,
    @SerializedName("TipoUbicacion") val tipoUbicacion: String
):Serializable
