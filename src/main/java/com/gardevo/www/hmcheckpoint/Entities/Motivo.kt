/*
 * Holds two strings, Id and Motivo, as one read-only serializable object.
 */
package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

class Motivo(val Id: String, val Motivo: String) : Serializable
