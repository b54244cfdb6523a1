/*
 * Builds the signature attached to each SSBCommunicator request: the current time in whole seconds
 * plus a digest over the app key, that timestamp and a secret key, all read from string resources
 * when the token is constructed.
 */
package com.valdanix.beacon;

import android.content.Context;

import com.valdanix.common.util.Utils;

import java.util.Calendar;

public class SSBRequestToken {
    private long timestamp;
    private String digest;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDigest() {
        return this.digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public SSBRequestToken(Context context) {

        // Dividing milliseconds by 1000 truncates to Unix seconds, e.g. 1700000000999 becomes
        // 1700000000.
        this.timestamp = Calendar.getInstance().getTimeInMillis() / 1000;

        String appkey = "";
        try {
            appkey = context.getResources().getText(context.getResources().getIdentifier("CD_BEACON_KEY", "string", context.getPackageName())).toString();
        } catch (Throwable throwable) {
        }

        String secretkey = "";
        try {
            secretkey = context.getResources().getText(context.getResources().getIdentifier("CD_BEACON_SECRET_KEY", "string", context.getPackageName())).toString();
        } catch (Throwable throwable) {
        }

        // The parts are joined in the order appkey, timestamp, secretkey with no separator, and a
        // missing resource adds an empty string; changing the order changes the digest.
        String s = String.format("%s%s%s", appkey, this.timestamp + "", secretkey);

        this.digest = Utils.SHA256(s);
    }

    public static SSBRequestToken generateToken(Context context) {
        return new SSBRequestToken(context);
    }
}
