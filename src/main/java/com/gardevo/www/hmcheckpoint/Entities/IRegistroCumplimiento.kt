package com.gardevo.www.hmcheckpoint.Entities

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface IRegistroCumplimiento{
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("ResumenCumplimiento")
    fun getRegisterCumplimiento(
            @Field("Usuario") usuario: String,
            @Field("Clave") clave: String,
            @Field("FechaDesde") fechaDesde: String,
            @Field("FechaHasta") fechaHasta: String,
            @Field("SoloEnviadas") soloEnviadas: String) : Call<dataRegister>

    /**
     * Totales is one object returned beside the list. Either can be null when missing from the
     * response.
     */
    class dataRegister(){
        var Error : Boolean? = null
        var Mensaje : String?= null
        var RegistroCumplimiento : MutableList<RegistroCumplimiento>? = null
        var Totales : Totales? = null

        constructor(error: Boolean?, mensaje: String?, registroCumplimiento: MutableList<RegistroCumplimiento>?, totales: Totales?) : this() {
            Error = error
            Mensaje = mensaje
            RegistroCumplimiento = registroCumplimiento
            Totales = totales
        }
    }

}
