/*
 * Immutable serializable holder of a sequence number, description, Float quantity and und.
 */
package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

class ItemPedido(
        val secuencia: Int,
        val itemDesc: String,
        val cantidad: Float,
        val und: String) : Serializable
