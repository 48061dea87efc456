package com.gardevo.www.hmcheckpoint.Entities

import java.io.Serializable

/**
 * Every field, including both times, is a String fixed at construction, so nothing here parses or
 * validates a date or hour.
 */
class ItemVisitaRealizada(val Secuencia: Int, val Fecha: String, val ClienteNombre: String, val Lugar: String,
                          val Estado: String, val horaPlanLlegada: String, val horaRealLlegada: String, val Despachador: String) : Serializable {
}
