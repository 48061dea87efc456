/*
 * Holds one point's name, latitude, longitude and a desde/hasta pair, all as strings, filled by
 * the property setters or by the five-argument constructor.
 */
package com.gardevo.www.hmcheckpoint.Entities

class AuxDetalleCumplimiento {
    var latitud: String = ""
    var longitud: String = ""
    var nombrePunto: String=""
    var desde : String = ""
    var hasta : String = ""

    constructor()
    constructor(Latitud: String, Longitud: String, NombrePunto : String, Desde : String, Hasta : String) {
        this.latitud = Latitud
        this.longitud = Longitud
        this.nombrePunto = NombrePunto
        this.desde = Desde
        this.hasta = Hasta
    }
}
