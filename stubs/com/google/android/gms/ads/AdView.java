// Stand-in for the ad service's banner AdView, which this build cannot have: a plain view that
// logs each load, as there is no ad network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A plain View here; the real AdView is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "banner loaded");
    }
}
