package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

/**
 * Immutable id and name pair fixed at construction.
 */
class SubCategorias(val IdSubCategoria: Int, val SubCategoria: String) : Serializable
