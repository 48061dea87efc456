/*
 * Holds direccion, latitud and longitud as strings, all empty by default, under the JSON keys
 * Direccion, Latitud and Longitud; the coordinates stay text, so numeric use needs parsing.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Punto : Serializable {
    @SerializedName("Direccion") var direccion: String = ""
    @SerializedName("Latitud") var latitud: String= ""
    @SerializedName("Longitud") var longitud:String=  ""

    constructor() {
    }

    constructor(direccion: String, latitud: String, longitud: String) {
        this.direccion = direccion
        this.latitud = latitud
        this.longitud = longitud
    }
}
