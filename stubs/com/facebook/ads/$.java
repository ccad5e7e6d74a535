// Stand-in for the Audience Network AdChoices view (no network); see README.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class $ extends TextView {
    public $(Context context, lpt1 ad, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
