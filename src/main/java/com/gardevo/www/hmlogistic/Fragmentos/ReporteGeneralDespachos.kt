/*
 * Lists the fecha of each cached general-dispatch record as one text row, read from
 * CheckPointApplication only when the view is created.
 */
package com.gardevo.www.hmlogistic.Fragmentos

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * "Reporte General" tab of SupervisorMain: one row per entry of
 * CheckPointApplication.listaGeneralDespachosRealizados.
 */
class reporteGeneralDespachos : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_reporte_general_despachos, container, false)
        val reporteLv = view.findViewById<ListView>(R.id.reporteLv)
        // Only the date is shown, in list order; records sharing a date appear as separate
        // identical rows.
        val items = CheckPointApplication.listaGeneralDespachosRealizados.map { it.fecha }
        // A plain ArrayAdapter with the platform one-line layout; rows are not clickable here.
        reporteLv.adapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_list_item_1, items)
        // An empty list shows the no-data text instead.
        reporteLv.emptyView = view.findViewById(R.id.nodataReporteTv)
        return view
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
