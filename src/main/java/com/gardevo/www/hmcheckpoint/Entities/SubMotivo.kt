/*
 * Holds two strings, Id and Motivo, in the same shape as Motivo.
 */
package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

class SubMotivo(val Id: String, val Motivo: String) : Serializable {
}
