/*
 * Serializable response with an error value, a message and Motivo items.
 */
package com.gardevo.www.hmcheckpoint.Fragments

import com.gardevo.www.hmcheckpoint.Entities.Motivo
import java.io.Serializable

class MotivosFeed(val Error: String, val Mensaje: String, val Motivos: List<Motivo>): Serializable{
}
