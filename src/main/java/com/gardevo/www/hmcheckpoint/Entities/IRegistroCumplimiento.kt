/*
 * Declares a Retrofit form-encoded POST to ResumenCumplimiento that sends credentials, a
 * FechaDesde to FechaHasta range and a SoloEnviadas value, all as text. The reply parses into
 * dataRegister, which holds an error flag, a message, a list of RegistroCumplimiento and one
 * Totales object.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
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

    class dataRegister(){
        @SerializedName("Error") var error : Boolean? = null
        @SerializedName("Mensaje") var mensaje : String?= null
        // Stays null when the key is missing, and Totales is read from its own key rather than
        // computed from this list.
        @SerializedName("RegistroCumplimiento") var registroCumplimiento : MutableList<RegistroCumplimiento>? = null
        @SerializedName("Totales") var totales : Totales? = null

        // Must delegate to the empty primary constructor, so every field starts null before being
        // set.
        constructor(error: Boolean?, mensaje: String?, registroCumplimiento: MutableList<RegistroCumplimiento>?, totales: Totales?) : this() {
            this.error = error
            this.mensaje = mensaje
            this.registroCumplimiento = registroCumplimiento
            this.totales = totales
        }
    }

}
