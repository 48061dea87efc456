package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "DESPACHOS")
class Despachos : Serializable {
    /**
     * ORMLite assigns this key on insert; it is separate from idDespacho.
     */
    @DatabaseField(generatedId = true) var id: Int = 0
    /**
     * idDespacho has no unique constraint, so the table can hold several rows with the same value.
     */
    @DatabaseField(columnName = "idDespacho") var idDespacho: Int = 0
    @DatabaseField(columnName = "Secuencial") var Secuencial: Int = 0
    @DatabaseField(columnName = "Estado") var Estado: String = String()
    @DatabaseField(columnName = "FechaLlegada") var FechaLlegada: String = String()
    @DatabaseField(columnName = "HoraLlegada") var HoraLlegada: String = String()
    @DatabaseField(columnName = "Direccion") var Direccion: String = String()
    @DatabaseField(columnName = "Latitud") var Latitud: String = String()
    @DatabaseField(columnName = "Longitud") var Longitud: String = String()
    var Punto: Punto = Punto()
    @DatabaseField(columnName = "NombreCliente") var NombreCliente: String = String()
    @DatabaseField(columnName = "Duracion") var Duracion: String = String()
    @DatabaseField(columnName = "FechaEmisionDocumento") var FechaEmisionDocumento: String = String()
    @DatabaseField(columnName = "NroDocumento") var NroDocumento: String = String()
    @DatabaseField(columnName = "Motivo") var Motivo: String = String()
    /**
     * The column names must match the existing table exactly, so renaming a property does not
     * require changing its column name.
     */
    @DatabaseField(columnName = "Id_motivo_selecciondo") var idMotivo: Int = 0
    @DatabaseField(columnName = "id_submotivo") var idSubMotivos: Int = 0
    @DatabaseField(columnName = "firma") var firma: String = String()
    @DatabaseField(columnName = "Observacion") var Observacion: String = String()
    @DatabaseField(columnName = "Foto1") var Foto1: String = String()
    @DatabaseField(columnName = "ComentarioFoto1") var ComentarioFoto1: String = String()
    @DatabaseField(columnName = "Foto2") var Foto2: String = String()
    @DatabaseField(columnName = "ComentarioFoto2") var ComentarioFoto2: String = String()
    @DatabaseField(columnName = "Foto3") var Foto3: String = String()
    @DatabaseField(columnName = "ComentarioFoto3") var ComentarioFoto3: String = String()
    @DatabaseField(columnName = "Foto4") var Foto4: String = String()
    @DatabaseField(columnName = "ComentarioFoto4") var ComentarioFoto4: String = String()
    @DatabaseField(columnName = "Foto5") var Foto5: String = String()
    @DatabaseField(columnName = "ComentarioFoto5") var ComentarioFoto5: String = String()
    @DatabaseField(columnName = "Foto6") var Foto6: String = String()
    @DatabaseField(columnName = "ComentarioFoto6") var ComentarioFoto6: String = String()
    @DatabaseField(columnName = "Foto7") var Foto7: String = String()
    @DatabaseField(columnName = "ComentarioFoto7") var ComentarioFoto7: String = String()
    @DatabaseField(columnName = "Foto8") var Foto8: String = String()
    @DatabaseField(columnName = "ComentarioFoto8") var ComentarioFoto8: String = String()
    @DatabaseField(columnName = "Foto9") var Foto9: String = String()
    @DatabaseField(columnName = "ComentarioFoto9") var ComentarioFoto9: String = String()
    @DatabaseField(columnName = "Foto10") var Foto10: String = String()
    @DatabaseField(columnName = "ComentarioFoto10") var ComentarioFoto10: String = String()
    @DatabaseField(columnName = "Estado_envio") var estadoEnvio: Int = 0
    // The column names of these two properties are crossed with the property names.
    @DatabaseField(columnName = "FechaModificacion") var FirmaConformidad: String = String()
    @DatabaseField(columnName = "FirmaConformidad") var FechaModificacion: String = String()
    /**
     * DetallePedido is not persisted either; it is only filled through the full constructor or by
     * direct assignment.
     */
    var DetallePedido: List<DetallePedido> = ArrayList()

    /**
     * ORMLite needs this no-argument constructor to build objects when reading rows.
     */
    constructor()

    /**
     * Parameter order differs from declaration order: FirmaConformidad and FechaModificacion come
     * before estadoEnvio. Positional callers must follow this list, not the property order.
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
        this.Secuencial = Secuencial
        this.Estado = Estado
        this.FechaLlegada = FechaLlegada
        this.HoraLlegada = HoraLlegada
        this.Direccion = Direccion
        this.Latitud = Latitud
        this.Longitud = Longitud
        this.Punto = Punto
        this.NombreCliente = NombreCliente
        this.Duracion = Duracion
        this.FechaEmisionDocumento = FechaEmisionDocumento
        this.NroDocumento = NroDocumento
        this.Motivo = Motivo
        this.idMotivo= idMotivo
        this.idSubMotivos= idSubMotivos
        this.firma = firma
        this.Observacion = Observacion
        this.Foto1 = Foto1
        this.ComentarioFoto1 = ComentarioFoto1
        this.Foto2 = Foto2
        this.ComentarioFoto2 = ComentarioFoto2
        this.Foto3 = Foto3
        this.ComentarioFoto3 = ComentarioFoto3
        this.Foto4 = Foto4
        this.ComentarioFoto4 = ComentarioFoto4
        this.Foto5 = Foto5
        this.ComentarioFoto5 = ComentarioFoto5
        this.Foto6 = Foto6
        this.ComentarioFoto6 = ComentarioFoto6
        this.Foto7 = Foto7
        this.ComentarioFoto7 = ComentarioFoto7
        this.Foto8 = Foto8
        this.ComentarioFoto8 = ComentarioFoto8
        this.Foto9 = Foto9
        this.ComentarioFoto9 = ComentarioFoto9
        this.Foto10 = Foto10
        this.ComentarioFoto10 = ComentarioFoto10
        // This property is stored in the FechaModificacion column, and the next one in
        // FirmaConformidad.
        this.FirmaConformidad = FirmaConformidad
        this.FechaModificacion = FechaModificacion
        this.estadoEnvio = estadoEnvio
        // The caller's list is kept as given, so later changes to it show up here.
        this.DetallePedido = DetallePedido
    }

}
