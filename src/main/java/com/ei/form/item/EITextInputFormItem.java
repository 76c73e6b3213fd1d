/*
 * Binds an EditText and an optional title into a form item. Clicking the title focuses the input,
 * and every text edit passes the Editable to each form listener. The text serves as both object
 * and value. It is saved for restore unless the input type is a password type. Error state is
 * mirrored onto the widget and title when they implement EIStateErrorInterface, and applyType maps
 * an EIInputType onto Android InputType flags.
 */
package com.ei.form.item;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.utils.KeyboardUtils;
import com.ei.utils.Log;
import com.ei.views.EIStateErrorInterface;

/**
 * A {@link EIStateErrorInterface} implemented {@link EIWidgetInterface} for managing a {@link EditText} input with a {@link EIFormItemInterface}
 */
public class EITextInputFormItem extends EIGenericFormItem implements EIWidgetInterface<EditText>, EIFormItemEditableInterface {

    protected final EditText editText;
    /**
     * Only stored and read through its accessors; applyType with MULTILINE does not change it.
     */
    protected boolean multiline = false;

    /**
     * Instantiatees a new EITextInput
     *  @param editText The EditText to handle with this item
     * @param title    The title associated to this item
     */
    public EITextInputFormItem(EditText editText, TextView title, View linearLayout) {
        super(linearLayout, title);
        this.editText = editText;
        // The title is optional; without one, no click handler is installed.
        if (title != null) {
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EITextInputFormItem.this.editText.requestFocus();
                }
            });
        }
        // The text watcher is attached only when an EditText is given.
        if (editText != null) {
            this.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Listeners receive the live Editable rather than a String. They also fire on
                    // programmatic setText, such as the one in setValueFrom.
                    for (EIFormItemListener formItemListener : getListeners()) {
                        formItemListener.onItemValueChanged(s);
                    }
                }
            });
        }
    }

    /**
     * Retrieves the text associated to the {@link #getWidget()}
     *
     * @return The content of the {@link #getWidget()}
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    /**
     * Sets the text associated to this item
     *
     * @param text the text to set
     */
    public void setInputText(String text) {
        editText.setText(text);
    }


    public Object getObject() {
        return editText.getText().toString();
    }

    @Override
    public EditText getWidget() {
        return editText;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    /**
     * Expects the String stored by saveValue. setText triggers afterTextChanged, so listeners are
     * notified of the restored text.
     */
    public void setValueFrom(EIGenericFormItem item) {
        setInputText((String) item.getRawRestoreValue());
    }

    public void saveValue() {
        // For password input types nothing is saved, so the restore slot keeps whatever it held
        // before.
        if(!EIPasswordFormItem.isPasswordInputType(getWidget().getInputType())) {
            setRawRestoreValue(getInputText());
        }
    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as empty: "   " trims to length 0.
        return (editText.getText().toString().trim().length() == 0);
    }

    public boolean isInError() {
        if (getWidget() instanceof EIStateErrorInterface) {
            return ((EIStateErrorInterface) getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }

    /**
     * Marks the base item, the widget and the title, each only where it implements the interface.
     */
    public void setInError(boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        if (getTitle() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    @Override
    public Object getValue() {
        // Returns a String, unlike the Editable that change listeners receive.
        return getInputText();
    }

    public void showInputMethod() {
        // Focus is requested before showing the keyboard so it attaches to this field.
        getWidget().requestFocus();
        KeyboardUtils.showKeyboard(getWidget());
    }

    public void hideInputMethod() {
        KeyboardUtils.hideKeyboard(getWidget());
    }

    @Override
    public EIInputMethod getInputMethod() {
        return EIInputMethod.KEYBOARD;
    }


    /**
     * Replaces the widget's whole input type each call, with no flags merged in. DEFAULT, or any
     * unmatched value, leaves it unchanged.
     */
    public void applyType(EIInputType inputType) {
        if (getWidget() == null) {
            Log.e("Input has been inflated, unable to applyType");
        } else {
            switch (inputType) {
                case LOGIN:
                    // Uses the visible-password variation, so the text stays readable.
                    getWidget().setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    break;
                case PASSWORD:
                    getWidget().setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case NUMERIC_PASSWORD:
                    getWidget().setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    break;

                case DECIMAL:
                    // Allows a decimal point but not a sign; NUMERIC below is the reverse.
                    getWidget().setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    break;
                case EMAIL:
                    getWidget().setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;
                case NUMERIC:
                    getWidget().setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_FLAG_SIGNED);
                    break;
                case PHONE:
                    getWidget().setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case MULTILINE:
                    getWidget().setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    // Lifts the line cap so multi-line text can grow without limit.
                    getWidget().setMaxLines(Integer.MAX_VALUE);
                    break;
                default:
                    break;
            }
        }
    }

    public enum EIInputType {
        DEFAULT,
        LOGIN,
        PASSWORD,
        DECIMAL,
        EMAIL,
        NUMERIC,
        MULTILINE,
        NUMERIC_PASSWORD,
        PHONE
    }
}
