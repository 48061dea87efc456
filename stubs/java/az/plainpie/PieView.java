// Stand-in for PlainPie's PieView (az.plainpie), not served by any registry here:
// draws a grey circle, an arc for the percentage and the inner text in its middle.
package az.plainpie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class PieView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int percentage;
    private String innerText = "";

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setInnerText(String text) {
        innerText = text;
        invalidate();
    }

    /**
     * percentage from 0 to 100.
     */
    public void setPercentage(int percentage) {
        this.percentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(0, 0, size, size, -90, percentage * 3.6f, true, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(innerText, size / 2, size / 2, paint);
    }
}
