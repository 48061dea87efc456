// Stand-in for TextFieldBoxes' TextFieldBoxes (studio.carbonylgroup.textfieldboxes), not served by any registry here:
// a plain FrameLayout around one EditText child (an ExtendedEditText in the layouts), with no box drawing of its own.
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class TextFieldBoxes extends FrameLayout {

    private SimpleTextChangedWatcher watcher;

    public TextFieldBoxes(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listens to the EditText child declared inside this view in the layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (watcher != null) {
                    watcher.onTextChanged(s.toString(), false);
                }
            }
        });
    }

    /**
     * Replaces the watcher told of every change of the child's text (never in error here).
     */
    public void setSimpleTextChangeWatcher(SimpleTextChangedWatcher watcher) {
        this.watcher = watcher;
    }

    /**
     * Also enables or disables the child EditText, so a disabled box is read-only.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText().setEnabled(enabled);
    }

    private EditText editText() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) {
                return (EditText) getChildAt(i);
            }
        }
        return null;
    }
}
