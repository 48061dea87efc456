/*
 * Stores a picture's Base64 text, descripcion and idDespacho both as a PICTURE table row through
 * ORMLite and as JSON through Gson.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "PICTURE")
class Pictures : Serializable {
    /**
     * The database assigns this id on insert; the three-argument constructor leaves it 0 until
     * ORMLite's create writes the new value back.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0
    // Some callers use the Java-style getters below; @JvmField leaves their JVM names free.
    @DatabaseField(columnDefinition = "TEXT",columnName = "base64")
    @SerializedName("Base64") @JvmField var base64: String = ""
    fun getBase64() = base64
    @DatabaseField(columnName = "DESCRIPCION")
    @SerializedName("Descripcion") @JvmField var descripcion: String = ""
    fun getDescripcion() = descripcion
    @DatabaseField(columnName = "idDespacho")
    var idDespacho: Int = 0

    constructor() {

    }
    constructor(idDespacho: Int, base64: String, descripcion: String) {
        this.idDespacho = idDespacho
        this.base64 = base64
        this.descripcion = descripcion
    }
}
