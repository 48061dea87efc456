/*
 * Declares a Retrofit form-encoded POST to accountServices/v2/CheckPoint/forgotPassword that sends
 * a usuario with ip, app and origen, and parses the reply into this interface's own dataRecuperar.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface IRecuperarClave {
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("accountServices/v2/CheckPoint/forgotPassword")
    fun getRecuperar(
            @Field("usuario") usuario: String,
            @Field("ip") ip: String,
            @Field("app") app: String,
            @Field("origen") origen: String) : Call<dataRecuperar>

    /**
     * Error and Mensaje stay null when the reply leaves them out.
     */
    class dataRecuperar {
        @SerializedName("Error") var error: Boolean? = null
        @SerializedName("Mensaje") var mensaje: String? = null

        constructor()

        constructor(error: Boolean?, mensaje: String?) {
            this.error = error
            this.mensaje = mensaje
        }
    }
}
