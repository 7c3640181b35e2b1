/*
 * Holds the day, month and year inputs with their TextInputLayout wrappers. CustomDatePicker and
 * the item click listeners write the chosen values into the inputs through this object.
 */
package databinding;

import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Views of date_picker, bound by CustomDatePicker.
 */
public final class DatePickerBinding {
    public final LinearLayout root;
    /**
     * AutoCompleteTextView inputs: the listeners call setText(text, false) so that showing a
     * chosen value does not filter the dropdown.
     */
    public final AppCompatAutoCompleteTextView dayInput;
    public final TextInputLayout dayInputLayout;
    public final AppCompatAutoCompleteTextView monthInput;
    public final TextInputLayout monthInputLayout;
    public final AppCompatAutoCompleteTextView yearInput;
    public final TextInputLayout yearInputLayout;

    public DatePickerBinding(LinearLayout root, AppCompatAutoCompleteTextView dayInput,
            TextInputLayout dayInputLayout, AppCompatAutoCompleteTextView monthInput,
            TextInputLayout monthInputLayout, AppCompatAutoCompleteTextView yearInput,
            TextInputLayout yearInputLayout) {
        this.root = root;
        this.dayInput = dayInput;
        this.dayInputLayout = dayInputLayout;
        this.monthInput = monthInput;
        this.monthInputLayout = monthInputLayout;
        this.yearInput = yearInput;
        this.yearInputLayout = yearInputLayout;
    }
}
