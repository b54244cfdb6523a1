/*
 * Adds nothing to BaseResponse; its only member is an empty no-argument constructor.
 */
package com.valdanix.network.response;

public class AdRequestResponse extends BaseResponse {

    public AdRequestResponse() {
    }

}
