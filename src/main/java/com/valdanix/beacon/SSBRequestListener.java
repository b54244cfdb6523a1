/*
 * Callback contract for SSBCommunicator: each sent request ends in onSuccess with the parsed body
 * or onFailure with a message that may be null, tagged with the caller's apiType.
 */
package com.valdanix.beacon;

import com.valdanix.network.response.SSBBaseResponse;

public interface SSBRequestListener {

    enum SSBApiType {
        Authentication(1),
        FetchLocales(2),
        FetchUuids(3),
        FetchBeaconOffers(4),
        FetchAdvertisements(5),
        UpdateDeviceInfo(6);

        private int value;

        SSBApiType(int value) {
            this.value = value;
        }
    }

    void onSuccess(SSBApiType apiType, SSBBaseResponse ssbBaseResponse);

    void onFailure(SSBApiType apiType, String errorMsg);
}
