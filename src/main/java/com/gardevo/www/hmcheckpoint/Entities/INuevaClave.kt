/*
 * Declares a Retrofit form-encoded POST to accountServices/v2/CheckPoint/forgotPasswordChange that
 * sends user identifiers, a new clave, ip, app and origen, with the reply parsed into
 * dataRecuperar holding Error and Mensaje.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface INuevaClave {
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("accountServices/v2/CheckPoint/forgotPasswordChange")
    fun getRecuperar(
            @Field("idUsuario") idUsuario: String,
            @Field("idSubUsuario") idSubUsuario: String,
            @Field("clave") clave: String,
            @Field("ip") ip: String,
            @Field("app") app: String,
            @Field("origen") origen: String) : Call<dataRecuperar>

    /**
     * This is a different class from IRecuperarClave.dataRecuperar despite the shared name,
     * because each is nested in its own interface, so references must name the right one.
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
