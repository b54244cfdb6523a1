package com.valdanix.network.response;

import com.lanvitia.ssbp.core.model.SSBPOffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of getBeaconOffers: {offers: [...]}, the same offers as the SSBP server's.
 */
public class GetBeaconOffers extends SSBBaseResponse {
    private List<SSBPOffer> offers;

    /** Never null. */
    public List<SSBPOffer> getOffers() {
        if (offers == null) offers = new ArrayList<>();
        return offers;
    }
}
