// Stand-in for TextFieldBoxes' ExtendedEditText (studio.carbonylgroup.textfieldboxes), not served by any registry here:
// a plain EditText, placed inside a TextFieldBoxes.
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ExtendedEditText extends EditText {

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
