// Stand-in for an ad service's helper that shows an interstitial when the app exits: it serves,
// fetches and shows no ads, and keeps the activity it is handed.
package com.appbrain;

import android.app.Activity;

public class g_2 {
    public Activity exitActivity;

    // Shows the exit interstitial over the given activity.
    public void b(Activity activity) {
        exitActivity = activity;
    }
}
