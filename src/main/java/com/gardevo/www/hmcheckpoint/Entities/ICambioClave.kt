/*
 * Declares a Retrofit form-encoded POST that sends the current and new password with user
 * identifiers and returns a Call yielding dataCambio, whose Error and Mensaje carry the outcome;
 * nothing is sent until the Call is executed or enqueued.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface ICambioClave{
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("accountServices/v2/CheckPoint/changePassword")
    fun getCambioClave(
            @Field("idUsuario") idUsuario: String,
            @Field("idSubUsuario") idSubUsuario: String,
            @Field("claveActual") claveActual: String,
            @Field("claveNueva") claveNueva: String,
            @Field("app") app: String,
            @Field("origen") origen: String) : Call<dataCambio>

    /**
     * Both fields stay null when the response lacks their keys, so callers must handle null.
     */
    class dataCambio {
        @SerializedName("Error") var error: Boolean? = null
        @SerializedName("Mensaje") var mensaje: String? = null

        constructor()

        constructor(error: Boolean?, mensaje: String?) {
            this.error = error
            this.mensaje = mensaje
        }
    }
}
