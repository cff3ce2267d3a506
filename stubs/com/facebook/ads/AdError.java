/*
 * Stand-in for an ad SDK's error, under the name that the app calls.
 */
package com.facebook.ads;

public class AdError {

    public String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
