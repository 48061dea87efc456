/*
 * Declares the Retrofit form-encoded POST to Login with usuario and clave, whose reply is parsed
 * into the nested dataLogin. That reply carries error flags, a message, the user's identifiers and
 * type, and lists of Motivos, Despachos, Clientes, ResumenTrabajo and PromedioEntrega; the last
 * two element types come from another package. Every property is nullable and stays null when its
 * key is absent.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.gardevo.www.hmlogistic.Model.PromedioEntrega
import com.gardevo.www.hmlogistic.Model.ResumenTrabajo

import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface ILogin {
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("Login")
    fun getLogin(
            @Field("usuario") usuario: String,
            @Field("clave") clave: String) : Call<dataLogin>

class dataLogin{
    // The @SerializedName values are the response keys for a name-based converter. Changing one
    // leaves its property null after parsing.
    @SerializedName("Error") var error : Boolean? = null
    // This is parsed independently of Error, so either one may be set or null on its own, and
    // callers that check only one can miss the other.
    @SerializedName("CredencialesError") var credencialesError : Boolean? = null
    @SerializedName("Mensaje") var mensaje : String? = null
    @SerializedName("IdUsuario") var idUsuario: Int? = null
    @SerializedName("IdSubUsuario") var idSubUsuario: Int? = null
    @SerializedName("Uid") var uid: String? = null
    @SerializedName("TipoUsuario") var tipoUsuario: Int? = null
    @SerializedName("CategoriaUsuario") var categoriaUsuario: Int? = null
    @SerializedName("Descripcion") var descripcion: String? = null
    @SerializedName("Motivos") var motivos: MutableList<Motivos>? = null
    @SerializedName("Despachos") var despachos: MutableList<Despachos>? = null
    @SerializedName("Clientes") var clientes: MutableList<Clientes>? = null
    // With no @SerializedName, Gson matches the key by the property name ResumenTrabajo itself, so
    // renaming the property breaks the mapping. The property shares its name with its element
    // type, and Kotlin tells them apart by position.
    var ResumenTrabajo: MutableList<ResumenTrabajo>? = null
    var PromedioEntrega: MutableList<PromedioEntrega>? = null


    constructor()


    // Takes values by position in declaration order, and many neighbouring parameters share a
    // type, so a swap still compiles.
    constructor(error: Boolean?, credencialesError: Boolean?, mensaje: String?, idUsuario: Int?, idSubUsuario: Int?, uid: String?, tipoUsuario: Int?, categoriaUsuario: Int?, descripcion: String?, motivos: MutableList<Motivos>?, despachos: MutableList<Despachos>?, clientes: MutableList<Clientes>?, resumenTrabajo: MutableList<ResumenTrabajo>?, promedioEntrega: MutableList<PromedioEntrega>?) {
        this.error = error
        this.credencialesError = credencialesError
        this.mensaje = mensaje
        this.idUsuario = idUsuario
        this.idSubUsuario = idSubUsuario
        this.uid = uid
        this.tipoUsuario = tipoUsuario
        this.categoriaUsuario = categoriaUsuario
        this.descripcion = descripcion
        this.motivos = motivos
        this.despachos = despachos
        this.clientes = clientes
        ResumenTrabajo = resumenTrabajo
        PromedioEntrega = promedioEntrega
    }
    }

}
