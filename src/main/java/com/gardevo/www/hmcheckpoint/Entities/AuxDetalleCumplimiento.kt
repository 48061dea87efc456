package com.gardevo.www.hmcheckpoint.Entities

/**
 * Coordinates and Desde/Hasta are plain strings; the empty constructor leaves all five as empty
 * strings.
 */
class AuxDetalleCumplimiento {
    var Latitud: String = ""
    var Longitud: String = ""
    var NombrePunto: String=""
    var Desde : String = ""
    var Hasta : String = ""

    constructor()
    constructor(Latitud: String, Longitud: String, NombrePunto : String, Desde : String, Hasta : String) {
        this.Latitud = Latitud
        this.Longitud = Longitud
        this.NombrePunto = NombrePunto
        this.Desde = Desde
        this.Hasta = Hasta
    }
}
