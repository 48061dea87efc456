package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

/**
 * Not an ORMLite table; coordinates are Strings and default to empty.
 */
class Punto : Serializable {
    var Direccion: String = ""
    var Latitud: String= ""
    var Longitud:String=  ""

    constructor() {
    }

    constructor(direccion: String, latitud: String, longitud: String) {
        this.Direccion = direccion
        this.Latitud = latitud
        this.Longitud = longitud
    }
}
