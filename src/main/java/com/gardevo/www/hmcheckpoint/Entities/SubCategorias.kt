/*
 * Pairs an integer IdSubCategoria with its SubCategoria text, under those JSON key names.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SubCategorias(@SerializedName("IdSubCategoria") val idSubCategoria: Int, @SerializedName("SubCategoria") val subCategoria: String) : Serializable
