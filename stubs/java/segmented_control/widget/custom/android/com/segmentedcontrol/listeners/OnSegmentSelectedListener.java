// Stand-in for SegmentedControl's OnSegmentSelectedListener (segmented_control.widget.custom.android.com.segmentedcontrol.listeners), not served by any registry here.
package segmented_control.widget.custom.android.com.segmentedcontrol.listeners;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;

public interface OnSegmentSelectedListener {

    /**
     * isSelected is false for the segment that lost the selection; reSelected is true when the
     * selected segment is selected again.
     */
    void onSegmentSelected(SegmentViewHolder<?> segmentViewHolder, boolean isSelected, boolean reSelected);
}
