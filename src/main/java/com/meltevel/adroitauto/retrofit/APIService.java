/*
 * Declares the Retrofit endpoints the app calls; each method takes its full target through @Url
 * rather than a fixed path, and all but the JSON post send the given token as the User-Agent
 * header. Form posts, multipart uploads and a raw download return a Call to be run later, while
 * uploadImages returns an RxJava Observable typed as ImageResponse.
 */
package com.meltevel.adroitauto.retrofit;

import com.meltevel.adroitauto.model.ImageResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface APIService {
    /**
     * Each map entry becomes one form-encoded field of the request body.
     */
    @FormUrlEncoded
    @POST
    Call<String> getApiResult(@Header("User-Agent") String token,
                              @Url String url,
                              @FieldMap Map<String, String> params);


    /**
     * Returns the raw body unparsed, so the caller can read the image bytes itself.
     */
    @GET
    Call<ResponseBody> downloadImage(@Header("User-Agent") String token,
                                     @Url String url);

    @Multipart
    @POST
    Call<String> uploadImage(@Header("User-Agent") String token,
                             @Url String url,
                             @Part MultipartBody.Part imgBody,
                             @PartMap Map<String, String> params);

    @Multipart
    @POST
    Call<String> uploadProfileImage(@Header("User-Agent") String token,
                                    @Url String url,
                                    @Part MultipartBody.Part imgBody,
                                    @PartMap Map<String, String> params);

    /**
     * The RequestBody map carries binary or file parts and the string map carries plain text
     * parts, each under its own key.
     */
    @Multipart
    @POST
    Call<String> postFile(@Header("User-Agent") String token,
                          @Url String url,
                          @PartMap Map<String, RequestBody> params,
                          @PartMap Map<String, String> others_params);

    /**
     * Every part in the list is sent, so several files go in one request.
     */
    @Multipart
    @POST
    Call<String> uploadFile(@Header("User-Agent") String token,
                            @Url String url,
                            @Part List<MultipartBody.Part> file,
                            @PartMap Map<String, String> params);

    /**
     * Overload without the token header; the string is posted as is with a JSON content type.
     */
    @Headers({"Content-Type: application/json"})
    @POST
    Call<String> getApiResult(@Url String url,
                              @Body String params);

    @Multipart
    @POST
    Observable<ImageResponse> uploadImages(@Header("User-Agent") String token,
                                           @Url String url,
                                           @Part MultipartBody.Part imgBody,
                                           @PartMap Map<String, String> params);
}
