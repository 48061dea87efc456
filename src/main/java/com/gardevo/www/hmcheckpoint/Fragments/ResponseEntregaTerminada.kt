package com.gardevo.www.hmcheckpoint.Fragments

/**
 * Holds the Error and Mensaje strings; both are set only by the constructor.
 */
class ResponseEntregaTerminada {
    val Error: String
    val Mensaje: String

    constructor(Error: String, Mensaje: String) {
        this.Error = Error
        this.Mensaje = Mensaje
    }
}
