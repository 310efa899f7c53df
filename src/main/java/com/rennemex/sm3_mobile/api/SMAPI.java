/*
 * Builds and caches one Retrofit client per server address taken from MyApplication. Each
 * synchronized getter builds its client on its first call and returns that same client afterwards,
 * so a later change of the address never reaches a client already built.
 */
package com.rennemex.sm3_mobile.api;

import android.os.Handler;
import android.os.Looper;

import com.rennemex.sm3_mobile.MyApplication;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SMAPI {
    private static Retrofit smRetrofit, sm3Retrofit, sm5Retrofit, smpRetrofit, mobileWebRetrofit;

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so one is added when
     * missing: "x/api" becomes "x/api/", while "x/api/" is kept as it is.
     */
    static String base(String addr) {
        return addr.endsWith("/") ? addr : addr + "/";
    }

    /**
     * Observables from this client run the request on whichever thread subscribes, since create()
     * sets no scheduler; the callback executor applies only to Calls that are enqueued.
     */
    static Retrofit build(String addr) {
        return new Retrofit.Builder()
                .baseUrl(base(addr))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))   // callbacks on the main thread
                .build();
    }

    public static synchronized Retrofit getSMRetrofitInstance() {
        if (smRetrofit == null) smRetrofit = build(MyApplication.getServerAddr());
        return smRetrofit;
    }

    public static synchronized Retrofit getSM3RetrofitInstance() {
        if (sm3Retrofit == null) sm3Retrofit = build(MyApplication.sm3ServerAddr);
        return sm3Retrofit;
    }

    public static synchronized Retrofit getSM5RetrofitInstance() {
        if (sm5Retrofit == null) sm5Retrofit = build(MyApplication.sm5ServerAddr);
        return sm5Retrofit;
    }

    public static synchronized Retrofit getSMPRetrofitInstance() {
        if (smpRetrofit == null) smpRetrofit = build(MyApplication.smpServerAddr);
        return smpRetrofit;
    }

    public static synchronized Retrofit getMobileWebRetrofitInstance() {
        if (mobileWebRetrofit == null) mobileWebRetrofit = build(MyApplication.mobileWebServerAddr);
        return mobileWebRetrofit;
    }
}
