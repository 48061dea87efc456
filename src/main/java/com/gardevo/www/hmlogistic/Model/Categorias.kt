/*
 * Holds one category as read by Gson from the keys IdCategoria, Categoria and SubCategorias, and
 * can be passed around as Serializable.
 */
package com.gardevo.www.hmlogistic.Model

import com.gardevo.www.hmcheckpoint.Entities.SubCategorias

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of a Categorias only succeeds if every element in its subCategorias list is
 * Serializable too.
 */
class Categorias (
    @SerializedName("IdCategoria") val idCategoria : Int,
    @SerializedName("Categoria") val categoria : String,
    @SerializedName("SubCategorias") val subCategorias : List<SubCategorias>
): Serializable
