/*
 * Maps one object to a SUBMOTIVO table row through ORMLite and to JSON through Gson, each column
 * named like its JSON key; ORMLite builds rows through the empty constructor.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "SUBMOTIVO")
class SubMotivos : Serializable {
    @DatabaseField(columnName = "SubMotivo")
    @SerializedName("SubMotivo") var subMotivo: String = ""
    // Some callers use the Java-style getter below; @JvmField leaves its JVM name free.
    @DatabaseField(columnName = "IdSubMotivo")
    @SerializedName("IdSubMotivo") @JvmField var idSubMotivo: Int = 0
    fun getIdSubMotivo() = idSubMotivo
    /**
     * A plain integer column with no foreign option, so ORMLite does not link it to the MOTIVO
     * table by itself.
     */
    @DatabaseField(columnName = "IdMotivo")
    @SerializedName("IdMotivo") var idMotivo: Int = 0

    constructor(){

    }

    constructor(subMotivo: String, idSubMotivo: Int, idMotivo:Int){
        this.subMotivo = subMotivo
        this.idSubMotivo = idSubMotivo
        this.idMotivo = idMotivo
    }
}
