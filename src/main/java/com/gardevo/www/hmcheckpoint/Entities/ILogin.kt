package com.gardevo.www.hmcheckpoint.Entities

import com.gardevo.www.hmlogistic.Model.PromedioEntrega
import com.gardevo.www.hmlogistic.Model.ResumenTrabajo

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

/**
 * This class is nested in ILogin, so code outside refers to it as ILogin.dataLogin.
 */
class dataLogin{
    // Property names double as response keys for a name-based converter. Renaming one leaves it
    // null after parsing.
    var Error : Boolean? = null
    // This is kept apart from Error, and either can be null when absent, so check both.
    var CredencialesError : Boolean? = null
    var Mensaje : String? = null
    var IdUsuario: Int? = null
    var IdSubUsuario: Int? = null
    var Uid: String? = null
    var TipoUsuario: Int? = null
    var CategoriaUsuario: Int? = null
    var Descripcion: String? = null
    var Motivos: MutableList<Motivos>? = null
    var Despachos: MutableList<Despachos>? = null
    var Clientes: MutableList<Clientes>? = null
    // ResumenTrabajo and PromedioEntrega are the types imported from the hmlogistic Model package.
    var ResumenTrabajo: MutableList<ResumenTrabajo>? = null
    var PromedioEntrega: MutableList<PromedioEntrega>? = null


    constructor()


    constructor(error: Boolean?, credencialesError: Boolean?, mensaje: String?, idUsuario: Int?, idSubUsuario: Int?, uid: String?, tipoUsuario: Int?, categoriaUsuario: Int?, descripcion: String?, motivos: MutableList<Motivos>?, despachos: MutableList<Despachos>?, clientes: MutableList<Clientes>?, resumenTrabajo: MutableList<ResumenTrabajo>?, promedioEntrega: MutableList<PromedioEntrega>?) {
        Error = error
        CredencialesError = credencialesError
        Mensaje = mensaje
        IdUsuario = idUsuario
        IdSubUsuario = idSubUsuario
        Uid = uid
        TipoUsuario = tipoUsuario
        CategoriaUsuario = categoriaUsuario
        Descripcion = descripcion
        Motivos = motivos
        Despachos = despachos
        Clientes = clientes
        ResumenTrabajo = resumenTrabajo
        PromedioEntrega = promedioEntrega
    }
    }

}
