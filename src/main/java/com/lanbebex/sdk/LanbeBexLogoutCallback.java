/*
 * Callback with no arguments, run to report a logout.
 */
package com.lanbebex.sdk;

public interface LanbeBexLogoutCallback {
    void run();
}
