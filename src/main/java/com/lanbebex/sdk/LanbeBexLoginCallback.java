/*
 * Login result: rc is SUCCEED or FAIL, with message and user data.
 */
package com.lanbebex.sdk;

public interface LanbeBexLoginCallback {
    int FAIL = -1;
    int SUCCEED = 0;
    class Data {
        public String userId;
        public String sessionId;
        public Boolean isRegister;
    }
    void run(int rc, String msg, Data data);
}
