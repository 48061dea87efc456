package com.gardevo.www.hmcheckpoint.Adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * Wraps baseAdapter and puts a header row (sectionLayout, its title in sectionTextId) before each
 * base position given to setSections. Positions seen by this adapter count the headers;
 * baseAdapter still sees its own positions.
 */
class SimpleSectionedRecyclerViewAdapter(
    private val context: Context?,
    private val sectionResourceId: Int,
    private val textResourceId: Int,
    baseAdapter: RecyclerView.Adapter<*>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    private val baseAdapter = baseAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    // Keyed by the header's own position in this adapter.
    private val sections = SparseArray<Section>()

    /**
     * firstPosition is the base position the header goes before. sectionedPosition is set by
     * setSections.
     */
    class Section(val firstPosition: Int, val title: CharSequence) {
        var sectionedPosition = 0
    }

    class SectionViewHolder(view: View, textResourceId: Int) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(textResourceId)
    }

    /**
     * Replaces the headers, given in order of firstPosition: headers at base positions 0 and 2 land
     * at positions 0 and 3 of this adapter.
     */
    fun setSections(sections: Array<out Section?>) {
        this.sections.clear()
        var offset = 0
        for (section in sections.filterNotNull()) {
            section.sectionedPosition = section.firstPosition + offset
            this.sections.append(section.sectionedPosition, section)
            ++offset
        }
        notifyDataSetChanged()
    }

    private fun isSectionHeaderPosition(position: Int): Boolean {
        return sections.get(position) != null
    }

    private fun sectionedPositionToPosition(sectionedPosition: Int): Int {
        var offset = 0
        for (i in 0 until sections.size()) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break
            }
            --offset
        }
        return sectionedPosition + offset
    }

    override fun getItemViewType(position: Int): Int {
        // 0 is the header; base view types are shifted up by one.
        return if (isSectionHeaderPosition(position)) SECTION_TYPE else baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == SECTION_TYPE) {
            val view = LayoutInflater.from(context).inflate(sectionResourceId, parent, false)
            return SectionViewHolder(view, textResourceId)
        }
        return baseAdapter.onCreateViewHolder(parent, viewType - 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isSectionHeaderPosition(position)) {
            (holder as SectionViewHolder).title.text = sections.get(position).title
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position))
        }
    }

    override fun getItemCount(): Int {
        return baseAdapter.itemCount + sections.size()
    }

    companion object {
        private const val SECTION_TYPE = 0
    }

}
