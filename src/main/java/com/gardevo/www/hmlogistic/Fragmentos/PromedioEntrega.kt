/*
 * Displays the cached delivery averages in a RecyclerView.
 * CheckPointApplication.listPromedioEntrega is read only when the view is created, and nothing
 * here fetches or refreshes it.
 */
package com.gardevo.www.hmlogistic.Fragmentos

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.gardevo.www.hmcheckpoint.Adapters.PromedioEntregaAdapter
import com.gardevo.www.hmcheckpoint.CheckPointApplication
import com.gardevo.www.hmcheckpoint.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * "Promedio Entregas" tab of SupervisorMain: shows CheckPointApplication.listPromedioEntrega.
 */
class promedioEntrega : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_promedio_entrega, container, false)
        val promedioRv = view.findViewById<RecyclerView>(R.id.promedioRv)
        promedioRv.layoutManager = LinearLayoutManager(activity)
        promedioRv.setHasFixedSize(true)
        // The adapter gets the list as it stands at inflation; new data appears only when the view
        // is recreated.
        promedioRv.adapter = PromedioEntregaAdapter(activity!!, CheckPointApplication.listPromedioEntrega)
        return view
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }
}
