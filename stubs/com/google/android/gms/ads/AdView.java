// Stand-in for AdMob's banner AdView (play-services-ads, not served here): once loaded it shows a
// plain strip with the word AD; destroy() clears it. No ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    /**
     * No size or unit id check, unlike AdMob.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setText("AD");
    }

    public void destroy() {
        setBackground(null);
        setText("");
    }
}
