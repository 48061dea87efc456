package com.gardevo.www.hmlogistic.Model

import java.io.Serializable

class TipoUbicacion (
    val IdTipoUbicacion: Int,
    val TipoUbicacion: String
):Serializable
