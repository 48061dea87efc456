/*
 * Describes one row of the DETALLE_REAL table, mapped by ORMLite annotations, that Gson can also
 * fill from or write to JSON. Columns without an explicit columnName take the Kotlin property
 * name, and JSON keys without @SerializedName also take the property name, so both the stored and
 * the wire names depend on how each property is spelled. An instance comes from either the
 * no-argument constructor or the full one.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "DETALLE_REAL")
class DetalleReal constructor() : Serializable {

    /**
     * Neither constructor sets this, so it stays 0, which ORMLite treats as unset, and the
     * database assigns the key on insert.
     */
    @DatabaseField(generatedId = true)
    private var id: Int = 0

    /**
     * With no columnName, the column is called Seguimiento, so renaming the property changes which
     * column it reads.
     */
    @DatabaseField
    var Seguimiento: String = ""

    /**
     * The column and the JSON key stay Desde even if the property is renamed.
     */
    @DatabaseField(columnName = "Desde")
    @SerializedName("Desde") var desde: String = ""

    @DatabaseField(columnName = "Hasta")
    @SerializedName("Hasta") var hasta: String = ""

    @DatabaseField
    var SegundosPermanencia: String = ""

    @DatabaseField
    var CodigoPunto: String = ""

    @DatabaseField(columnName = "Nombre")
    @SerializedName("Nombre") var nombre: String = ""

    @DatabaseField(columnName = "Latitud")
    @SerializedName("Latitud") var latitud: String = ""

    @DatabaseField(columnName = "Longitud")
    @SerializedName("Longitud") var longitud: String = ""

    @DatabaseField
    var DistanciaRecorrida: String = ""

    @DatabaseField(columnName = "Fecha")
    @SerializedName("Fecha") var fecha: String = ""

    @DatabaseField(columnName = "IdActivo")
    @SerializedName("IdActivo") var idActivo: String = ""

    @DatabaseField
    var IdDespacho: Int = 0

    @DatabaseField
    var IdPunto: Int = 0

    @DatabaseField
    var Secuencia: Int = 0

    @DatabaseField
    var nSecuencia: Int = 0

    @DatabaseField
    var Visitas: Int = 0

    @DatabaseField
    var Confirmado: Int = 0

    @DatabaseField
    var NumCajas: Int = 0

    /**
     * The argument order differs from the declaration order, and neighbouring parameters share a
     * type (secuencia, nSecuencia and visitas are all Int), so swapped arguments still compile.
     */
    constructor(
        seguimiento: String,
        idDespacho: Int,
        idPunto: Int,
        desde: String,
        hasta: String,
        segundosPermanencia: String,
        secuencia: Int,
        nSecuencia: Int,
        visitas: Int,
        codigoPunto: String,
        nombre: String,
        latitud: String,
        longitud: String,
        confirmado: Int,
        numCajas: Int,
        distanciaRecorrida: String,
        fecha: String,
        idActivo: String)
            : this(){
        this.Seguimiento = seguimiento
        this.IdDespacho = idDespacho
        this.IdPunto = idPunto
        this.desde = desde
        this.hasta = hasta
        this.SegundosPermanencia = segundosPermanencia
        this.Secuencia = secuencia
        this.nSecuencia = nSecuencia
        this.Visitas = visitas
        this.CodigoPunto = codigoPunto
        this.nombre = nombre
        this.latitud = latitud
        this.longitud = longitud
        this.Confirmado = confirmado
        this.NumCajas = numCajas
        this.DistanciaRecorrida = distanciaRecorrida
        this.fecha = fecha
        this.idActivo = idActivo
    }
}
