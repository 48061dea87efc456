/*
 * Maps five integer counters, a CumplimientoFlota float and a fecha string both to a TOTALES table
 * row through ORMLite and to JSON through Gson. Each column is named like its JSON key except
 * fecha. ORMLite builds rows with the empty constructor, and the full constructor sets every
 * field, id included.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "TOTALES")
class Totales : Serializable{
    @DatabaseField(generatedId = true)
    var id: Int = 0
    @DatabaseField(columnName = "Viajes")
    @SerializedName("Viajes") var viajes: Int = 0
    @DatabaseField(columnName = "VehiculosAsignados")
    @SerializedName("VehiculosAsignados") var vehiculosAsignados: Int = 0
    @DatabaseField(columnName = "PuntoReal")
    @SerializedName("PuntoReal") var puntoReal: Int = 0
    @DatabaseField(columnName = "PuntosNoVisitados")
    @SerializedName("PuntosNoVisitados") var puntosNoVisitados: Int = 0
    @DatabaseField(columnName = "PuntosPlanificados")
    @SerializedName("PuntosPlanificados") var puntosPlanificados: Int = 0
    @DatabaseField(columnName = "CumplimientoFlota")
    @SerializedName("CumplimientoFlota") var cumplimientoFlota: Float = 0F
    /**
     * The column name Fecha_totales differs from the JSON key Fecha, so database queries must use
     * the column name.
     */
    @DatabaseField(columnName = "Fecha_totales")
    @SerializedName("Fecha") var fecha: String = ""

    constructor(){

    }

    constructor(id: Int, viajes: Int, vehiculosAsignados: Int, puntoReal: Int, puntosNoVisitados:Int, puntosPlanificados:Int,
                cumplimientoFlota: Float, fecha: String){
        this.id = id
        this.viajes = viajes
        this.vehiculosAsignados = vehiculosAsignados
        this.puntoReal = puntoReal
        this.puntosNoVisitados = puntosNoVisitados
        this.puntosPlanificados = puntosPlanificados
        this.cumplimientoFlota = cumplimientoFlota
        this.fecha = fecha
    }
}
