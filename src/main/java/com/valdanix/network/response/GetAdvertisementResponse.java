/*
 * Carries the ads list of one answer, plus the result code and message inherited from
 * SSBBaseResponse.
 */
package com.valdanix.network.response;

import com.valdanix.model.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of getAdvertisement: {ads: [...]}.
 */
public class GetAdvertisementResponse extends SSBBaseResponse {
    private List<Advertisement> ads;

    /** Never null. */
    public List<Advertisement> getAds() {
        if (ads == null) ads = new ArrayList<>();
        return ads;
    }
}
