package com.gardevo.www.hmlogistic.Model

import com.gardevo.www.hmcheckpoint.Entities.SubCategorias

import java.io.Serializable

/**
 * Writing an instance also requires the list and every SubCategorias element to be serializable.
 */
class Categorias (
    val IdCategoria : Int,
    val Categoria : String,
    val SubCategorias : List<SubCategorias>
): Serializable
