/*
 * Holds a fecha string and six integer counts as read-only values; unlike most classes here, it is
 * not Serializable.
 */
package com.gardevo.www.hmcheckpoint.Entities

class ReporteGeneralDespachos(val fecha: String, val choferesOperativos: Int, val unidadesAsignadas: Int, val unidadesOperativas: Int,
                              val unidadesInoperativas: Int, val nroEntregasRealizadas: Int, val productosEntregados: Int) {
}
