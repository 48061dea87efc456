/*
 * Gson container for a compliance detail response: the JSON arrays Planificados, Real and
 * NoVisitados map to three nullable lists, and the last holds DetalleNoPlanificados entries. A
 * list stays null when its key is missing.
 */
package com.gardevo.www.hmcheckpoint.Entities

import com.google.gson.annotations.SerializedName

class DetalleCumplimiento {


    @SerializedName("Planificados") var planificados: List<DetallePlanificados>? = null

    @SerializedName("Real") var real: List<DetalleReal>? = null

    @SerializedName("NoVisitados") var noVisitados: List<DetalleNoPlanificados>? = null


    constructor() {}

    constructor(
        Planificados: List<DetallePlanificados>?,
        Real: List<DetalleReal>?,
        NoVisitados: List<DetalleNoPlanificados>?
    ) {
        this.planificados = Planificados
        this.real = Real
        this.noVisitados = NoVisitados
    }
}
