/*
 * Holds one item line of an order, stored by ORMLite as a row of DETALLE_PEDIDO with the item
 * text, a Float quantity and a unit.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import java.io.Serializable

@DatabaseTable(tableName = "DETALLE_PEDIDO")
class DetallePedido : Serializable {

    // Set by ORMLite through reflection
    @DatabaseField(generatedId = true)
    private var id: Int = 0

    @DatabaseField(columnName = "idDespacho")
    var idDespacho: Int = 0

    @DatabaseField(columnName = "secuencialDespacho")
    var secuencialDespacho: Int = 0

    @DatabaseField(columnName = "secuencia")
    var secuencia: Int = 0

    @DatabaseField(columnName = "itemDesc")
    var itemDesc: String = ""

    @DatabaseField(columnName = "cantidad")
    var cantidad : Float = 0f

    @DatabaseField(columnName = "und")
    var und: String = ""

    constructor() {

    }

    /**
     * Unlike the other entities here, this constructor also writes the generated id field, so
     * callers must pass it; passing 0 leaves the key for the database to assign.
     */
    constructor(
        id: Int,
        idDespacho: Int,
        secuencialDespacho: Int,
        secuencia: Int,
        itemDesc: String,
        cantidad: Float,
        und: String
    ) {
        this.id = id
        this.idDespacho = idDespacho
        this.secuencialDespacho = secuencialDespacho
        this.secuencia = secuencia
        this.itemDesc = itemDesc
        this.cantidad = cantidad
        this.und = und
    }
}
