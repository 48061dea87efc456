/*
 * Usuario holds one user's credentials, device identifiers and account codes, mapped both to the
 * ORMLite table USUARIO and to Gson JSON keys. Column names and JSON keys often differ, for
 * example column USER against key Usuario and column CLAVE against key Clave, so a change to
 * either mapping must keep the other in step. The no-arg constructor is for ORMLite, and the full
 * constructor builds a user in code.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "USUARIO")
class Usuario : Serializable{

    /**
     * Generated by ORMLite on insert and not part of the JSON, so it stays 0 on objects parsed by
     * Gson.
     */
    @DatabaseField(generatedId = true)
    private var id: Int = 0

    @DatabaseField(columnName = "USER") @SerializedName("Usuario") var usuario: String = ""
    @DatabaseField(columnName = "CLAVE") @SerializedName("Clave") var clave: String = ""
    @DatabaseField(columnName = "ID_DEVICE") @SerializedName("IdDevice") var idDevice: String = ""
    @DatabaseField(columnName = "IMEI") @SerializedName("Imei") var imei: String = ""
    @DatabaseField(columnName = "PUSH_ID") @SerializedName("PushID") var pushID: String = ""
    @DatabaseField(columnName = "Uid") @SerializedName("Uid") var uid: String = ""
    @DatabaseField(columnName = "Descripcion") @SerializedName("Descripcion") var descripcion: String = ""
    @DatabaseField(columnName = "pais") var pais: Int = 0
    @DatabaseField(columnName = "IdUsuario") @SerializedName("IdUsuario") var idUsuario: Int = 0
    @DatabaseField(columnName = "IdSubUsuario") @SerializedName("IdSubUsuario") var idSubUsuario: Int = 0
    @DatabaseField(columnName = "TipoUsuario") @SerializedName("TipoUsuario") var tipoUsuario: Int = 0
    @DatabaseField(columnName = "CategoriaUsuario") @SerializedName("CategoriaUsuario") var categoriaUsuario: Int = 0

    // No-arg constructor required by ORMLite
    constructor()

    /**
     * Arguments are positional and mix many String and Int values, with pais fourth, between
     * IdDevice and Imei; two swapped arguments of the same type compile without error.
     */
    constructor( Usuario: String,
                 Clave: String,
                 IdDevice: String,
                 pais: Int,
                 Imei: String,
                 PushID: String,
                 IdUsuario: Int,
                 IdSubUsuario: Int,
                 Uid: String,
                 TipoUsuario: Int,
                 CategoriaUsuario: Int,
                 Descripcion: String)
    {
        this.usuario = Usuario
        this.clave = Clave
        this.idDevice = IdDevice
        this.pais = pais
        this.imei = Imei
        this.pushID = PushID
        this.idUsuario = IdUsuario
        this.idSubUsuario = IdSubUsuario
        this.uid = Uid
        this.tipoUsuario = TipoUsuario
        this.categoriaUsuario = CategoriaUsuario
        this.descripcion = Descripcion
    }
}
