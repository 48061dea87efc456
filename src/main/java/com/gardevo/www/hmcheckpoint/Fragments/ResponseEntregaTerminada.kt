package com.gardevo.www.hmcheckpoint.Fragments

import com.google.gson.annotations.SerializedName

/**
 * Holds the Error and Mensaje strings; both are set only by the constructor.
 */
class ResponseEntregaTerminada {
    // Some callers use the Java-style getters below; @JvmField leaves their JVM names free.
    @SerializedName("Error") @JvmField val error: String
    fun getError() = error
    @SerializedName("Mensaje") @JvmField val mensaje: String
    fun getMensaje() = mensaje

    constructor(Error: String, Mensaje: String) {
        this.error = Error
        this.mensaje = Mensaje
    }
}
