package com.gardevo.www.hmcheckpoint.Entities

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface IDespachosRealizados {
    /**
     * usuario and clave travel as form fields in the request body, not in the URL.
     */
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("GetPedidosEntregados")
    fun getDespachosRealizados(@Field("usuario") usuario: String,
                                     @Field("clave") clave: String) : Call<dataDespachos>

    class dataDespachos{
        var Error : Boolean? = null
        var Mensaje : String? = null
        // This is null when the response has no such key; it can also arrive as an empty list.
        var EntregasRealizadas : MutableList<DespachosRealizados>? = null

        constructor()

        constructor(error: Boolean?, mensaje: String?, despachosRealizados: MutableList<DespachosRealizados>?) {
            Error = error
            Mensaje = mensaje
            EntregasRealizadas = despachosRealizados
        }

    }
}
