/*
 * A Serializable response holding an error field, a message and the completed-delivery items that
 * entregaRealizada renders.
 */
package com.gardevo.www.hmlogistic.Fragmentos

import com.gardevo.www.hmcheckpoint.Entities.ItemVisitaRealizada

import java.io.Serializable

class EntregasRealizadasFeed (
        val Error: String,
        val Mensaje: String,
        val EntregasRealizadas: List<ItemVisitaRealizada>
) : Serializable
