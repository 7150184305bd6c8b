/*
 * Declares the Retrofit endpoints of the Kanisa backend. Each method maps to an HTTP verb and a
 * path relative to the client's base URL. Path and Query parameters are filled into the URL, and
 * Body parameters are serialized by the client's converter. The return type picks the calling
 * style: Single, Observable and Completable send the request when subscribed, while a Call must be
 * executed or enqueued by the caller. A Response wrapper exposes the status and a possibly null
 * body instead of erroring on non-2xx codes.
 */
package com.ralderio.fieldsense.repository.service

import com.ralderio.fieldsense.model.allocation.AllocationTable
import com.ralderio.fieldsense.model.allocation.NdviObject
import com.ralderio.fieldsense.model.allocation.VrmObject
import com.ralderio.fieldsense.model.realm.ImageBundle
import com.ralderio.fieldsense.model.whatsnew.News
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.util.HashMap
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit creates the implementation of this interface at runtime from the annotations below, so
 * no method has a body.
 */
interface KanisaService {

    /* Farms */
    @GET("users/{userId}/farms")
    fun getFarmsForUser(@Path("userId") userId: Int): Single<List<FarmTO>>

    /**
     * The farm id goes into the path and no request body is sent; the result is a farm-scoped
     * authentication response.
     */
    @POST("farms/{id}/authenticate")
    fun authenticateFarm(@Path("id") farmId: Int): Single<FarmsAuthenticateResponseBody>

    @GET("farms/{farmId}/features")
    fun getFarmFeatures(@Path("farmId") farmId: Int): Single<FarmFeaturesTO>

    @GET("farms/{farmId}/seasons")
    fun getSeasons(@Path("farmId") farmId: Int): Single<SeasonsResponse>

    @GET("farms/{farmId}/settings")
    fun getFarmSettings(@Path("farmId") farmId: Int): Single<FarmSettingsTO>

    @PUT("farms/{farmId}/settings")
    fun putFarmSettings(@Path("farmId") farmId: Int, @Body body: HashMap<String, HashMap<String, String>>): Completable

    /* AUTHENTICATION */

    @POST("users/authenticate")
    fun authenticateUser(@Body body: UsersAuthenticateRequestBody): Single<UsersAuthenticateResponseBody>

    @POST("users/{userId}/impersonate")
    fun impersonateUser(@Path("userId") userId: Int): Single<UsersAuthenticateResponseBody>

    /**
     * Wrapped in Response so the refresh closure can see a null body on error statuses instead of
     * receiving an HttpException; that closure calls it through the unauthorized client.
     */
    @POST("tokens/refresh")
    fun refreshAccessToken(@Body body: RefreshAccessTokenRequestBody): Single<Response<RefreshAccessTokenResponseBody>>

    /* Fields */
    @GET("fvm/fields")
    fun getFieldsByCVR(@Query("cvr") cvr: String): Single<FieldFeaturesTO>

    /**
     * Completable endpoints ignore any response body and only signal whether the request
     * succeeded.
     */
    @POST("fields")
    fun createFields(@Body body: HashMap<String, Any>): Completable

    /**
     * Returns a Call rather than an Rx type, so nothing is sent until the caller executes or
     * enqueues it; dates and satellite are passed as plain query strings.
     */
    @GET("fields/{fieldId}/ndvi")
    @Headers("Accept: application/json")
    fun getNdviObject(
        @Path("fieldId") fieldId: Long,
        @Query("dates") dates: String,
        @Query("satellite") satellite: String
    ): Call<HashMap<String, List<NdviObject>>>

    /**
     * The new name is sent as the raw request body; how a String is written depends on the
     * converter.
     */
    @PUT("fields/{fieldId}/name")
    fun updateFieldName(@Path("fieldId") fieldId: Long, @Body body: String): Completable

    @PUT("fields/{fieldId}/device-id")
    fun updateFieldDevice(@Path("fieldId") fieldId: Long, @Body body: HashMap<String, Any?>): Completable

    @POST("fields/connect-to-device")
    fun connectFields(@Body body: HashMap<String, Any>): Completable

    @POST("fields/update-seasons")
    fun updateFieldSeasons(@Body body: HashMap<String, Any>): Completable

    /**
     * Both ids go into the path; the body map may hold null values, and the converter decides how
     * they are written.
     */
    @PUT("fields/{fieldId}/seasons/{seasonId}")
    fun updateFieldSeason(
        @Path("fieldId") fieldId: Long,
        @Path("seasonId") seasonId: Long,
        @Body body: HashMap<String, Any?>
    ): Completable

    @GET("fields/{fieldId}/analysis/overview")
    fun getFieldAnalysisOverview(
        @Path("fieldId") fieldId: Long,
        @Query("seasonId") seasonId: Long,
        @Query("timeZone") timezone: String
    ): Observable<FieldAnalysisTO>

    @GET("fields/{fieldId}/analysis/pests/{pest}")
    fun getFieldPestAnalysis(
        @Path("fieldId") fieldId: Long,
        @Path("pest") pest: String,
        @Query("seasonId") seasonId: Long,
        @Query("timeZone") timezone: String
    ): Observable<FieldPestAnalysisTO>

    @GET("fields/{fieldId}/analysis/septoria")
    fun getFieldSeptoriaAnalysis(
        @Path("fieldId") fieldId: Long,
        @Query("seasonId") seasonId: Long,
        @Query("timeZone") timezone: String
    ): Observable<FieldFungusAnalysisTO>

    @GET("fields/{fieldId}/analysis/seeding")
    fun getFieldSeedingAnalysis(
        @Path("fieldId") fieldId: Long,
        @Query("seasonId") seasonId: Long,
        @Query("timeZone") timezone: String
    ): Observable<FieldSeedingAnalysisTO>

    /**
     * farmId is typed Number, so its toString() form fills the path.
     */
    @GET("farms/{farmId}/analysis")
    fun getFarmAnalysis(
        @Path("farmId") farmId: Number,
        @Query("seasonId") seasonId: Long,
        @Query("timeZone") timezone: String
    ): Observable<FarmAnalysisTO>

    /**
     * Read and written at the same path; the fetched result is turned into an AnalysisOverride by
     * the septoria override closure.
     */
    @GET("fields/{fieldId}/analysis/overrides")
    fun getSeptoriaAnalysisOverride(
        @Path("fieldId") fieldId: Long,
        @Query("seasonId") seasonId: Long
    ): Observable<AnalysisOverrideTO>

    @PUT("fields/{fieldId}/analysis/overrides")
    fun updateSeptoriaAnalysisOverride(
        @Path("fieldId") fieldId: Long,
        @Query("seasonId") seasonId: Long,
        @Body body: HashMap<String, Any>
    ): Completable


    /**
     * Per-field notes come back as a bare list, while getAllNotes wraps them in NotesTO, so each
     * shape has its own mapping closure.
     */
    @GET("notes")
    fun getNotesRx(@Query("fieldId") fieldId: Int): Observable<List<NoteTo>>

    @GET("farms/{farmId}/notes")
    fun getAllNotes(@Path("farmId") farmId: Int): Single<NotesTO>

    @POST("notes")
    fun postNoteRx(@Body note: NoteTo): Observable<NoteTo>

    @PUT("notes")
    fun putNoteRx(@Body note: NoteTo): Observable<ResponseBody>

    @DELETE("notes/{noteId}")
    fun deleteNote(@Path("noteId") noteId: Long): Observable<ResponseBody>

    /**
     * The fields arrive as lists under map keys; KanisaMapper.toFields converts such FieldTo lists
     * into Field models.
     */
    @GET("seasons/{seasonId}/fields")
    fun getSeasonsFieldsRx(@Path("seasonId") seasonId: Long): Observable<HashMap<String, List<FieldTo>>>

    /**
     * Both ids are query parameters; the TreatmentsTO result is mapped to Treatment models by the
     * treatments closure.
     */
    @GET("treatments")
    fun getTreatments(@Query("fieldId") fieldId: Long, @Query("seasonId") seasonId: Long): Observable<TreatmentsTO>

    @POST("treatments")
    fun createTreatment(@Body body: HashMap<String, Any>): Observable<ResponseBody>

    @PUT("treatments/{treatmentId}")
    fun updateTreatment(@Path("treatmentId") treatmentId: Long, @Body body: HashMap<String, Any>): Completable

    @DELETE("treatments/{treatmentId}")
    fun deleteTreatment(@Path("treatmentId") treatmentId: Long): Completable

    /* IMAGES */
    @GET("farms/{farmId}/images/dates")
    fun getImageDates(@Path("farmId") farmId: Int): Single<List<String>>

    /**
     * The date is sent as a plain query string; the result maps integer keys to image bundles.
     */
    @GET("farms/{farmId}/images")
    fun getImagesForDateRx(
        @Path("farmId") farmId: Int,
        @Query("date") simpleDate: String
    ): Single<Map<Int, ImageBundle>>

    /**
     * Takes a prebuilt okhttp RequestBody, which is sent as is without the converter; Call<Void>
     * means no response body is read.
     */
    @POST("passwords/reset")
    fun resetPassword(@Body body: RequestBody): Call<Void>

    /**
     * The Headers annotation adds a fixed app version header to every request made through this
     * method.
     */
    @GET("news")
    @Headers("X-FS-AppVersion: 4.3.14")
    fun fetchWhatsNew(
        @Query("language") language: String,
        @Query("platform") platform: String
    ): Single<HashMap<String, List<News>>>

    /**
     * skip and limit page through the allocation tables, and the response wraps the list under a
     * map key.
     */
    @GET("farms/{farmId}/vrm")
    @Headers("Accept: application/json")
    fun getAllocationTables(
        @Path("farmId") farmId: Long,
        @Query("skip") skip: Int,
        @Query("limit") limit: Int
    ): Single<HashMap<String, List<AllocationTable>>>

    /**
     * Like getNdviObject, it returns a Call, so the caller must execute or enqueue it itself.
     */
    @GET("vrm/{vrmId}")
    @Headers("Accept: application/json")
    fun getVrmObject(@Path("vrmId") vrmId: Long): Call<VrmObject>

    /**
     * The response body is read as a single String value.
     */
    @GET("version/android-app")
    fun getAppVersion(): Single<String>

    /**
     * Settings come back as an untyped map, which the user settings consumer discards.
     */
    @GET("users/{userId}/settings")
    fun getUserSettings(@Path("userId") userId: Int): Single<Map<String, Any>>

    /**
     * Updates use the typed PutUserSettingsTO body, unlike the untyped map returned by the read.
     */
    @PUT("users/{userId}/settings")
    fun putUserSettings(@Path("userId") userId: Int, @Body body: PutUserSettingsTO): Completable

}
