/*
 * Stand-in for an ad SDK's ad type, under the name that the app calls.
 */
package com.facebook.ads;

public interface Ad {
}
