/*
 * Lets subclasses handle only the finished text: the two earlier callbacks do nothing, and
 * afterTextChanged passes the Editable to validate.
 */
package utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands each finished edit to validate().
 */
public abstract class AbstractTextWatcher implements TextWatcher {

    public abstract void validate(Editable editable);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also runs for text set from code, since setText notifies every TextWatcher.
        validate(s);
    }
}
