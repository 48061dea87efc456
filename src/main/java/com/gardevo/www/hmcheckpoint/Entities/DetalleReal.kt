package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

/**
 * ORMLite maps this class to the DETALLE_REAL table. Serializable lets a whole row be written with
 * Java serialization.
 */
@DatabaseTable(tableName = "DETALLE_REAL")
class DetalleReal constructor() : Serializable {

    /**
     * generatedId makes the database assign the id on insert, so new rows keep 0 until saved.
     */
    @DatabaseField(generatedId = true)
    private var id: Int = 0

    /**
     * Times, distances and coordinates are stored as text, so queries compare and sort them as
     * strings, not numbers.
     */
    @DatabaseField
    var Seguimiento: String = ""

    @DatabaseField
    var Desde: String = ""

    @DatabaseField
    var Hasta: String = ""

    @DatabaseField
    var SegundosPermanencia: String = ""

    @DatabaseField
    var CodigoPunto: String = ""

    @DatabaseField
    var Nombre: String = ""

    @DatabaseField
    var Latitud: String = ""

    @DatabaseField
    var Longitud: String = ""

    @DatabaseField
    var DistanciaRecorrida: String = ""

    @DatabaseField
    var Fecha: String = ""

    @DatabaseField
    var IdActivo: String = ""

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
     * ORMLite reads rows through the no-argument constructor. This one only fills fields for new
     * records and leaves id at 0.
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
        this.Desde = desde
        this.Hasta = hasta
        this.SegundosPermanencia = segundosPermanencia
        this.Secuencia = secuencia
        this.nSecuencia = nSecuencia
        this.Visitas = visitas
        this.CodigoPunto = codigoPunto
        this.Nombre = nombre
        this.Latitud = latitud
        this.Longitud = longitud
        this.Confirmado = confirmado
        this.NumCajas = numCajas
        this.DistanciaRecorrida = distanciaRecorrida
        this.Fecha = fecha
        this.IdActivo = idActivo
    }
}
