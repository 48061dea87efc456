package com.gardevo.www.hmcheckpoint.Entities

import com.gardevo.www.hmlogistic.Model.Categorias

import java.io.Serializable

/**
 * Serializing a feed also serializes each Categorias item, so that type must be Serializable.
 */
class CategoriaFeed(val Error : String, val Mensaje : String, val Categorias: List<Categorias>):Serializable {

}
