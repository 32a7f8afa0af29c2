// Stand-in for the ad service's AdListener, which this build cannot have.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here; the real class has more callbacks.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
