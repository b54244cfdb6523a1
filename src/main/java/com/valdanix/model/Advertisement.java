/*
 * Holds one ad as plain fields that tolerate missing values. The string getters turn null into "".
 * The two list getters create and keep an empty list on their first call, so later calls hand back
 * that same list.
 */
package com.valdanix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad of the beacon server. adId, adName, adAction, adTexts and adLinks come from the JSON; the
 * caller fills title, body, lp, html, size and image from the texts and links. Getters never
 * return null.
 */
public class Advertisement {
    private String adId;
    private String adName;
    private String adAction;
    /**
     * These five fields have no setter here. A value absent from the answer stays null, and the
     * matching getter covers for it.
     */
    private List<KeyValue> adTexts;
    private List<KeyValue> adLinks;

    /**
     * These are written only through the setters below. A setter may store null, and the matching
     * getter then reads it back as "".
     */
    private String title;
    private String body;
    private String lp;
    private String html;
    private String size;
    private String image;

    public String getAdId() {
        return adId == null ? "" : adId;
    }

    public String getAdName() {
        return adName == null ? "" : adName;
    }

    public String getAdAction() {
        return adAction == null ? "" : adAction;
    }

    public List<KeyValue> getAdTexts() {
        // The new list is stored in the field, so entries a caller adds to the returned list stay
        // with the ad.
        if (adTexts == null) adTexts = new ArrayList<>();
        return adTexts;
    }

    public List<KeyValue> getAdLinks() {
        if (adLinks == null) adLinks = new ArrayList<>();
        return adLinks;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body == null ? "" : body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLp() {
        return lp == null ? "" : lp;
    }

    public void setLp(String lp) {
        this.lp = lp;
    }

    public String getHtml() {
        return html == null ? "" : html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getSize() {
        return size == null ? "" : size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getImage() {
        return image == null ? "" : image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
