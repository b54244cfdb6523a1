package com.valdanix.network.response;

/**
 * Parent of the ad-request responses; it holds nothing of its own.
 */
public class BaseResponse {
}
