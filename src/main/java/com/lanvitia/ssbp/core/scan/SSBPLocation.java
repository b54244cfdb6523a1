/*
 * Keeps one shared location tracker that checks which location providers are enabled, connects a
 * Google Play services client, asks for fused location updates and keeps the latest fix as strings
 * in public fields, telling a registered listener when it changes. The entry point is
 * checkLocationSetting: it picks a priority from the enabled providers, then startLocationService
 * builds or reconnects the client and arms isGpsStart. onConnected calls requestLocation only
 * while that flag is armed; requestLocation starts updates and posts a 15-second check that can
 * retry at lower priority or report failure. Geofences can only be added or removed while the
 * client is connected. stopLocationService releases the handler, client and listener, and Dispose
 * also drops the singleton.
 */
package com.lanvitia.ssbp.core.scan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.lanvitia.ssbp.core.LogUtil;
import com.lanvitia.ssbp.core.SSBPUtility;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class SSBPLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {
    private static final String TAG = SSBPLocation.class.getSimpleName() + " - ";
    /**
     * Created on the first getInstance call; Dispose sets it back to null, so the next getInstance
     * call builds a fresh object with cleared fields.
     */
    private static SSBPLocation instance = null;
    private SSBPLocationListener mListener;
    public static SSBPLocation getInstance() {
        if (instance==null) {
            instance = new SSBPLocation();
        }
        return instance;
    }

    /**
     * Callbacks the host implements: a GPS setup prompt, a recoverable Play services error code,
     * failure, a new fix, and geofence transition ID lists.
     */
    public interface SSBPLocationListener {
        void confirmSettingGPS();
        void confirmUserRecoverGPS(int resultCode);
        void didFailCheck();
        void didSuccessLocationUpdate();
        void enterGeofences(List<String> array);
        void exitGeofences(List<String> array);
        void enteredGeofences(List<String> array);
    }
    public void setListener(SSBPLocationListener listener) {
        mListener = listener;
    }

    private Handler mHandler = null;
    private Runnable delayEvent = null;
    private GoogleApiClient mGoogleApiClient;
    private LocationListener mLocationListener = null;
    private boolean isGpsStart = false;
    /**
     * Each value holds the text form of a double, or is empty while no fix exists; Clear empties
     * all of them except loc, which only getGeocode writes.
     */
    public String latitude = "",longitude = "",altitude = "",accuracy = "",loc = "";

    private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    /**
     * Maps 0 to high accuracy, 1 to balanced, 2 to low power and 3 to no power; any other value,
     * for example 7, falls back to high accuracy.
     */
    public void setMode(int mode) {
        if (mode==0) {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        } else if (mode==1) {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        } else if (mode==2) {
            priority = LocationRequest.PRIORITY_LOW_POWER;
        } else if (mode==3) {
            priority = LocationRequest.PRIORITY_NO_POWER;
        } else {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
    }
    /**
     * Becomes true only in SetLocationInfo with a non-null location; the last-known values copied
     * in requestLocation do not set it.
     */
    private boolean bLocation = false;
    public boolean hasLocation() {
        return bLocation;
    }

    private SSBPLocation() {
        Clear();
    }

    public void Dispose() {
        LogUtil.i(TAG,"Dispose",null);
        stopLocationService();
        mListener = null;
        instance = null;
    }

    private void Clear() {
        latitude="";
        longitude="";
        altitude="";
        accuracy="";
        bLocation = false;
    }

    private void SetLocationInfo(Location location) {
        // A null location keeps the previous values and sends no didSuccessLocationUpdate.
        if (location == null) {
            return;
        }
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        altitude = String.valueOf(location.getAltitude());
        accuracy = String.valueOf(location.getAccuracy());
        bLocation = true;
        LogUtil.i(TAG, String.format(Locale.getDefault()," Set = %s,%s,%s:(%s)", latitude,longitude,altitude,accuracy),null);
        if (mListener!=null) {
            mListener.didSuccessLocationUpdate();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        LogUtil.i(TAG, "onConnected",null);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                LogUtil.i(TAG, "onConnected - bundle = "+bundle.get(key),null);
            }
        }
        // The flag is armed only by startLocationService with startGPS true and is cleared here,
        // so a connection without a new start request does not ask for updates.
        if (isGpsStart==true) {
            requestLocation();
            isGpsStart = false;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        LogUtil.i(TAG, "onConnectionSuspended",null);
        // After stopping, the client is null, so tracking resumes only through another
        // checkLocationSetting call.
        stopLocationService();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LogUtil.i(TAG, "onConnectionFailed - connectionResult= "+connectionResult.getErrorCode(),null);
        stopLocationService();
    }

    //位置情報のチェック
    public void checkLocationSetting(Context context, boolean startGPS) {
        // checkProvider adds 1 for the network provider and 2 for GPS: both gives 3 and high
        // accuracy, network only gives 1 and balanced, GPS only gives 2 and high accuracy; 0
        // (nothing enabled) and -1 (no LocationManager) both take the failure branch.
        int chk = checkProvider(context);
        if (chk>1) {
            setMode(0);
        } else if (chk > 0) {
            setMode(1);
        } else {
            if (mListener!=null) {

                //一度GPS起動設定が終わってれば無視できる処理 /////////////////////////////////////////////////
                Integer flag = SSBPUtility.storeInteger(context,"LocOne");
                if (flag==0) {
                    try {
                        SSBPUtility.storeInteger(context,1,"LocOne");
                    } catch (Exception exp) {
                        LogUtil.i(TAG,"checkLocationSetting - e:",exp);
                    }
                    mListener.confirmSettingGPS();
                } else {
                    mListener.didFailCheck();
                }
                ///////////////////////////////////////////////////////////////////////////////////////////
            }
            return;
        }
        checkNetwork(context);
        startLocationService(context, startGPS);
    }

    private int checkProvider(Context context) {
        LocationManager mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager==null) {
            return -1;
        }
        int ret = 0;
        if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) { ret+=1; }
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { ret+=2; }
        if (mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) { }
        return ret;
    }

    /**
     * Returns 1 when an active network exists and is connected, otherwise 0; the network type is
     * only logged.
     */
    private int checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            LogUtil.i(TAG, "checkNetwork -Network isConnected = "+info.isConnected(),null);
            if(info.isConnected()) {
                LogUtil.i(TAG, "checkNetwork - getType = "+info.getType(),null);
                //0:モバイル 1:Wi-Fi
                return 1;
            }
        }
        return 0;
    }

    private void startLocationService(Context context, boolean startGPS) {
        try {
            if (mHandler==null) {
                // new Handler() binds to the calling thread's Looper, so the delayed check runs on
                // that thread.
                mHandler = new Handler();
            }
            if (startGPS == true) {
                // The runnable is built once and reused on retries, capturing the context from the
                // first call.
                if (delayEvent==null) {
                    delayEvent = new Runnable() {
                        @Override
                        public void run() {
                            // Without coarse location permission the check returns silently,
                            // reporting neither success nor failure.
                            int checkSelfPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
                            if (!Objects.equals(PackageManager.PERMISSION_GRANTED, checkSelfPermission)) {
                                return;
                            }
                            Location location = LocationServices.FusedLocationApi.getLastLocation((mGoogleApiClient));
                            // The check acts only when no last location is known. At high accuracy
                            // it switches to balanced and reconnects, which posts a new check; if
                            // that check also finds nothing, or the priority was not high accuracy
                            // to start with, it reports didFailCheck and stops everything.
                            if (location == null) {
                                if (Objects.equals(priority, LocationRequest.PRIORITY_HIGH_ACCURACY)) {
                                    setMode(1);
                                    startLocationService(context, true);
                                } else {
                                    LogUtil.i(TAG, "startLocationService - 取得できず！ ", null);
                                    if (mListener != null) {
                                        mListener.didFailCheck();
                                    }
                                    stopLocationService();
                                }
                            }
                        }
                    };
                }
                // Dropping any pending check before arming leaves only the one that
                // requestLocation posts after the next connection.
                mHandler.removeCallbacks(delayEvent);
                isGpsStart = true;
            }
            // SUCCESS connects the client; a user-resolvable code goes to confirmUserRecoverGPS so
            // the host can offer recovery; any other code reports didFailCheck.
            int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (Objects.equals(resultCode, ConnectionResult.SUCCESS)) {
                try {
                    if (mGoogleApiClient == null) {
                        mGoogleApiClient = new GoogleApiClient.Builder(context)
                                .addApi(LocationServices.API)
                                .addConnectionCallbacks(this)
                                .addOnConnectionFailedListener(this)
                                .build();
                    }
                    // Disconnecting first makes connect produce a new onConnected even when the
                    // client was already connected, and that callback is what starts
                    // requestLocation.
                    if (mGoogleApiClient.isConnected()) {
                        mGoogleApiClient.disconnect();
                    }
                    mGoogleApiClient.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)){
                if (mListener!=null) {
                    mListener.confirmUserRecoverGPS(resultCode);
                }
            } else {
                if (mListener!=null) {
                    mListener.didFailCheck();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onConnected, so mGoogleApiClient is expected to be non-null here.
     */
    private void requestLocation() {
        LogUtil.i(TAG, "requestLocation - mGoogleApiClient.isConnected()= "+mGoogleApiClient.isConnected(),null);
        if (mGoogleApiClient.isConnected()==true) {
            if (mLocationListener==null) {
                // The listener is created once and kept until stopLocationService, so the same
                // object can later be passed to removeLocationUpdates.
                mLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        SetLocationInfo(location);
                    }
                };
            }
            LocationRequest mLocationRequest = LocationRequest.create();
            // Interval 5000 ms, fastest interval 32 ms, expiration 10000 ms, using the priority
            // from setMode.
            mLocationRequest.setInterval(1000*5);
            mLocationRequest.setFastestInterval(32);
            mLocationRequest.setExpirationTime(1000*10);
            mLocationRequest.setExpirationDuration(1000*10);
            mLocationRequest.setPriority(priority);
            LogUtil.i(TAG, "requestLocation - LocationRequest setPriority = "+priority,null);

            try {
                Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if (location != null) {
                    String last_latitude = String.valueOf(location.getLatitude());
                    String last_longitude = String.valueOf(location.getLongitude());
                    String last_accuracy = String.valueOf(location.getAccuracy());
                    LogUtil.i(TAG, String.format(Locale.getDefault(),"Last = %s,%s:(%s)", last_latitude,last_longitude,last_accuracy),null);
                    // The last known fix fills only fields that are still empty, so a fix already
                    // received from updates is never overwritten; altitude is not filled,
                    // bLocation stays false and the listener is not called.
                    if (TextUtils.isEmpty(latitude)) {
                        latitude = last_latitude;
                    }
                    if (TextUtils.isEmpty(longitude)) {
                        longitude = last_longitude;
                    }
                    if (TextUtils.isEmpty(accuracy)) {
                        accuracy = last_accuracy;
                    }
                }
                // A SecurityException from a missing permission is swallowed, and the 15-second
                // check below is still posted.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
            } catch (SecurityException e) {
            }
            // 15s
            if (mHandler!=null) {
                // delayEvent is non-null here, because isGpsStart is only armed in the same branch
                // that creates it.
                mHandler.postDelayed(delayEvent, 1000 * 15);
            }
        }
    }

    /**
     * Reverse-geocodes the stored coordinates into loc, synchronously on the calling thread. Empty
     * coordinates, an empty address list or an I/O failure all throw into the catch block, which
     * leaves loc unchanged.
     */
    public void getGeocode(Context context) {
        if (Geocoder.isPresent() == false) {
            LogUtil.i(TAG, "getGeocode - Geocode isPresent = false",null);
            return;
        }
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = null;
            addresses = geocoder.getFromLocation(Double.valueOf(latitude).doubleValue(), Double.valueOf(longitude).doubleValue(), 1);
            String adminArea =  addresses.get(0).getAdminArea(); //都道府県
            String locality =  addresses.get(0).getLocality();          //市区町村
            String subLocality =  addresses.get(0).getSubLocality(); //以降の住所
            String subThoroughfare =  addresses.get(0).getSubThoroughfare(); //↑の補完
            String thoroughfare =  addresses.get(0).getThoroughfare(); //番地
            // Parts are joined with no separators, in the order admin area, locality,
            // sub-locality, thoroughfare, sub-thoroughfare, and empty parts are skipped.
            StringBuilder sb = new StringBuilder();
            if (TextUtils.isEmpty(adminArea)==false) {
                sb.append(adminArea);
            }
            if (TextUtils.isEmpty(locality)==false) {
                sb.append(locality);
            }
            if (TextUtils.isEmpty(subLocality)==false) {
                sb.append(subLocality);
            }
            if (TextUtils.isEmpty(thoroughfare)==false) {
                sb.append(thoroughfare);
            }
            if (TextUtils.isEmpty(subThoroughfare)==false) {
                sb.append(subThoroughfare);
            }
            loc = sb.toString();
        } catch (Exception exp) {
            LogUtil.i(TAG,"getGeocode - e:",exp);
        }
    }

    /**
     * Cancels the pending check before clearing the handler. It unregisters this object's
     * callbacks before disconnecting so the disconnect does not call back into it, and it removes
     * updates only while the connection still exists. Every field is then nulled, so the next
     * start builds a new client and listener.
     */
    private void stopLocationService() {
        LogUtil.i(TAG, "stopLocationService",null);
        if (mHandler!=null) {
            mHandler.removeCallbacks(delayEvent);
        }
        mHandler = null;
        delayEvent = null;
        if (mGoogleApiClient!=null) {
            if (mGoogleApiClient.isConnectionCallbacksRegistered(this)) {
                mGoogleApiClient.unregisterConnectionCallbacks(this);
            }
            if (mGoogleApiClient.isConnectionFailedListenerRegistered(this)) {
                mGoogleApiClient.unregisterConnectionFailedListener(this);
            }
            if (mGoogleApiClient.isConnected()==true) {
                if (mLocationListener!=null) {
                    try {
                        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
                    } catch (Exception exp) {
                        LogUtil.i(TAG, "stopLocationService - Unknown Source error?",null);
                    }
                }
                mGoogleApiClient.disconnect();
            }
        }
        mGoogleApiClient = null;
        mLocationListener = null;
    }

    public void addGeofences(Context context, List<Geofence> geofenceList) {
        // Without a connected client the call returns silently and nothing is registered.
        if (mGoogleApiClient==null || mGoogleApiClient.isConnected()==false) {
            return;
        }
        try {
            LogUtil.i(TAG, "addGeofences - geofenceList.size():"+geofenceList.size(),null);
            // The outcome is delivered asynchronously to onResult.
            LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, getGeofencingRequest(geofenceList), getGeofencePendingIntent(context)).setResultCallback(this);
        } catch (SecurityException exp) {
            LogUtil.i(TAG,"addGeofences - e:",exp);
        }
    }

    /**
     * Uses the same PendingIntent as addGeofences, so it removes every fence registered through
     * it.
     */
    public void removeGeofences(Context context) {
        if (mGoogleApiClient==null || mGoogleApiClient.isConnected()==false) {
            return;
        }
        try {
            LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getGeofencePendingIntent(context)).setResultCallback(this);
        } catch (Exception exp) {
            LogUtil.i(TAG,"removeGeofences - e:",exp);
        }
    }

    private GeofencingRequest getGeofencingRequest(List<Geofence> geofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With a dwell initial trigger, fences the device is already inside fire after the dwell
        // time instead of immediately on registration.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(geofenceList);
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent(Context context) {
        Intent intent = new Intent(context, SSBPGeofenceScan.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every call,
        // which removeGeofences relies on to match.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stores the triggering location (ignored when null) before forwarding the fence IDs, so the
     * listener can read the updated fields; exitGeofence and enteredGeofence follow the same
     * pattern.
     */
    public void enterGeofence(List<String> idList, Location location) {
        SetLocationInfo(location);
        if (mListener!=null) {
            mListener.enterGeofences(idList);
        }
    }

    public void exitGeofence(List<String> idList, Location location) {
        SetLocationInfo(location);
        if (mListener!=null) {
            mListener.exitGeofences(idList);
        }
    }

    public void enteredGeofence(List<String> idList, Location location) {
        SetLocationInfo(location);
        if (mListener!=null) {
            mListener.enteredGeofences(idList);
        }
    }

    @Override
    public void onResult(Status status) {
        LogUtil.i(TAG, "onResult - status= "+status,null);
        if (status.isSuccess()) {

        }
    }
}
