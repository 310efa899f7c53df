/*
 * Lazily builds the shared Retrofit client for MyApplication.searchSolrApiAddr through
 * SMAPI.build.
 */
package com.rennemex.sm3_mobile.api;

import com.rennemex.sm3_mobile.MyApplication;

import retrofit2.Retrofit;

public class SolrAPI {
    private static Retrofit solrRetrofit;

    public static synchronized Retrofit getSolrRetrofitInstance() {
        if (solrRetrofit == null) solrRetrofit = SMAPI.build(MyApplication.searchSolrApiAddr);
        return solrRetrofit;
    }

    /**
     * Returns that same client; it is not synchronized itself but takes the lock inside
     * getSolrRetrofitInstance.
     */
    public static Retrofit getRxJavaRetrofitInstance() {
        return getSolrRetrofitInstance();
    }
}
