/*
 * Lazily builds, once per process, the shared Retrofit client for the push server address through
 * SMAPI.build.
 */
package com.rennemex.sm3_mobile.api;

import com.rennemex.sm3_mobile.MyApplication;

import retrofit2.Retrofit;

public class PushAPI {
    private static Retrofit pushRetrofit;

    public static synchronized Retrofit getPushInstance() {
        if (pushRetrofit == null) pushRetrofit = SMAPI.build(MyApplication.getPushServerAddr());
        return pushRetrofit;
    }
}
