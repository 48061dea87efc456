/*
 * Builds the tab pages for a delivery. The page count and titles come from a string array
 * resource, and each position maps to a fragment.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.gardevo.www.hmcheckpoint.Fragments.EntregaDetalleFragment
import com.gardevo.www.hmcheckpoint.Fragments.EntregaFragment
import com.gardevo.www.hmcheckpoint.Fragments.GaleriaFragment
import com.gardevo.www.hmcheckpoint.R

class DespachoPagerAdapter(fm: FragmentManager, context: Context) : FragmentPagerAdapter(fm) {

    val tabTitles : Array<String> = context.resources.getStringArray(R.array.array_lbl_entrega)

    /**
     * Positions 0, 1 and 2 each get a fresh fragment. Any other index, such as 3 if the array held
     * four titles, gets an empty Fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> EntregaFragment()
            1 -> EntregaDetalleFragment()
            2 -> GaleriaFragment()
            else -> {
            return Fragment()
        }
        }
    }

    override fun getCount(): Int {
        return tabTitles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return tabTitles[position]
    }
}
