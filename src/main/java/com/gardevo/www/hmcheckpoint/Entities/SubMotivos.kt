package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "SUBMOTIVO")
class SubMotivos : Serializable {
    @DatabaseField(columnName = "SubMotivo")
    var SubMotivo: String = ""
    @DatabaseField(columnName = "IdSubMotivo")
    var IdSubMotivo: Int = 0
    /**
     * Matches Motivos.Id by value only, with no foreign-key mapping.
     */
    @DatabaseField(columnName = "IdMotivo")
    var IdMotivo: Int = 0

    constructor(){

    }

    constructor(subMotivo: String, idSubMotivo: Int, idMotivo:Int){
        this.SubMotivo = subMotivo
        this.IdSubMotivo = idSubMotivo
        this.IdMotivo = idMotivo
    }
}
