/*
 * Holds lat and long as mutable Doubles in one serializable object.
 */
package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

class MiPunto(var lat: Double, var long: Double) : Serializable {
}
