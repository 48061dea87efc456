/*
 * Declares a Retrofit form-encoded POST to GetPedidosEntregados that carries usuario and clave,
 * with the Call parsing into dataDespachos. The response's Error and Mensaje describe the outcome,
 * and EntregasRealizadas fills a list of DespachosRealizados.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface IDespachosRealizados {
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("GetPedidosEntregados")
    fun getDespachosRealizados(@Field("usuario") usuario: String,
                                     @Field("clave") clave: String) : Call<dataDespachos>

    class dataDespachos{
        @SerializedName("Error") var error : Boolean? = null
        @SerializedName("Mensaje") var mensaje : String? = null
        // Stays null when the response omits EntregasRealizadas, which callers must tell apart
        // from an empty list.
        @SerializedName("EntregasRealizadas") var entregasRealizadas : MutableList<DespachosRealizados>? = null

        constructor()

        constructor(error: Boolean?, mensaje: String?, despachosRealizados: MutableList<DespachosRealizados>?) {
            this.error = error
            this.mensaje = mensaje
            this.entregasRealizadas = despachosRealizados
        }

    }
}
