/*
 * Pairs two strings, usuario and clave, in one serializable value object.
 */
package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

class LoginBody(val usuario: String, val clave: String) : Serializable {
}
