/*
 * Gson-mapped response that reads the capitalized JSON keys Error, Mensaje and Categorias into an
 * error string, a message and a list of Categorias.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.gardevo.www.hmlogistic.Model.Categorias

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CategoriaFeed(@SerializedName("Error") val error : String, @SerializedName("Mensaje") val mensaje : String, @SerializedName("Categorias") val categorias: List<Categorias>):Serializable {

}
