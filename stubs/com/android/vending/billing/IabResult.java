// Stand-in for Google Play in-app billing, which is not rebuilt here: the outcome of one store call.
package com.android.vending.billing;

public class IabResult {
    private final boolean success;
    private final String message;

    /**
     * Takes a boolean, unlike the library's IabResult, which takes a response code and derives
     * success from it.
     */
    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
