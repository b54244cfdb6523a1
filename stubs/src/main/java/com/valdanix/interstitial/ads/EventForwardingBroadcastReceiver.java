// Stand-in for the CDAd ad-mediation SDK: plain replacement so the SDK's code runs under Robolectric.
package com.valdanix.interstitial.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Hands the shown and dismissed events of the interstitial activity with the same broadcast
 * identifier on to the interstitial's listener (local broadcasts, delivered on the main looper).
 */
public class EventForwardingBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_INTERSTITIAL_SHOW = "com.valdanix.action.interstitial.show";
    public static final String ACTION_INTERSTITIAL_DISMISS = "com.valdanix.action.interstitial.dismiss";
    public static final String BROADCAST_IDENTIFIER_KEY = "broadcastIdentifier";

    private final CustomEventInterstitial.CustomEventInterstitialListener mListener;
    private final long mBroadcastIdentifier;
    private Context mContext;

    public EventForwardingBroadcastReceiver(CustomEventInterstitial.CustomEventInterstitialListener listener,
                                            long broadcastIdentifier) {
        mListener = listener;
        mBroadcastIdentifier = broadcastIdentifier;
    }

    static void broadcastAction(Context context, long broadcastIdentifier, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(BROADCAST_IDENTIFIER_KEY, broadcastIdentifier);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void register(BroadcastReceiver broadcastReceiver, Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INTERSTITIAL_SHOW);
        filter.addAction(ACTION_INTERSTITIAL_DISMISS);
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
    }

    public void unregister(BroadcastReceiver broadcastReceiver) {
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            mContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null || intent.getLongExtra(BROADCAST_IDENTIFIER_KEY, -1) != mBroadcastIdentifier) {
            return;
        }
        if (ACTION_INTERSTITIAL_SHOW.equals(intent.getAction())) {
            mListener.onInterstitialShown();
        } else if (ACTION_INTERSTITIAL_DISMISS.equals(intent.getAction())) {
            mListener.onInterstitialDismissed();
        }
    }
}
