package com.valdanix.network.response;

/**
 * Common part of every beacon-server answer. resultCode is read as text, so a JSON 0 gives "0".
 */
public class SSBBaseResponse {
    private String resultCode;
    private String resultMess;

    /** "" when the answer has no resultCode. */
    public String getResultCode() {
        return resultCode == null ? "" : resultCode;
    }

    public String getResultMess() {
        return resultMess;
    }
}
