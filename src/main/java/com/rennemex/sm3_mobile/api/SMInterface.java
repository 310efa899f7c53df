/*
 * Declares the calls the app makes to its several servers through the SMAPI clients. The grouping
 * comments name the client each block belongs to, and each path resolves against that client's
 * base URL. Most calls return Call<ResponseBody>; the Multi variants return an Observable of the
 * whole Response.
 */
package com.rennemex.sm3_mobile.api;

import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface SMInterface {
    // getSMRetrofitInstance
    @FormUrlEncoded @POST("auth.php")
    Call<ResponseBody> getAuth(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("logout.php")
    Call<ResponseBody> logout(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("log.php")
    Call<ResponseBody> log(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("notice_m.php")
    Call<ResponseBody> notice(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("scrap_folder_list.php")
    Call<ResponseBody> scrapFolderList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("scrap_folder_edit.php")
    Call<ResponseBody> getScrapFolderEdit(@FieldMap Map<String, Object> params);

    /**
     * A path without a leading slash is appended to the base URL's path, so this one lands in the
     * api folder below the base; a leading slash would replace the base path instead.
     */
    @FormUrlEncoded @POST("api/scrap_list.php")
    Call<ResponseBody> scrapArticleList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("scrap_list_sm5m.php")
    Call<ResponseBody> scrapSM5ArticleList(@FieldMap Map<String, Object> params);

    /**
     * Each element of codes becomes one more code[] query parameter, so two codes make two
     * parameters of that name, and an empty list adds none.
     */
    @GET("media_list.php")
    Call<ResponseBody> getMediaList(@Query("code[]") List<String> codes);

    /**
     * Same path and name as the GET above, but the parameters travel in a form body; Java picks
     * the overload by the argument's type.
     */
    @FormUrlEncoded @POST("media_list.php")
    Call<ResponseBody> getMediaList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("article_main.php")
    Call<ResponseBody> articleMain(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("page_list.php")
    Call<ResponseBody> getPageList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("article_space_data.php")
    Call<ResponseBody> getArticleSpaceData(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("search_highlighter.php")
    Call<ResponseBody> searchHighlighter(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("scrap_edit_sm3m.php")
    Call<ResponseBody> scrapEditsm3m(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("scrap_delete.php")
    Call<ResponseBody> delScrap(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("scrap_edit_sm5m.php")
    Call<ResponseBody> scrapEditsm5m(@FieldMap Map<String, Object> params);

    /**
     * Posts to the same path as scrapEditsm3m but yields the whole Response, so a non-2xx status
     * arrives as an item carrying its code rather than as an error.
     */
    @FormUrlEncoded @POST("scrap_edit_sm3m.php")
    Observable<Response<ResponseBody>> scrapMultiEditsm3m(@FieldMap Map<String, Object> params);

    /**
     * Observable twin of delScrap, with the same Response wrapping.
     */
    @FormUrlEncoded @POST("scrap_delete.php")
    Observable<Response<ResponseBody>> delMultiScrap(@FieldMap Map<String, Object> params);

    // getSM3RetrofitInstance
    @FormUrlEncoded @POST("checkOn.php")
    Call<String> getCheckOn(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("paper_service_online.php")
    Call<ResponseBody> paperServiceOnline(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("paper_online.php")
    Call<ResponseBody> paperOnline(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("keyword/keywordRead.php")
    Call<ResponseBody> getkeywordRead(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("ocr_media.php")
    Call<ResponseBody> ocrMedia(@FieldMap Map<String, Object> params);

    // getSM5RetrofitInstance
    @FormUrlEncoded @POST("newAPI/listFolder.listShare")
    Call<ResponseBody> listFolder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("mobile_scrap_api.php")
    Call<ResponseBody> mobileScrapApi(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("Lable/settingLoad.php")
    Call<ResponseBody> settingLoad(@FieldMap Map<String, Object> params);

    // getSMPRetrofitInstance
    @FormUrlEncoded @POST("insScrapArticle")
    Call<ResponseBody> insScrapArticle(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("delScrapArticle")
    Call<ResponseBody> delScrapArticle(@FieldMap Map<String, Object> params);

    /**
     * Observable twins of insScrapArticle and delScrapArticle, wrapping the Response as
     * scrapMultiEditsm3m does.
     */
    @FormUrlEncoded @POST("insScrapArticle")
    Observable<Response<ResponseBody>> insMultiScrapArticle(@FieldMap Map<String, Object> params);

    @FormUrlEncoded @POST("delScrapArticle")
    Observable<Response<ResponseBody>> delMultiScrapArticle(@FieldMap Map<String, Object> params);

    // getMobileWebRetrofitInstance
    @FormUrlEncoded @POST("fe_rework_check.php")
    Call<ResponseBody> feReworkCheck(@FieldMap Map<String, Object> params);
}
