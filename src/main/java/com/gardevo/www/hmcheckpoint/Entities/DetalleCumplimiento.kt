package com.gardevo.www.hmcheckpoint.Entities

/**
 * Plain holder, not an ORMLite table. Each list stays null until set, so callers must handle null.
 */
class DetalleCumplimiento {


    var Planificados: List<DetallePlanificados>? = null

    var Real: List<DetalleReal>? = null

    var NoVisitados: List<DetalleNoPlanificados>? = null


    constructor() {}

    constructor(
        Planificados: List<DetallePlanificados>?,
        Real: List<DetalleReal>?,
        NoVisitados: List<DetalleNoPlanificados>?
    ) {
        this.Planificados = Planificados
        this.Real = Real
        this.NoVisitados = NoVisitados
    }
}
