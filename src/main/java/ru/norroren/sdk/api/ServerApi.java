/*
 * Retrofit interface declaring the server calls. Each method POSTs its request object as the JSON
 * body to a fixed /rest/v2 path and returns an RxJava Observable of the matching response class.
 * The interface sets no host, so its paths resolve against the endpoint of the RestAdapter that
 * creates it. Method names differ from their paths in places; checkRequest, for example, posts to
 * sendcheck.
 */
package ru.norroren.sdk.api;

import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

public interface ServerApi {

    /**
     * Each method repeats the same Content-Type header. Every path ends with a slash, and that
     * slash is part of the requested URL, so keep it when editing or adding endpoints.
     */
    @Headers("Content-Type: application/json")
    @POST("/rest/v2/payment/create/")
    Observable<CreateSessionResponse> createSession(@Body CreateSessionRequest requestBody);

    @Headers("Content-Type: application/json")
    @POST("/rest/v2/module/settings/")
    Observable<ModuleSettingsResponse> moduleSettingsRequest(@Body ModuleSettingsRequest requestBody);

    @Headers("Content-Type: application/json")
    @POST("/rest/v2/payment/")
    Observable<PaymentResponse> paymentRequest(@Body PaymentRequest requestBody);

    @Headers("Content-Type: application/json")
    @POST("/rest/v2/payment/commission/")
    Observable<GetCommissionResponse> getCommission(@Body GetCommissionRequest requestBody);

    @Headers("Content-Type: application/json")
    @POST("/rest/v2/sendcheck/")
    Observable<SendCheckResponse> checkRequest(@Body SendCheckRequest requestBody);

    @Headers("Content-Type: application/json")
    @POST("/rest/v2/getcards/")
    Observable<GetCardsResponse> getCards(@Body GetCardsRequest requestBody);

    @Headers("Content-Type: application/json")
    @POST("/rest/v2/getbininfo/")
    Observable<GetBinInfoResponse> getBinInfo(@Body GetBinInfoRequest requestBody);
}
