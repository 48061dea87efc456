package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

/**
 * Field set mirrors DetalleNoPlanificados. Latitud and Longitud are strings, and it has both
 * Secuencia (text) and nSecuencia (Int).
 */
@DatabaseTable(tableName = "DETALLE_PLANIFICADOS")
class DetallePlanificados : Serializable {

    // Set by ORMLite through reflection
    @DatabaseField(generatedId = true)
    private var id : Int = 0

    @DatabaseField
    var CodigoPunto : String = ""

    @DatabaseField
    var Nombre : String = ""

    @DatabaseField
    var Latitud : String = ""

    @DatabaseField
    var Longitud : String = ""

    @DatabaseField
    var Secuencia : String = ""

    @DatabaseField
    var Desde : String = ""

    @DatabaseField
    var Hasta : String = ""

    @DatabaseField
    var Fecha : String = ""

    @DatabaseField
    var IdActivo : String = ""

    @DatabaseField
    var IdPunto : Int = 0

    @DatabaseField
    var nSecuencia : Int = 0

    @DatabaseField
    var IdDespacho : Int = 0



    /**
     * ORMLite needs this empty constructor to instantiate rows.
     */
    constructor(){}

    /**
     * id is not a parameter and stays 0, so ORMLite assigns it on insert. Secuencia and nSecuencia
     * are passed independently.
     */
    constructor(IdPunto: Int,
                CodigoPunto: String,
                Nombre: String,
                Latitud : String,
                Longitud : String,
                Secuencia : String,
                nSecuencia : Int,
                Desde : String,
                Hasta : String,
                IdDespacho : Int,
                Fecha : String,
                IdActivo : String) {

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
