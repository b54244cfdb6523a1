/*
 * Holds one offer row as plain public fields and turns its two JSON text columns into values on
 * demand. offerTexts and offerLinks hold JSON object strings. getOfferTexts and getOfferLinks
 * parse them again on every call, and getOfferType, getOfferTitle and getOfferUrl read the keys
 * "type", "title" and "url" from those parsed objects. None of these methods throws on bad input:
 * parsing falls back to an empty object and a missing key or failed lookup gives null.
 */
package com.lanvitia.ssbp.core.db;

import org.json.JSONException;
import org.json.JSONObject;

public class TSsbpOffer {
    // DB column
    Integer _id = -1;

    public String offerId = "";
    public String offerName = "";
    public String offerAction = "";
    /**
     * Both JSON columns start as null, which the getters below treat the same as an empty object.
     */
    public String offerTexts = null;
    public String offerLinks = null;
    public byte[] offerCache = null;
    public String offerStartAt = "";
    public String offerEndAt = "";
    public String beaconId = "";
    public String geofenceId = "";
    public String uuid = "";
    public String major = "";
    public String minor = "";
    public Integer status = 0;
    public String acquired = "";
    public String used = "";
    public String created = "";
    public String updated = "";

    /**
     * Builds a new object from the string on each call, so changes to the returned object are not
     * written back to offerTexts. If parsing fails, the assignment never happens and the empty
     * object made first is returned.
     */
    public JSONObject getOfferTexts(){
        JSONObject data = new JSONObject();
        if(offerTexts == null){
            return data;
        }
        try{
            data = new JSONObject(offerTexts);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return data;
    }
    public JSONObject getOfferLinks(){
        JSONObject data = new JSONObject();
        if(offerLinks == null){
            return data;
        }
        try{
            data = new JSONObject(offerLinks);
        }catch(JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
    public String getOfferType(){
        String data = null;
        try {
            JSONObject offerTexts = getOfferTexts();
            if (offerTexts == null) {
                return data;
            }
            if (offerTexts.has("type") == true) {
                data = offerTexts.getString("type");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    public String getOfferTitle(){
        String data = null;
        try {
            JSONObject offerTexts = getOfferTexts();
            if (offerTexts == null) {
                return data;
            }
            if (offerTexts.has("title") == true) {
                data = offerTexts.getString("title");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }
    public String getOfferUrl(){
        String data = null;
        try {
            JSONObject offerLinks = getOfferLinks();
            if (offerLinks == null) {
                return data;
            }
            if (offerLinks.has("url") == true) {
                data = offerLinks.getString("url");
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
