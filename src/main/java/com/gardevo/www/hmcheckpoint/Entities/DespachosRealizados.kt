/*
 * Holds one completed dispatch stop, stored by ORMLite as a row of DESPACHOS_REALIZADOS and filled
 * by Gson from JSON. It is Serializable, so the whole object can be passed along. Column names and
 * JSON keys differ: secuencia is stored in column Secuencial but read from the JSON key Secuencia.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "DESPACHOS_REALIZADOS")
class DespachosRealizados : Serializable {

    /**
     * Both constructors leave this at 0, so the database assigns the key on insert.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = "idDespacho")
    var idDespacho: Int = 0

    @DatabaseField(columnName = "Secuencial")
    @SerializedName("Secuencia") var secuencia: Int = 0

    @DatabaseField(columnName = "Estado")
    @SerializedName("Estado") var estado: String = ""

    @DatabaseField(columnName = "Fecha_despacho_realizado")
    @SerializedName("Fecha") var fecha: String = ""

    @DatabaseField(columnName = "Lugar_despacho_realizado")
    @SerializedName("Lugar") var lugar: String = ""

    @DatabaseField(columnName = "Nombre_cliente_despacho_realizado")
    @SerializedName("ClienteNombre") var clienteNombre: String = ""

    @DatabaseField(columnName = "Hora_llegada_despacho_realizado")
    var horaPlanLlegada: String = ""

    @DatabaseField(columnName = "Hora_Real_despacho_realizado")
    var horaRealLlegada: String = ""

    constructor() {

    }

    constructor(
        idDespacho: Int,
        Secuencia: Int,
        Estado: String,
        Fecha: String,
        Lugar: String,
        ClienteNombre: String,
        horaPlanLlegada: String,
        horaRealLlegada: String
    ) {
        this.idDespacho = idDespacho
        this.secuencia = Secuencia
        this.estado = Estado
        this.fecha = Fecha
        this.lugar = Lugar
        this.clienteNombre = ClienteNombre
        this.horaPlanLlegada = horaPlanLlegada
        this.horaRealLlegada = horaRealLlegada
    }
}
