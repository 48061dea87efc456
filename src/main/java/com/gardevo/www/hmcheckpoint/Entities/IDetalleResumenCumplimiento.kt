/*
 * Declares a Retrofit form-encoded POST to DetalleResumenCumplimiento that sends credentials plus
 * Fecha and IdActivo. The reply is parsed into dateResumen, which holds an error flag, a message
 * and a single DetalleCumplimiento.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface IDetalleResumenCumplimiento{
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("DetalleResumenCumplimiento")
    fun getDetalleCumplimiento(
            @Field("Usuario") usuario: String,
            @Field("Clave") clave: String,
            @Field("Fecha") fecha: String,
            @Field("IdActivo") idActivo: String) : Call<dateResumen>

    class dateResumen() {
        @SerializedName("Error") var error: Boolean? = null
        @SerializedName("Mensaje") var mensaje: String? = null
        @SerializedName("DetalleCumplimiento") var detalleCumplimiento: DetalleCumplimiento? = null

        // Kotlin requires this secondary constructor to delegate to the empty primary one, which
        // leaves every field null until these assignments run.
        constructor(error: Boolean?, mensaje: String?,detalleCumplimiento: DetalleCumplimiento?) : this() {
            this.error = error
            this.mensaje = mensaje
            this.detalleCumplimiento = detalleCumplimiento
        }


    }
}
