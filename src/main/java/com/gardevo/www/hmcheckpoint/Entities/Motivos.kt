package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "MOTIVO")
class Motivos : Serializable{
    @DatabaseField(columnName = "Motivo")
    var Motivo: String = ""
    @DatabaseField(columnName = "Id")
    var Id: Int = 0
    /**
     * Not a DatabaseField, so it is never persisted and stays null on rows loaded from MOTIVO.
     */
    var SubMotivos: List<SubMotivos>?= null

    constructor(){

    }

    constructor(motivo: String, id: Int, subMotivos: List<SubMotivos>?){
        this.Motivo = motivo
        this.Id = id
        this.SubMotivos = subMotivos
    }
}
