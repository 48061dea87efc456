// Stand-in for TextFieldBoxes' SimpleTextChangedWatcher (studio.carbonylgroup.textfieldboxes), not served by any registry here.
package studio.carbonylgroup.textfieldboxes;

public interface SimpleTextChangedWatcher {

    void onTextChanged(String theNewText, boolean isError);
}
