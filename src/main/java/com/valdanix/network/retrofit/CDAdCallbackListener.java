/*
 * Lets a caller receive either outcome of a request, together with its own data object and a
 * request code that tells calls apart.
 */
package com.valdanix.network.retrofit;

import retrofit2.Call;
import retrofit2.Response;

public interface CDAdCallbackListener {
    /** 네트워크 통신 성공시 */
    void onNetworkRequestSuccess(Call call, Response response, Object data, int requestCode);

    /** 네트워크 통신 실패시 */
    void onNetworkRequestFailure(Call call, Throwable throwable, Object data, int requestCode);


}
