package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

/**
 * Row of UBICACIONES. ORMLite assigns only id; IdUbicacion and the other Id fields are plain
 * columns set by callers.
 */
@DatabaseTable(tableName = "UBICACIONES")
class Ubicaciones : Serializable {
    /**
     * Stays 0 until ORMLite inserts the row and fills in the generated key. Neither constructor
     * sets it.
     */
    @DatabaseField(generatedId = true)
    private var id: Int = 0

    @DatabaseField(columnName = "Nombre")
    var Nombre: String = ""
    @DatabaseField(columnName = "StaticUrl")
    var StaticUrl: String = ""
    @DatabaseField(columnName = "Direccion")
    var Direccion: String = ""
    @DatabaseField(columnName = "TipoUbicacion")
    var TipoUbicacion: Int = 0
    /**
     * The column is spelled "IdCLiente", so raw queries must use that name rather than the
     * property name.
     */
    @DatabaseField(columnName = "IdCLiente")
    var idCliente: Int = 0
    @DatabaseField(columnName = "IdUbicacion")
    var IdUbicacion: Int = 0
    @DatabaseField(columnName = "IdPuntoReferencia")
    var IdPuntoReferencia: Int = 0
    @DatabaseField(columnName = "Latitud")
    var Latitud: Double = 0.0
    @DatabaseField(columnName = "Longitud")
    var Longitud: Double = 0.0

    // No-arg constructor required by ORMLite
    constructor()

    constructor(TipoUbicacion: Int,
                idCliente:Int,
                IdUbicacion:Int,
                Nombre:String,
                StaticUrl:String,
                Direccion:String,
                IdPuntoReferencia:Int,
                Latitud:Double,
                Longitud:Double)
    {
        this.TipoUbicacion = TipoUbicacion
        this.idCliente = idCliente
        this.IdUbicacion = IdUbicacion
        this.Nombre = Nombre
        this.StaticUrl = StaticUrl
        this.Direccion = Direccion
        this.IdPuntoReferencia = IdPuntoReferencia
        this.Latitud = Latitud
        this.Longitud = Longitud
    }
}
