/*
 * Gson-mapped client record from a previous visit, carrying its Ubicaciones list; only three
 * properties have @SerializedName, so the rest match JSON keys by their own capitalized names, and
 * renaming them changes the mapping.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ClienteVisitaPrevia(val IdUsuario: Int,val IdEntidad: Int, @SerializedName("Nombre") val nombre: String, @SerializedName("CategoriaEntidad") val categoriaEntidad: Int,
                          val SubCategoriaEntidad: Int, val Identificacion: String, val IdentificacionFiscal: String,
                          val CodigoInterno: String, @SerializedName("Ubicaciones") val ubicaciones: List<Ubicaciones>):Serializable {
}
