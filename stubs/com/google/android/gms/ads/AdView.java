// Stand-in for the Google Mobile Ads SDK's AdView, which is not served here: a plain box that
// shows "Ad" once an ad request is loaded; no ad service is contacted.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets text; the SDK fetches and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }
}
