/*
 * Declares the search calls under the nsearch path, each a form POST whose map entries become
 * URL-encoded fields.
 */
package com.rennemex.sm3_mobile.api;

import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SolrInterface {
    @FormUrlEncoded @POST("nsearch/paperListUTF8")
    Call<ResponseBody> paperList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("nsearch/onlineListUTF8")
    Call<ResponseBody> searchOnline(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("nsearch/paperFirst")
    Call<ResponseBody> searchPaperFirst(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("nsearch/onlineView")
    Call<ResponseBody> onlineView(@FieldMap Map<String, Object> params);

    /**
     * Sends the same path and form as onlineView, so the two make the same request for the same
     * map.
     */
    @FormUrlEncoded @POST("nsearch/onlineView")
    Call<ResponseBody> getOnlineView(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("nsearch/totalSearch")
    Call<ResponseBody> totalSearch(@FieldMap Map<String, Object> params);

    /**
     * Unlike the others, it takes only string values and returns an Observable of the whole
     * Response, so a non-2xx status arrives as an item.
     */
    @FormUrlEncoded @POST("nsearch/multiSearch")
    Observable<Response<ResponseBody>> searchCallMultiSearch(@FieldMap Map<String, String> params);
}
