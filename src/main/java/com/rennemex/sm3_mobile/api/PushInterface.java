/*
 * Declares two Retrofit form-POST calls; each map entry becomes one URL-encoded field, and the
 * answer comes back as the raw response body.
 */
package com.rennemex.sm3_mobile.api;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PushInterface {
    @FormUrlEncoded @POST("deviceRegister.php")
    Call<ResponseBody> deviceRegister(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("devicePush.php")
    Call<ResponseBody> devicePush(@FieldMap Map<String, Object> params);
}
