/*
 * A TextView that shows the given message in white on red, built entirely in code.
 */
package com.akamai.amp.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class LicenseNotification extends TextView {

    public LicenseNotification(Context context, String message) {
        super(context);
        setText(message);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
    }
}
