// Stand-in for the ad service's AdRequest, which this build cannot have: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
