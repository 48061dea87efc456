// Stand-in for SegmentedControl (segmented_control.widget.custom.android.com.segmentedcontrol), not served by any registry here:
// a horizontal LinearLayout whose segments are its child views from the layout (e.g. TextViews); a click selects one,
// and the selected one gets a plain grey background.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentSelectedListener;

public class SegmentedControl extends LinearLayout {

    private final List<OnSegmentSelectedListener> listeners = new ArrayList<>();
    private int selected = -1;

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSegment(position);
                }
            });
        }
    }

    public void addOnSegmentSelectListener(OnSegmentSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * Selects the segment at position and tells the listeners: the one left (isSelected false)
     * and the one selected.
     */
    public void setSelectedSegment(int position) {
        int previous = selected;
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setBackgroundColor(i == position ? Color.LTGRAY : Color.TRANSPARENT);
        }
        for (OnSegmentSelectedListener listener : listeners) {
            if (previous != -1 && previous != position) {
                listener.onSegmentSelected(new SegmentViewHolder<Object>(previous), false, false);
            }
            listener.onSegmentSelected(new SegmentViewHolder<Object>(position), true, previous == position);
        }
    }
}
