package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

/**
 * All properties are read-only; serializing also requires each Ubicaciones element to be
 * Serializable.
 */
class ClienteVisitaPrevia(val IdUsuario: Int,val IdEntidad: Int, val Nombre: String, val CategoriaEntidad: Int,
                          val SubCategoriaEntidad: Int, val Identificacion: String, val IdentificacionFiscal: String,
                          val CodigoInterno: String, val Ubicaciones: List<Ubicaciones>):Serializable {
}
