package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

/**
 * Keeps the same field set as DetallePlanificados but is stored in its own table.
 */
@DatabaseTable(tableName = "DETALLE_NO_PLANIFICADOS")
class DetalleNoPlanificados : Serializable {

    // Set by ORMLite through reflection
    @DatabaseField(generatedId = true)
    private var id: Int = 0

    /**
     * With no columnName, ORMLite uses the property name as the column name. Renaming a property
     * would no longer match an existing table.
     */
    @DatabaseField
    var CodigoPunto: String = ""

    @DatabaseField
    var Nombre: String = ""

    /**
     * Coordinates are stored as strings and are not converted here.
     */
    @DatabaseField
    var Latitud: String = ""

    @DatabaseField
    var Longitud: String = ""

    /**
     * Secuencia is text while nSecuencia is an Int. The constructor takes both separately, and
     * nothing here keeps them in step.
     */
    @DatabaseField
    var Secuencia: String = ""

    @DatabaseField
    var Desde: String = ""

    @DatabaseField
    var Hasta: String = ""

    @DatabaseField
    var Fecha: String = ""

    @DatabaseField
    var IdActivo: String = ""

    @DatabaseField
    var IdPunto: Int = 0

    @DatabaseField
    var nSecuencia: Int = 0

    @DatabaseField
    var IdDespacho: Int = 0


    constructor() {}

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
        this.Nombre = Nombre
        this.Latitud = Latitud
        this.Longitud = Longitud
        this.Secuencia = Secuencia
        this.nSecuencia = nSecuencia
        this.Desde = Desde
        this.Hasta = Hasta
        this.IdDespacho = IdDespacho
        this.Fecha = Fecha
        this.IdActivo = IdActivo
    }
}
