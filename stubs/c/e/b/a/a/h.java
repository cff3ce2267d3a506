/*
 * Stand-in for an ad SDK's interstitial ad, under the name that the app calls. No ad network is
 * reached here, so an ad is never loaded and nothing is ever shown.
 */
package c.e.b.a.a;

import android.content.Context;

public class h {

    public String adUnitId;
    public b_2 listener;

    public h(Context context) {
    }

    // Sets the ad unit.
    public void f(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Loads an ad for the request: never succeeds without an ad network.
    public void c(d_2 request) {
    }

    // Is an ad loaded?
    public boolean b() {
        return false;
    }

    // Sets the listener.
    public void d(b_2 listener) {
        this.listener = listener;
    }

    // Shows the loaded ad: there is none.
    public void i() {
    }
}
