/*
 * Holds one dispatch record that is both a row of the DESPACHOS table through ORMLite and a JSON
 * object through Gson. Each property marked @DatabaseField maps to the column named in its
 * annotation, while @SerializedName fixes the JSON key. Properties without @SerializedName are
 * still read and written by Gson, under their Kotlin field name. The punto and detallePedido
 * properties have no @DatabaseField, so they live only in the JSON form and are never stored in
 * the table.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "DESPACHOS")
class Despachos : Serializable {
    /**
     * ORMLite fills this key when a row is created; it is separate from idDespacho, which is an
     * ordinary column.
     */
    @DatabaseField(generatedId = true) var id: Int = 0
    @DatabaseField(columnName = "idDespacho") var idDespacho: Int = 0
    @DatabaseField(columnName = "Secuencial") @SerializedName("Secuencial") var secuencial: Int = 0
    @DatabaseField(columnName = "Estado") @SerializedName("Estado") var estado: String = String()
    /**
     * The property name starts with a capital letter, so its JSON key is FechaLlegada; renaming
     * the property would change the JSON key but not the column.
     */
    @DatabaseField(columnName = "FechaLlegada") var FechaLlegada: String = String()
    @DatabaseField(columnName = "HoraLlegada") @SerializedName("HoraLlegada") var horaLlegada: String = String()
    @DatabaseField(columnName = "Direccion") @SerializedName("Direccion") var direccion: String = String()
    /**
     * Coordinates are kept as text in both the table and the JSON, so any numeric use needs a
     * parse by the caller.
     */
    @DatabaseField(columnName = "Latitud") @SerializedName("Latitud") var latitud: String = String()
    @DatabaseField(columnName = "Longitud") @SerializedName("Longitud") var longitud: String = String()
    /**
     * Not a table column, so a record loaded from the database holds the Punto made by this
     * initializer, not the one it had when saved.
     */
    @SerializedName("Punto") var punto: Punto = Punto()
    @DatabaseField(columnName = "NombreCliente") @SerializedName("NombreCliente") var nombreCliente: String = String()
    @DatabaseField(columnName = "Duracion") @SerializedName("Duracion") var duracion: String = String()
    @DatabaseField(columnName = "FechaEmisionDocumento") @SerializedName("FechaEmisionDocumento") var fechaEmisionDocumento: String = String()
    @DatabaseField(columnName = "NroDocumento") @SerializedName("NroDocumento") var nroDocumento: String = String()
    @DatabaseField(columnName = "Motivo") @SerializedName("Motivo") var motivo: String = String()
    /**
     * Queries against the table must use the column name exactly as written here, while Gson uses
     * the key idMotivo.
     */
    @DatabaseField(columnName = "Id_motivo_selecciondo") var idMotivo: Int = 0
    @DatabaseField(columnName = "id_submotivo") var idSubMotivos: Int = 0
    @DatabaseField(columnName = "firma") var firma: String = String()
    @DatabaseField(columnName = "Observacion") @SerializedName("Observacion") var observacion: String = String()
    /**
     * Photos come in ten numbered slots, each paired with the ComentarioFoto field of the same
     * number, so a photo and its comment must be set with matching numbers.
     */
    @DatabaseField(columnName = "Foto1") @SerializedName("Foto1") var foto1: String = String()
    @DatabaseField(columnName = "ComentarioFoto1") @SerializedName("ComentarioFoto1") var comentarioFoto1: String = String()
    @DatabaseField(columnName = "Foto2") @SerializedName("Foto2") var foto2: String = String()
    @DatabaseField(columnName = "ComentarioFoto2") @SerializedName("ComentarioFoto2") var comentarioFoto2: String = String()
    @DatabaseField(columnName = "Foto3") @SerializedName("Foto3") var foto3: String = String()
    @DatabaseField(columnName = "ComentarioFoto3") @SerializedName("ComentarioFoto3") var comentarioFoto3: String = String()
    @DatabaseField(columnName = "Foto4") @SerializedName("Foto4") var foto4: String = String()
    @DatabaseField(columnName = "ComentarioFoto4") @SerializedName("ComentarioFoto4") var comentarioFoto4: String = String()
    @DatabaseField(columnName = "Foto5") @SerializedName("Foto5") var foto5: String = String()
    @DatabaseField(columnName = "ComentarioFoto5") @SerializedName("ComentarioFoto5") var comentarioFoto5: String = String()
    @DatabaseField(columnName = "Foto6") @SerializedName("Foto6") var foto6: String = String()
    @DatabaseField(columnName = "ComentarioFoto6") @SerializedName("ComentarioFoto6") var comentarioFoto6: String = String()
    @DatabaseField(columnName = "Foto7") @SerializedName("Foto7") var foto7: String = String()
    @DatabaseField(columnName = "ComentarioFoto7") @SerializedName("ComentarioFoto7") var comentarioFoto7: String = String()
    @DatabaseField(columnName = "Foto8") @SerializedName("Foto8") var foto8: String = String()
    @DatabaseField(columnName = "ComentarioFoto8") @SerializedName("ComentarioFoto8") var comentarioFoto8: String = String()
    @DatabaseField(columnName = "Foto9") @SerializedName("Foto9") var foto9: String = String()
    @DatabaseField(columnName = "ComentarioFoto9") @SerializedName("ComentarioFoto9") var comentarioFoto9: String = String()
    @DatabaseField(columnName = "Foto10") @SerializedName("Foto10") var foto10: String = String()
    @DatabaseField(columnName = "ComentarioFoto10") @SerializedName("ComentarioFoto10") var comentarioFoto10: String = String()
    @DatabaseField(columnName = "Estado_envio") var estadoEnvio: Int = 0
    // The column names of these two properties are crossed with the property names.
    @DatabaseField(columnName = "FechaModificacion") @SerializedName("FirmaConformidad") var firmaConformidad: String = String()
    @DatabaseField(columnName = "FirmaConformidad") @SerializedName("FechaModificacion") var fechaModificacion: String = String()
    /**
     * Like punto, this list travels only in JSON and comes back as an empty ArrayList when the
     * record is loaded from the table.
     */
    @SerializedName("DetallePedido") var detallePedido: List<DetallePedido> = ArrayList()

    /**
     * ORMLite builds each loaded row through this constructor before setting columns, and Gson
     * uses it as well, so keys absent from the JSON keep the declared defaults.
     */
    constructor()

    /**
     * Parameters are positional and end in the order FirmaConformidad, FechaModificacion,
     * estadoEnvio, DetallePedido, which differs from the property order above, so callers must
     * follow this list rather than the declarations.
     */
    constructor(id: Int, idDespacho: Int, Secuencial: Int, Estado: String, FechaLlegada: String, HoraLlegada: String, Direccion: String, Latitud: String, Longitud: String, Punto: Punto, NombreCliente: String, Duracion: String, FechaEmisionDocumento: String, NroDocumento: String, Motivo: String, idMotivo: Int, idSubMotivos: Int, firma: String, Observacion: String,
                Foto1: String, ComentarioFoto1: String,
                Foto2: String, ComentarioFoto2: String,
                Foto3: String, ComentarioFoto3: String,
                Foto4: String, ComentarioFoto4: String,
                Foto5: String, ComentarioFoto5: String,
                Foto6: String, ComentarioFoto6: String,
                Foto7: String, ComentarioFoto7: String,
                Foto8: String, ComentarioFoto8: String,
                Foto9: String, ComentarioFoto9: String,
                Foto10: String, ComentarioFoto10: String, FirmaConformidad:String, FechaModificacion: String, estadoEnvio:Int,DetallePedido: List<DetallePedido>) {
        this.id = id
        this.idDespacho = idDespacho
        this.secuencial = Secuencial
        this.estado = Estado
        this.FechaLlegada = FechaLlegada
        this.horaLlegada = HoraLlegada
        this.direccion = Direccion
        this.latitud = Latitud
        this.longitud = Longitud
        this.punto = Punto
        this.nombreCliente = NombreCliente
        this.duracion = Duracion
        this.fechaEmisionDocumento = FechaEmisionDocumento
        this.nroDocumento = NroDocumento
        this.motivo = Motivo
        this.idMotivo= idMotivo
        this.idSubMotivos= idSubMotivos
        this.firma = firma
        this.observacion = Observacion
        this.foto1 = Foto1
        this.comentarioFoto1 = ComentarioFoto1
        this.foto2 = Foto2
        this.comentarioFoto2 = ComentarioFoto2
        this.foto3 = Foto3
        this.comentarioFoto3 = ComentarioFoto3
        this.foto4 = Foto4
        this.comentarioFoto4 = ComentarioFoto4
        this.foto5 = Foto5
        this.comentarioFoto5 = ComentarioFoto5
        this.foto6 = Foto6
        this.comentarioFoto6 = ComentarioFoto6
        this.foto7 = Foto7
        this.comentarioFoto7 = ComentarioFoto7
        this.foto8 = Foto8
        this.comentarioFoto8 = ComentarioFoto8
        this.foto9 = Foto9
        this.comentarioFoto9 = ComentarioFoto9
        this.foto10 = Foto10
        this.comentarioFoto10 = ComentarioFoto10
        this.firmaConformidad = FirmaConformidad
        this.fechaModificacion = FechaModificacion
        this.estadoEnvio = estadoEnvio
        // The list reference is stored as given, so later changes to a mutable list the caller
        // passed in show up in this record.
        this.detallePedido = DetallePedido
    }

}
