/*
 * Describes one dispatch visit: its state, sequence number, arrival date and time, point, client,
 * document and ordered items.
 */
package com.gardevo.www.hmlogistic.Model

import com.gardevo.www.hmcheckpoint.Entities.ItemPedido
import com.gardevo.www.hmcheckpoint.Entities.Punto

import java.io.Serializable

/**
 * Nothing here is annotated, so any JSON mapping must use these exact property names, including
 * the capitalised ones. The Punto and the ItemPedido list must be Serializable for the visit to
 * serialize.
 */
class Visitas (
    val idDespacho: Int,
    val Estado: String,
    val Secuencial: Int,
    val FechaLlegada: String,
    val HoraLlegada: String,
    val Punto: Punto,
    val NombreCliente: String,
    val FechaEmisionDocumento: String,
    val NroDocumento: String,
    val DetallePedido: List<ItemPedido>,
    val Duracion: String
) : Serializable
