/*
 * Reports an exit request's outcome: a Boolean choice, or no SDK exit.
 */
package com.lanbebex.sdk;

public interface LanbeBexExitCallback {
    void onSdkExit(Boolean choose);
    void onNoSdkExitProvide();
}
