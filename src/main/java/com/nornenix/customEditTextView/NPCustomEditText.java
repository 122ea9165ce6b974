/*
 * An AppCompatEditText with the three standard view constructors. It can therefore be created in
 * code or inflated from layout XML, with or without a default style attribute. It adds no
 * behaviour of its own.
 */
package com.nornenix.customEditTextView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field of the AEPS screens (Aadhaar and mobile number), styled by np_edittext_background.
 */
public class NPCustomEditText extends AppCompatEditText {

    public NPCustomEditText(Context context) {
        super(context);
    }

    public NPCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NPCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
