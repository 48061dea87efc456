/*
 * Supplies a FragmentPagerAdapter with four supervisor pages: getItem builds a fresh fragment for
 * each position, and getPageTitle gives the matching tab title. getCount fixes the count at 4, so
 * positions 0 to 3 are the only ones the pager requests. The page at position 2 gets its fragment
 * with a "grupo" argument.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.gardevo.www.hmlogistic.Fragmentos.entregaRealizada
import com.gardevo.www.hmlogistic.Fragmentos.promedioEntrega
import com.gardevo.www.hmlogistic.Fragmentos.reporteGeneralDespachos
import com.gardevo.www.hmlogistic.Fragmentos.resumenTrabajo

class SupervisorPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {

        when(position){
            0 -> return resumenTrabajo()
            1 -> return promedioEntrega()
            2 -> {
                val fragment = entregaRealizada()
                val bundle = Bundle()
                // The value is stored as the String "1", not an Int, so the fragment must read it
                // with getString to get it back.
                bundle.putString("grupo", "1")
                fragment.arguments = bundle
                return fragment
            }
            3 -> return reporteGeneralDespachos()
        }

        return Fragment()//si no esta en el rango devuelve un fragment vacio
    }

    /**
     * Define el titulo de cada pestaña*/
    override fun getPageTitle(position: Int): CharSequence {
        when (position) {
            0 -> return "Resumen Trabajos"
            1 -> return "Promedio Entregas"
            2 -> return "Consulta de Entregas"
            3 -> return "Reporte General"
            else -> return ""
        }
    }

    override fun getCount(): Int {
        return 4 //cantidad de fragments
    }
}
