/*
 * Callback that receives a whole list of offer models in one call.
 */
package com.lanvitia.ssbp.core.listener;

import com.lanvitia.ssbp.core.model.SSBPOffer;

import java.util.List;

public interface OffersListener {

    // オファーを受け取った
    public void onOffers(List<SSBPOffer> offers);
}
