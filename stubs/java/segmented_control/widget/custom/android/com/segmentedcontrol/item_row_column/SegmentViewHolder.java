// Stand-in for SegmentedControl's SegmentViewHolder (segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column), not served by any registry here.
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

/**
 * One segment. D is the type of the segment's data; here each segment is a child view of the
 * SegmentedControl and carries no data.
 */
public class SegmentViewHolder<D> {

    private final int sectionPosition;

    public SegmentViewHolder(int sectionPosition) {
        this.sectionPosition = sectionPosition;
    }

    /**
     * The segment's index, from 0.
     */
    public int getSectionPosition() {
        return sectionPosition;
    }
}
