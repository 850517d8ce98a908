/* A plain stand-in for Google Play services, which no registry serves in a usable form (see README). */
package com.google.android.gms.common;

/**
 * A plain stand-in for the Play services ConnectionResult: only the SUCCESS status code.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
