package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "USUARIO")
class Usuario : Serializable{

    /**
     * ORMLite generates this on insert, and it is 0 before that. IdUsuario and IdSubUsuario are
     * separate stored values, not this key.
     */
    @DatabaseField(generatedId = true)
    private var id: Int = 0

    @DatabaseField(columnName = "USER") var Usuario: String = ""
    @DatabaseField(columnName = "CLAVE") var Clave: String = ""
    @DatabaseField(columnName = "ID_DEVICE") var IdDevice: String = ""
    @DatabaseField(columnName = "IMEI") var Imei: String = ""
    @DatabaseField(columnName = "PUSH_ID") var PushID: String = ""
    @DatabaseField(columnName = "Uid") var Uid: String = ""
    @DatabaseField(columnName = "Descripcion") var Descripcion: String = ""
    @DatabaseField(columnName = "pais") var pais: Int = 0
    @DatabaseField(columnName = "IdUsuario") var IdUsuario: Int = 0
    @DatabaseField(columnName = "IdSubUsuario") var IdSubUsuario: Int = 0
    @DatabaseField(columnName = "TipoUsuario") var TipoUsuario: Int = 0
    @DatabaseField(columnName = "CategoriaUsuario") var CategoriaUsuario: Int = 0

    // No-arg constructor required by ORMLite
    constructor()

    /**
     * Parameters are not in field order: pais comes fourth, between IdDevice and Imei, and Uid
     * follows IdSubUsuario. Positional calls must follow this list, because neighbours share types
     * and a swap still compiles.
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
        this.Usuario = Usuario
        this.Clave = Clave
        this.IdDevice = IdDevice
        this.pais = pais
        this.Imei = Imei
        this.PushID = PushID
        this.IdUsuario = IdUsuario
        this.IdSubUsuario = IdSubUsuario
        this.Uid = Uid
        this.TipoUsuario = TipoUsuario
        this.CategoriaUsuario = CategoriaUsuario
        this.Descripcion = Descripcion
    }
}
