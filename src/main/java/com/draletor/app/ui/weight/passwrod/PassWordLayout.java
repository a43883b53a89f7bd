/*
 * Keeps the typed digits in an EditText whose text and cursor are invisible, and draws six
 * bordered TextViews over it. A TextWatcher copies each character into its cell and then notifies
 * the listener. A tap on the row of cells focuses the EditText and asks for the soft keyboard, so
 * input always goes to the hidden field.
 */
package com.draletor.app.ui.weight.passwrod;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Input for a 6-digit code shown as one box per digit. The digits go into a hidden EditText; the
 * listener hears every change, an emptied input, and the full code.
 */
public class PassWordLayout extends FrameLayout {
    public interface pwdChangeListener {
        void onChange(String pwd);

        void onNull();

        void onFinished(String pwd);
    }

    /**
     * Sets the cell count, the length filter cap and the length that counts as finished.
     */
    private static final int LENGTH = 6;
    private final TextView[] cells = new TextView[LENGTH];
    private final EditText input;
    private pwdChangeListener listener;

    public PassWordLayout(Context context) {
        this(context, null);
    }

    public PassWordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        input = new EditText(context);
        // Number input so the keyboard offers digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Text can never exceed six characters, so onFinished fires only when the sixth digit is
        // entered.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setCursorVisible(false);
        input.setBackground(null);
        // With no background, cursor or visible text colour, the digits appear only in the cells.
        input.setTextColor(Color.TRANSPARENT);
        // Added before the row, so the row is drawn above the input and takes the taps in the area
        // it covers.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(20);
            cell.setTextColor(Color.parseColor("#333333"));
            GradientDrawable border = new GradientDrawable();
            border.setStroke((int) density, Color.parseColor("#CCCCCC"));
            border.setCornerRadius(4 * density);
            cell.setBackground(border);
            // A width of 0 with weight 1 gives each of the six cells an equal share of the row, 48
            // dp tall, with 4 dp on each side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (48 * density), 1);
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(cell, lp);
            cells[i] = cell;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A tap anywhere on the cells opens the keyboard for the hidden input.
        row.setOnClickListener(v -> showKeyboard());

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                for (int i = 0; i < LENGTH; i++) {
                    // Cell i shows the ith character and later cells are cleared, so deleting a
                    // digit empties the last filled cell.
                    cells[i].setText(i < pwd.length() ? String.valueOf(pwd.charAt(i)) : "");
                }
                // Cells update even with no listener; only the callbacks are skipped.
                if (listener == null) return;
                listener.onChange(pwd);
                // Callbacks come in order: onChange on every edit, then onNull when emptied, or
                // onFinished at six digits. Deleting the only digit gives onChange("") then
                // onNull, and typing the sixth digit of "123456" gives onChange then onFinished.
                if (pwd.isEmpty()) listener.onNull();
                if (pwd.length() == LENGTH) listener.onFinished(pwd);
            }
        });
    }

    public void setPwdChangeListener(pwdChangeListener listener) {
        this.listener = listener;
    }

    private void showKeyboard() {
        // Focus comes first because the input method attaches to the focused view.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
