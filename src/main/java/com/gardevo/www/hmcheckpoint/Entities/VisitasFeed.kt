package com.gardevo.www.hmcheckpoint.Entities

import com.gardevo.www.hmlogistic.Model.PromedioEntrega
import com.gardevo.www.hmlogistic.Model.ResumenTrabajo
import com.gardevo.www.hmlogistic.Model.Visitas

import java.io.Serializable

/**
 * Java serialization also writes each list element, so Visitas, ResumenTrabajo, PromedioEntrega,
 * ClienteVisitaPrevia and Motivo must be Serializable too.
 */
class VisitasFeed(val Error: String,
                  val Mensaje: String,
                  val Despachos: List<Visitas>,
                  val ResumenTrabajo: List<ResumenTrabajo>,
                  val PromedioEntrega: List<PromedioEntrega>,
                  val Clientes: List<ClienteVisitaPrevia>,
                  val CategoriaUsuario: String,
                  val Motivos: List<Motivo>): Serializable
