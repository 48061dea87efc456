/*
 * Describes one unvisited point of a dispatch, stored by ORMLite in table DETALLE_NO_PLANIFICADOS
 * and read by Gson as an element of DetalleCumplimiento.noVisitados. Its fields match
 * DetallePlanificados field for field; only the table differs.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "DETALLE_NO_PLANIFICADOS")
class DetalleNoPlanificados : Serializable {

    // Set by ORMLite through reflection
    @DatabaseField(generatedId = true)
    private var id: Int = 0

    @DatabaseField
    var CodigoPunto: String = ""

    @DatabaseField(columnName = "Nombre")
    @SerializedName("Nombre") var nombre: String = ""

    @DatabaseField(columnName = "Latitud")
    @SerializedName("Latitud") var latitud: String = ""

    @DatabaseField(columnName = "Longitud")
    @SerializedName("Longitud") var longitud: String = ""

    /**
     * The sequence is kept twice, as text here and as an Int in nSecuencia, and the constructor
     * sets each one separately.
     */
    @DatabaseField
    var Secuencia: String = ""

    @DatabaseField(columnName = "Desde")
    @SerializedName("Desde") var desde: String = ""

    @DatabaseField(columnName = "Hasta")
    @SerializedName("Hasta") var hasta: String = ""

    @DatabaseField(columnName = "Fecha")
    @SerializedName("Fecha") var fecha: String = ""

    @DatabaseField(columnName = "IdActivo")
    @SerializedName("IdActivo") var idActivo: String = ""

    @DatabaseField
    var IdPunto: Int = 0

    @DatabaseField
    var nSecuencia: Int = 0

    @DatabaseField
    var IdDespacho: Int = 0


    constructor() {}

    /**
     * Sets every field except id, which stays 0 so ORMLite generates it on insert.
     */
    constructor(
        IdPunto: Int,
        CodigoPunto: String,
        Nombre: String,
        Latitud: String,
        Longitud: String,
        Secuencia: String,
        nSecuencia: Int,
        Desde: String,
        Hasta: String,
        IdDespacho: Int,
        Fecha: String,
        IdActivo: String
    ) {
        this.IdPunto = IdPunto
        this.CodigoPunto = CodigoPunto
        this.nombre = Nombre
        this.latitud = Latitud
        this.longitud = Longitud
        this.Secuencia = Secuencia
        this.nSecuencia = nSecuencia
        this.desde = Desde
        this.hasta = Hasta
        this.IdDespacho = IdDespacho
        this.fecha = Fecha
        this.idActivo = IdActivo
    }
}
