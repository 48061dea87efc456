package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "TOTALES")
class Totales : Serializable{
    /**
     * ORMLite generates this on insert, so a constructor value is not kept.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0
    @DatabaseField(columnName = "Viajes")
    var Viajes: Int = 0
    @DatabaseField(columnName = "VehiculosAsignados")
    var VehiculosAsignados: Int = 0
    @DatabaseField(columnName = "PuntoReal")
    var PuntoReal: Int = 0
    @DatabaseField(columnName = "PuntosNoVisitados")
    var PuntosNoVisitados: Int = 0
    @DatabaseField(columnName = "PuntosPlanificados")
    var PuntosPlanificados: Int = 0
    /**
     * Fleet compliance is stored as a Float, not as a percentage String.
     */
    @DatabaseField(columnName = "CumplimientoFlota")
    var CumplimientoFlota: Float = 0F
    /**
     * The column is Fecha_totales, not Fecha, so raw queries must use that name.
     */
    @DatabaseField(columnName = "Fecha_totales")
    var Fecha: String = ""

    constructor(){

    }

    constructor(id: Int, viajes: Int, vehiculosAsignados: Int, puntoReal: Int, puntosNoVisitados:Int, puntosPlanificados:Int,
                cumplimientoFlota: Float, fecha: String){
        this.id = id
        this.Viajes = viajes
        this.VehiculosAsignados = vehiculosAsignados
        this.PuntoReal = puntoReal
        this.PuntosNoVisitados = puntosNoVisitados
        this.PuntosPlanificados = puntosPlanificados
        this.CumplimientoFlota = cumplimientoFlota
        this.Fecha = fecha
    }
}
