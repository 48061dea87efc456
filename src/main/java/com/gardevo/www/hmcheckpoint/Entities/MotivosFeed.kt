/*
 * Wraps Error and Mensaje strings with a list of Motivo entries.
 */
package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

class MotivosFeed(val Error: String, val Mensaje: String, val Motivos: List<Motivo>) : Serializable {
}
