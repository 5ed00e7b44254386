// Stand-in for an ad service's banner ad class: it serves, fetches and shows no ads.
package com.facebook.ads;

public class c {
    // Releases the banner ad; this stand-in holds none.
    public void a() {
    }
}
