// Stand-in for an ad service's interstitial ad class: it serves, fetches and shows no ads,
// and keeps what it is handed.
package com.facebook.ads;

import android.content.Context;

public class d {
    public final Context context;
    public final String placementId;
    public e listener;

    public d(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    // Sets the ad's listener.
    public void a(e listener) {
        this.listener = listener;
    }
}
