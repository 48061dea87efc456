/*
 * Feeds a grid of Pictures, held as base64 text, into custom_photo views, decoding each entry to
 * bytes and loading them into the view's ImageView with Glide.
 */
package com.gardevo.www.hmcheckpoint.Adapters

import android.content.Context
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.gardevo.www.hmcheckpoint.Entities.Pictures
import com.gardevo.www.hmcheckpoint.R

class GridAdapter (context: Context, pictureList: List<Pictures>): BaseAdapter() {

    /**
     * The given list is cast to ArrayList, so the caller must pass an ArrayList or construction
     * fails with a ClassCastException.
     */
    var pictureList = pictureList as ArrayList<Pictures>
    var context: Context? = context

    override fun getCount(): Int {
        return pictureList.count()
    }

    override fun getItem(position: Int): Any {
        return pictureList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = pictureList[position]
        val layoutInflater: LayoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A new custom_photo view is inflated on each call, with no parent passed, and it is
        // returned even when decoding fails.
        val view = layoutInflater.inflate(R.layout.custom_photo, null)
        try {
            //Decodificar base64 a bytes
            if(!item.base64.endsWith(context!!.resources.getString(R.string.lbl_extension))) {
                val bytes = Base64.decode(item.base64, Base64.DEFAULT)
                Glide.with(context!!)
                    .load(bytes)
                    .into(view.findViewById<ImageView>(R.id.img))
            }
        }
        catch (e: Exception) {
            Log.e("TAG_ERROR",""+e.toString())
        }
        return view
    }
}
