package com.gardevo.www.hmcheckpoint.Entities

import com.gardevo.www.hmlogistic.Model.TipoUbicacion

import java.io.Serializable

/**
 * Serializing this feed also serializes every TipoUbicacion in the list.
 */
class TipoUbicacionFeed(val Error: String, val Mensaje: String, val TiposUbicacion: List<TipoUbicacion>) : Serializable
