// Stand-in for the AppLovin MAX SDK's error (see README).
package com.applovin.mediation;

/**
 * Holds only a message, unlike the SDK's error, which also carries a code.
 */
public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "MaxError{message=" + message + "}";
    }
}
