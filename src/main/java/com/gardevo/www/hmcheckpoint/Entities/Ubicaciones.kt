/*
 * Ubicaciones maps one location record both to the ORMLite table UBICACIONES and to Gson JSON, so
 * a location parsed from a server response can be stored locally with the same object. Each field
 * carries a column name and, for most, a JSON key; the Serializable marker lets instances be
 * passed whole between components.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "UBICACIONES")
class Ubicaciones : Serializable {
    /**
     * Local primary key filled by ORMLite on insert; it has no JSON key, so parsed objects arrive
     * with 0 and get a new id when created.
     */
    @DatabaseField(generatedId = true)
    private var id: Int = 0

    @DatabaseField(columnName = "Nombre")
    @SerializedName("Nombre") var nombre: String = ""
    @DatabaseField(columnName = "StaticUrl")
    @SerializedName("StaticUrl") var staticUrl: String = ""
    @DatabaseField(columnName = "Direccion")
    @SerializedName("Direccion") var direccion: String = ""
    @DatabaseField(columnName = "TipoUbicacion")
    @SerializedName("TipoUbicacion") var tipoUbicacion: Int = 0
    @DatabaseField(columnName = "IdCLiente")
    var idCliente: Int = 0
    @DatabaseField(columnName = "IdUbicacion")
    @SerializedName("IdUbicacion") var idUbicacion: Int = 0
    @DatabaseField(columnName = "IdPuntoReferencia")
    var IdPuntoReferencia: Int = 0
    @DatabaseField(columnName = "Latitud")
    @SerializedName("Latitud") var latitud: Double = 0.0
    @DatabaseField(columnName = "Longitud")
    @SerializedName("Longitud") var longitud: Double = 0.0

    // No-arg constructor required by ORMLite
    constructor()

    /**
     * Parameters come in a different order from the fields, with the location type first; several
     * share Int or String types, so a swapped argument still compiles.
     */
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
        this.tipoUbicacion = TipoUbicacion
        this.idCliente = idCliente
        this.idUbicacion = IdUbicacion
        this.nombre = Nombre
        this.staticUrl = StaticUrl
        this.direccion = Direccion
        this.IdPuntoReferencia = IdPuntoReferencia
        this.latitud = Latitud
        this.longitud = Longitud
    }
}
