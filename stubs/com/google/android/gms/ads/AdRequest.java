// Stand-in for Google Mobile Ads' AdRequest: an empty request; no ad is ever served.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code every load of these stand-ins reports: no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
