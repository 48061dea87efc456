/*
 * Maps one object both to a MOTIVO table row through ORMLite and to JSON through Gson; ORMLite
 * uses the no-argument constructor to build objects from rows.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "MOTIVO")
class Motivos : Serializable{
    @DatabaseField(columnName = "Motivo")
    @SerializedName("Motivo") var motivo: String = ""
    // Some callers use the Java-style getter below; @JvmField leaves its JVM name free.
    @DatabaseField(columnName = "Id")
    @SerializedName("Id") @JvmField var id: Int = 0
    fun getId() = id
    @SerializedName("SubMotivos") var subMotivos: List<SubMotivos>?= null

    constructor(){

    }

    constructor(motivo: String, id: Int, subMotivos: List<SubMotivos>?){
        this.motivo = motivo
        this.id = id
        this.subMotivos = subMotivos
    }
}
