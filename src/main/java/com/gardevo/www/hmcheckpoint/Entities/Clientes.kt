/*
 * Client row that ORMLite stores in the CLIENTES table, each annotated property in a column of the
 * same name, and that Gson can also fill. The location list and its count have no @DatabaseField,
 * so they exist only in memory and are empty again when a row is read back.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "CLIENTES")
class Clientes():Serializable {

    /**
     * Zero until ORMLite inserts the row and writes the generated key back into this property.
     */
    @DatabaseField(generatedId = true)
    var id:Int = 0
    @DatabaseField(columnName = "Nombre")
    var Nombre:String = ""
    @DatabaseField(columnName = "Identificacion")
    var Identificacion: String = ""
    @DatabaseField(columnName = "IdentificacionFiscal")
    var IdentificacionFiscal: String = ""
    @DatabaseField(columnName = "CodigoInterno")
    var CodigoInterno: String = ""
    @DatabaseField(columnName = "IdUsuario")
    var IdUsuario: Int = 0
    @DatabaseField(columnName = "IdEntidad")
    var IdEntidad: Int = 0
    @DatabaseField(columnName = "CategoriaEntidad")
    var CategoriaEntidad: Int = 0
    @DatabaseField(columnName = "SubCategoriaEntidad")
    var SubCategoriaEntidad: Int = 0
    @SerializedName("Ubicaciones") var ubicaciones: MutableList<Ubicaciones>? = null
    /**
     * Set only through the constructor; nothing here keeps it equal to the size of ubicaciones.
     */
    var numUbicaciones: Int = 0

    /**
     * Chains to the no-argument constructor that ORMLite needs when reading rows; with five String
     * parameters side by side, swapped arguments still compile.
     */
    constructor(IdUsuario: Int, IdEntidad : Int, Nombre: String,CategoriaEntidad: Int,
                SubCategoriaEntidad: Int, Identificacion: String, IdentificacionFiscal: String,
                CodigoInterno: String, Ubicaciones: MutableList<Ubicaciones>?,numUbicaciones: Int):this() {
        this.IdUsuario = IdUsuario
        this.IdEntidad = IdEntidad
        this.Nombre = Nombre
        this.CategoriaEntidad = CategoriaEntidad
        this.SubCategoriaEntidad = SubCategoriaEntidad
        this.Identificacion = Identificacion
        this.IdentificacionFiscal = IdentificacionFiscal
        this.CodigoInterno = CodigoInterno
        this.ubicaciones = Ubicaciones
        this.numUbicaciones = numUbicaciones
    }
}
