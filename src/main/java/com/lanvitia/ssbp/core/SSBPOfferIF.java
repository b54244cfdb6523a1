/*
 * Keeps a local database of offers in step with offers received for a beacon or geofence, and
 * reads them back with each offer's period status refreshed. addOffers turns each incoming
 * SSBPOffer into a TSsbpOffer row through checkOffer, which stores it through addOffer and reports
 * a new or merged row to the listener. checkAmisOffers then passes an http URL to the listener for
 * "amis" offers. Each getInner… reader recomputes the status from the stored start and end times,
 * unless the status is 1. One lazily created instance holds the application context and the
 * listener.
 */
package com.lanvitia.ssbp.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanvitia.ssbp.core.db.SsbpOfferDbHelper;
import com.lanvitia.ssbp.core.db.TSsbpBeacon;
import com.lanvitia.ssbp.core.db.TSsbpOffer;
import com.lanvitia.ssbp.core.listener.SSBPOfferListener;
import com.lanvitia.ssbp.core.model.SSBPOffer;
import com.lanvitia.ssbp.core.model.SSBPStore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class SSBPOfferIF {
    /**
     * Prefix joined to every log message written by this class.
     */
    public static final String TAG = SSBPOfferIF.class.getSimpleName() + " - ";

    private SSBPOfferListener mListener;
    /**
     * Synchronized like getInstance; addOffer and checkAmisOffers read mListener without locking
     * and skip each callback while it is null.
     */
    public synchronized void setListener(SSBPOfferListener listener) {
        mListener = listener;
    }

    private SSBPOfferIF(Context context) {
        mContext = context;
    }

    /**
     * The static field holds only the application context taken in getInstance, so no Activity is
     * kept alive by it.
     */
    @SuppressLint("StaticFieldLeak")
    private static SSBPOfferIF instance = null;

    /**
     * The first caller's context creates the single instance, and later calls return that same
     * instance whatever context they pass.
     */
    public static synchronized SSBPOfferIF getInstance(@NonNull final Context context) {
        if(instance == null)
            instance = new SSBPOfferIF(context.getApplicationContext());
        return instance;
    }

    ///////////     ==========================================================================

    private Context mContext = null;

    /**
     * 將取得的 Offer 整合到 TSsbpOffer 的資料表當中
     * @param _ssbpOffers
     * @param _beacon
     * @param _geoID
     */
    public void addOffers(List<SSBPOffer> _ssbpOffers, TSsbpBeacon _beacon, final String _geoID) {
        // A null list is ignored. An empty list simply runs no iterations.
        if(_ssbpOffers == null)
            return;
        for(SSBPOffer item : _ssbpOffers) {
            TSsbpOffer tSsbpOffer = checkOffer(item, _beacon, _geoID,true);
            // Runs after checkOffer has already stored the row, so a listener reacting to the URL
            // sees the offer in the database.
            checkAmisOffers(tSsbpOffer);
        }
    }

    private void checkAmisOffers(TSsbpOffer tSsbpOffer) {
        if(tSsbpOffer == null) return;

        // Objects.equals tolerates a null offerAction and treats it as not "amis".
        if(Objects.equals(tSsbpOffer.offerAction, "amis")) {
            if(tSsbpOffer.getOfferUrl().startsWith("http") && mListener != null) {
                mListener.ssbpOfferGetURL(tSsbpOffer.offerAction, tSsbpOffer.getOfferUrl());
            }
        }
    }

    public TSsbpOffer parserOffer(SSBPOffer item){
        return checkOffer(item,null, null, false);
    }

    /**
     * Reuses any stored row with the same offer ID so its status is carried over, and only a
     * brand-new row starts at status 0. With _isAdd false nothing is written, which is how
     * parserOffer converts an offer without saving it.
     */
    private TSsbpOffer checkOffer (SSBPOffer _item, TSsbpBeacon _beacon, final String _geoID, boolean _isAdd){
        if(_item == null)
            return null;
        TSsbpOffer tSsbpOffer = SsbpOfferDbHelper.getInstance(mContext).findByOfferID(_item.getOfferId());

        if (tSsbpOffer == null) {
            tSsbpOffer = new TSsbpOffer();
            tSsbpOffer.status = 0; // normal
        }
        // beaconId and geofenceId are overwritten on every call. uuid, major and minor change only
        // when a beacon is given, so without a beacon a reused row keeps its previous values for
        // those three.
        tSsbpOffer.beaconId = "";
        tSsbpOffer.geofenceId=_geoID;
        if(_beacon != null) {
            tSsbpOffer.beaconId = _beacon.beaconId;
            tSsbpOffer.uuid     = _beacon.uuid;
            tSsbpOffer.major    = _beacon.major;
            tSsbpOffer.minor    = _beacon.minor;
        }

        tSsbpOffer.offerId      = _item.getOfferId();
        tSsbpOffer.offerName    = _item.getOfferName();
        tSsbpOffer.offerAction    = _item.getOfferAction();
        /////////////////////////////////////////////////////////////////////////////////////////
        JSONObject jsonTexts = new JSONObject(); // org.json
        JSONObject jsonLinks = new JSONObject(); // org.json

        // Each key/value pair becomes one JSON property, and a repeated key keeps the last value
        // put. For example, pairs (title,A),(title,B) store {"title":"B"}.
        List<SSBPStore> offerTexts = _item.getOfferTexts();
        for(SSBPStore item : offerTexts) {
            try {
                jsonTexts.put(item.getKey(), item.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        List<SSBPStore> offerLinks = _item.getOfferLinks();
        for(SSBPStore item : offerLinks) {
            try {
                jsonLinks.put(item.getKey(), item.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        tSsbpOffer.offerTexts = jsonTexts.toString();
        tSsbpOffer.offerLinks = jsonLinks.toString();
        /////////////////////////////////////////////////////////////////////////////////////////
        tSsbpOffer.offerStartAt = SSBPUtility.makeUTCDateTimeToString(_item.getOfferStartAt());
        tSsbpOffer.offerEndAt = SSBPUtility.makeUTCDateTimeToString(_item.getOfferEndAt());
        if(_isAdd)
            addOffer(tSsbpOffer);
        return tSsbpOffer;
    }

    /**
     * Inserts the offer if no row has its ID yet. Otherwise it copies every field onto the stored
     * row and writes it back only when a field or the status actually changed. The listener is
     * told in both the insert and the merge case, even when nothing changed.
     */
    public void addOffer(TSsbpOffer _offer) {
        if(_offer == null)
            return;

        TSsbpOffer tSsbpOffer = SsbpOfferDbHelper.getInstance(mContext).findByOfferID(_offer.offerId);
        //如果在資料庫內是空的，那就直接把資料加入到資料庫內
        if (tSsbpOffer == null) {
            SsbpOfferDbHelper.getInstance(mContext).add(_offer);
            LogUtil.i(TAG, String.format(Locale.getDefault(), "DBOffer add(%s)", _offer.offerName), null);
            if(mListener != null) {
                mListener.ssbpOfferAddOffer(_offer.offerId);
            }
        }
        //如果資料庫內有資料，那就更新資料
        else {
            boolean isChange = false;

            if(!Objects.equals(tSsbpOffer.offerId, _offer.offerId)) isChange = true;
            tSsbpOffer.offerId = _offer.offerId;
            if(!Objects.equals(tSsbpOffer.offerName, _offer.offerName)) isChange = true;
            tSsbpOffer.offerName = _offer.offerName;
            if(!Objects.equals(tSsbpOffer.offerAction, _offer.offerAction)) isChange = true;
            tSsbpOffer.offerAction = _offer.offerAction;
            if(!Objects.equals(tSsbpOffer.offerTexts, _offer.offerTexts)) isChange = true;
            tSsbpOffer.offerTexts = _offer.offerTexts;
            if(!Objects.equals(tSsbpOffer.offerLinks, _offer.offerLinks)) isChange = true;
            tSsbpOffer.offerLinks = _offer.offerLinks;
            if(!Objects.equals(tSsbpOffer.offerStartAt, _offer.offerStartAt)) isChange = true;
            tSsbpOffer.offerStartAt = _offer.offerStartAt;
            if(!Objects.equals(tSsbpOffer.offerEndAt, _offer.offerEndAt)) isChange = true;
            tSsbpOffer.offerEndAt = _offer.offerEndAt;
            if(!Objects.equals(tSsbpOffer.beaconId, _offer.beaconId)) isChange = true;
            tSsbpOffer.beaconId = _offer.beaconId;
            if(!Objects.equals(tSsbpOffer.geofenceId, _offer.geofenceId)) isChange = true;
            tSsbpOffer.geofenceId = _offer.geofenceId;
            if(!Objects.equals(tSsbpOffer.uuid, _offer.uuid)) isChange = true;
            tSsbpOffer.uuid = _offer.uuid;
            if(!Objects.equals(tSsbpOffer.major, _offer.major)) isChange = true;
            tSsbpOffer.major = _offer.major;
            if(!Objects.equals(tSsbpOffer.minor, _offer.minor)) isChange = true;
            tSsbpOffer.minor = _offer.minor;

            // Status 1 is never recomputed here or in any reader. Any other status is replaced by
            // the date-based result, unless that result is -1, in which case the old status stays.
            if(tSsbpOffer.status != 1) {
                int status = checkOfferStatus(tSsbpOffer);
                if(status != -1) {
                    if(tSsbpOffer.status != status)
                        isChange = true;
                    tSsbpOffer.status = status;
                }
            }

            if(isChange) {
                LogUtil.i(TAG, String.format(Locale.getDefault(), "DBOffer update(%s)", tSsbpOffer.offerName), null);
                SsbpOfferDbHelper.getInstance(mContext).update(tSsbpOffer);
            }
            if(mListener != null) {
                mListener.ssbpOfferAddOffer(_offer.offerId);
            }
        }
    }

    ///////////     ==========================================================================
    ///////////     ==========================================================================
    ///////////     ==========================================================================
    ///////////     ==========================================================================
    ///////////     ------------------------------------------------------------------------

    public List<TSsbpOffer> getInnerOffers(final String _action)
    {
        // An empty or null action returns every stored offer. Otherwise only rows matching that
        // action are returned.
        LogUtil.w(TAG, "getInnerOffers - action=" + _action);
        List<TSsbpOffer> allData;
        if(TextUtils.isEmpty(_action))
            allData = SsbpOfferDbHelper.getInstance(mContext).getAll();
        else
            allData = SsbpOfferDbHelper.getInstance(mContext).getActions(_action);
        // Each status that can be evaluated is written back to the database, even when it equals
        // the stored value. The returned list carries the refreshed statuses.
        if(allData != null) {
            for(TSsbpOffer item : allData) {
                if(item.status != 1) {
                    int status = checkOfferStatus(item);
                    if(status != -1) {
                        item.status = status;
                        SsbpOfferDbHelper.getInstance(mContext).update(item);
                    }
                }
            }
        }

        return allData;
    }

    public List<TSsbpOffer> getInnerBeaconOffers(final String beaconId)
    {
        LogUtil.w(TAG, "getInnerBeaconOffers - beaconId" + beaconId);
        // Same refresh-and-write-back pass as getInnerOffers, limited to rows with this beaconId.
        List<TSsbpOffer> allData = SsbpOfferDbHelper.getInstance(mContext).getBeacons(beaconId);

        if(allData != null) {
            for(TSsbpOffer item : allData) {
                if(item.status != 1) {
                    int status = checkOfferStatus(item);
                    if(status != -1) {
                        item.status = status;
                        SsbpOfferDbHelper.getInstance(mContext).update(item);
                    }
                }
            }
        }
        return allData;
    }

    public List<TSsbpOffer> getInnerBeaconOffers(final String _uuid, final String _major, final String _minor)
    {
        LogUtil.w(TAG, "getInnerBeaconOffers - uuid" + _uuid + " - major=" + _major + " - minor=" + _minor);
        // Matches rows by beacon identity (uuid, major, minor) rather than by beaconId, then
        // refreshes statuses the same way.
        List<TSsbpOffer> allData = SsbpOfferDbHelper.getInstance(mContext).getBeacons(_uuid, _major, _minor);

        if(allData != null) {
            for(TSsbpOffer item : allData) {
                if(item.status != 1) {
                    int status = checkOfferStatus(item);
                    if(status != -1) {
                        item.status = status;

                        SsbpOfferDbHelper.getInstance(mContext).update(item);
                    }
                }
            }
        }
        return allData;
    }

    public List<TSsbpOffer> getInnerGeofenceOffers(final String geofenceId)
    {
        LogUtil.w(TAG, "getInnerGeofenceffers - geofenceId" + geofenceId);
        // Matches rows by geofenceId, then refreshes statuses the same way.
        List<TSsbpOffer> allData = SsbpOfferDbHelper.getInstance(mContext).getGeofences(geofenceId);

        if(allData != null) {
            for(TSsbpOffer item : allData) {
                if(item.status != 1) {
                    int status = checkOfferStatus(item);
                    if(status != -1) {
                        item.status = status;
                        SsbpOfferDbHelper.getInstance(mContext).update(item);
                    }
                }
            }
        }
        return allData;
    }

    public TSsbpOffer getInnerOffer(final String _offerID){
        // Returns null when no row has this ID. Otherwise the single row gets the same status
        // refresh before it is returned.
        TSsbpOffer item = SsbpOfferDbHelper.getInstance(mContext).findByOfferID(_offerID);
        if (item != null) {
            if(item.status != 1) {
                int status = checkOfferStatus(item);
                if(status != -1) {
                    item.status = status;
                    SsbpOfferDbHelper.getInstance(mContext).update(item);
                }
            }
        }
        return item;
    }

    // 2: not started yet, 3: already ended, 0: within period, -1: dates could not be evaluated
    private int checkOfferStatus(TSsbpOffer item) {
        // Stays -1 when either date is null, because getTime then throws inside the try and the
        // exception is only logged.
        int resultStatus = -1;

        Date NowDate = new Date();
        Date StartDate = SSBPUtility.makeUTCDateTimeFromString(item.offerStartAt);
        Date EndDate = SSBPUtility.makeUTCDateTimeFromString(item.offerEndAt);

        try {
            boolean isBefore = false;
            boolean isEnd = false;

            // A start exactly equal to now counts as started, and an end exactly equal to now
            // counts as not yet ended.
            if (StartDate.getTime() > NowDate.getTime()) {
                isBefore = true;
            } else {
                isBefore = false;
            }

            if (EndDate.getTime() < NowDate.getTime()) {
                isEnd = true;
            } else {
                isEnd = false;
            }

            // "Not started" is checked first. For example, a start of tomorrow and an end of
            // yesterday yields 2, not 3.
            if (isBefore)
                resultStatus = 2;
            else
                if (isEnd)
                    resultStatus = 3;
                else
                    resultStatus = 0;
        } catch (Exception exp) {
            LogUtil.i(TAG, "", exp);
        }

        return resultStatus;
    }

    public boolean useOffer(final String _offerID){
        LogUtil.w(TAG, "useOffer - offerId" + _offerID);
        // Returns the helper's result unchanged. What marking an offer as used does to its row is
        // decided inside SsbpOfferDbHelper.
        boolean isUse = SsbpOfferDbHelper.getInstance(mContext).use(_offerID);
        return isUse;
    }

    ///////////     ==========================================================================

    public boolean removeOffer(String offerId) {
        // Deletes by offer ID and returns the helper's success flag.
        return SsbpOfferDbHelper.getInstance(mContext).remove(offerId);
    }

    /**
     * 清空本地的 Offer
     */
    public void clearAllOffer(){
        // Drops the helper's whole database rather than deleting rows one by one.
        SsbpOfferDbHelper.getInstance(mContext).dropDatabase(mContext);
    }

    ///////////     ==========================================================================
    ///////////     ==========================================================================
    ///////////     --------------------------------------------------------------------------

    private int strToInt(String text) {
        // Null or "" gives 0. Any other non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        if (null == text || "".equals(text)) {
            return 0;
        }
        return Integer.parseInt(text);
    }

    /**
     * Reads until read returns -1 and collects all bytes in memory. inStream itself is left open
     * for the caller to close, and read errors propagate as the declared Exception.
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception{
        int len = 0;
        byte buffer[] = new byte[1024];
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Only the len bytes actually read go out. A short read of 300 bytes writes buffer[0..299]
        // and ignores stale data in the rest of the buffer.
        while( (len = inStream.read(buffer)) != -1 ){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        return outStream.toByteArray();
    }
}
