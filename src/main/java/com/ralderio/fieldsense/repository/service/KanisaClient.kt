/*
 * Wraps the application's remote service in RxJava Completable, Single and Observable calls for
 * login, farm selection, seasons, fields, notes, images, analyses and treatments. Most methods
 * first read the stored userId or farmId from Preferences.auth() and return an
 * IllegalStateException error at once when it is -1; otherwise they forward to the service and
 * attach a callback object through doOnSuccess, map or onErrorReturn. The login and farm-change
 * flows chain steps with andThen and Completable.defer, so each step is built only after the one
 * before it has completed. Many read streams subscribe on the io scheduler and deliver on the
 * Android main thread, while refreshTokenBlocking blocks its caller instead.
 */
package com.ralderio.fieldsense.repository.service

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.ralderio.fieldsense.BuildConfig
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.AnalysisOverride
import com.ralderio.fieldsense.model.analysis.FarmAnalysis
import com.ralderio.fieldsense.model.analysis.FieldAnalysis
import com.ralderio.fieldsense.model.analysis.FieldPestAnalysis
import com.ralderio.fieldsense.model.analysis.FieldSeedingAnalysis
import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.analysis.Treatment
import com.ralderio.fieldsense.model.enums.CropType
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.ImageBundle
import com.ralderio.fieldsense.model.realm.Note
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.utils.FarmUtils
import com.ralderio.fieldsense.utils.VersionUtils
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.joda.time.DateTime
import retrofit2.Response
import timber.log.Timber
import java.io.IOException
import java.util.Date

class KanisaClient {

    //----------------------------------------------------AUTH----------------------------------------------------//

    private val kanisa = FieldSenseApplication.instance.kanisaService


    private fun refreshTokenCompletable(): Completable {
        // The closure receives this client, and nothing runs until the Completable is subscribed.
        // It is the first step of doAutomaticLogin.
        return Completable.create(KanisaClientRefreshTokenCompletableClosure(this))
    }

    /**
     * Returns an HTTP-style status instead of throwing for the common failures. A blank token, a
     * missing body, an IOException or a NullPointerException all give 401. On success the new
     * access token is stored and the real response code is returned. blockingGet waits on the
     * calling thread, so this must not be called from the main thread.
     */
    fun refreshTokenBlocking(): Int {
        val refreshToken = Preferences.auth().refreshToken
        val requestBody = RefreshAccessTokenRequestBody(refreshToken)

        // A token of "" or "   " returns 401 without any network call, so callers cannot tell it
        // apart from a server rejection.
        if (refreshToken.isBlank()) {
            return 401
        }

        // subscribeOn moves the request to io, but the calling thread still waits in blockingGet
        // below.
        val responseSingle = FieldSenseApplication.instance.unauthorizedClient.refreshAccessToken(requestBody)
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

        var response: Response<RefreshAccessTokenResponseBody>? = null

        return try {
            response = responseSingle.blockingGet()

            // Retrofit gives a null body for non-2xx responses, so a 500 from the server is also
            // reported here as 401.
            if (response?.body() == null) {
                401
            } else {
                val body = response.body()

                val token = body!!.accessToken

                Preferences.auth().accessToken = token

                // Only this branch passes the real code through, for example 200.
                response.code()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            401
        } catch (e: NullPointerException) {
            e.printStackTrace()
            401
        } catch (e: RuntimeException) {
            // blockingGet wraps checked exceptions in a RuntimeException. Only those caused by an
            // IOException are mapped to 401; any other runtime failure is rethrown to the caller.
            if (e.cause !is IOException) throw e
            e.printStackTrace()
            401
        } finally {
            // Closes the error body in every case, so the connection is released after
            // unsuccessful responses. response is still null when the request itself threw.
            response?.errorBody()?.close()
        }
    }

    fun doManualLogin(email: String, password: String): Completable {
        // Stored auth state is wiped first, so ids left from an earlier session cannot leak into
        // this login.
        FieldSenseApplication.instance.clearPreferences()

        // Every later step is deferred, so FarmUtils.getInitialFarm() and the farmId reads run
        // only after the earlier steps have completed. The first error ends the chain and skips
        // all the steps after it.
        return authenticateUser(email, password)
                .andThen(Completable.defer { getFarms() })
                .andThen(Completable.defer { selectFarm(FarmUtils.getInitialFarm().farmId) })
                .andThen(Completable.defer { authenticateFarm() })
                .andThen(Completable.defer { getFarmFeatures() })
                .andThen(Completable.defer { getFarmSettings() })
                .andThen(Completable.defer { getSeasons() })
    }

    fun doAutomaticLogin(): Completable {


        // Captured when this method is called, before the refresh or getFarms run, so the farm
        // stored from the previous session is the one reselected.
        val farmId = Preferences.auth().farmId


        return refreshTokenCompletable()
                .andThen(Completable.defer { getFarms() })
                .andThen(Completable.defer { selectFarm(farmId) })
                .andThen(Completable.defer { authenticateFarm() })
                .andThen(Completable.defer { getFarmFeatures() })
                .andThen(Completable.defer { getFarmSettings() })
                .andThen(Completable.defer { getSeasons() })
    }

    fun changeFarm(farmId: Int): Completable {
        // Unlike the login flows, this does not refetch features or settings. The cache is cleared
        // after the new farm is authenticated and before its seasons are loaded.
        return selectFarm(farmId)
                .andThen(Completable.defer { authenticateFarm() })
                .andThen(Completable.defer { clearCache() })
                .andThen(Completable.defer { getSeasons() })
    }

    fun authenticateUser(email: String, password: String): Completable {
        // Uses the client without the access token. The email is handed to the success closure,
        // and ignoreElement drops the response body, so only completion or the error reaches the
        // caller.
        return FieldSenseApplication.instance.unauthorizedClient
                .authenticateUser(UsersAuthenticateRequestBody(email, password))
                .doOnSuccess(KanisaClientAuthenticateUserClosure(email))
                .ignoreElement()
    }

    fun impersonateUser(userId: Int): Completable {
        return kanisa.impersonateUser(userId)
                .doOnSuccess(KanisaClientImpersonateUserClosure)
                .ignoreElement()
    }


    /**
     * The default value is read from Preferences on each call; -1 means no user is stored.
     */
    fun getFarms(userId: Int = Preferences.auth().userId): Completable {
        if (userId == -1) {
            return Completable.error(IllegalStateException("No User Authenticated or Saved"))
        }

        // The inner request is subscribed when the returned Completable is subscribed. Whether the
        // outer Completable completes or fails depends entirely on the two closure objects that
        // receive the emitter.
        return Completable.create { emitter ->
            kanisa.getFarmsForUser(userId)
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(KanisaClientGetFarmsClosure1x1(emitter), KanisaClientGetFarmsClosure1x2(emitter))
        }
    }

    private fun clearCache(): Completable {
        return Completable.create(KanisaClientClearCacheClosure)
    }


    fun getFarmFeatures(): Completable {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {
            return Completable.error(IllegalStateException("No Farm Selected or Authenticated"))
        }

        // onErrorReturn turns a failed request into the closure's fallback value. As a result a
        // failure here does not stop the login chain, unless that closure itself throws.
        return kanisa.getFarmFeatures(farmId)
                .doOnSuccess(KanisaClientGetFarmFeaturesClosure)
                .onErrorReturn(KanisaClientGetFarmFeaturesClosure2)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .ignoreElement()
    }

    fun getFarmSettings(): Completable {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {
            return Completable.error(IllegalStateException("No Farm Selected or Authenticated"))
        }

        // There is no onErrorReturn here, so a failure ends doManualLogin and doAutomaticLogin
        // before seasons are fetched.
        return kanisa.getFarmSettings(farmId)
                .doOnSuccess(KanisaClientGetFarmSettingsClosure)
                .ignoreElement()
    }

    fun updateWeatherStationSettings(settings: HashMap<String, HashMap<String, String>>): Completable {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {
            return Completable.error(IllegalStateException("No Farm Selected or Authenticated"))
        }
        // Returns the service Completable unchanged and sets no scheduler, so the subscriber
        // decides which thread the request runs on.
        return kanisa.putFarmSettings(farmId, settings)

    }

    fun getUserSettings(): Completable {
        val userId = Preferences.auth().userId
        if (userId == -1) {
            return Completable.error(IllegalStateException("No User or Authenticated"))
        }
        // The response is handled only inside the success closure; callers see just completion or
        // the error.
        return kanisa.getUserSettings(userId)
                .doOnSuccess(KanisaClientGetUserSettingsClosure)
                .ignoreElement()
    }

    fun putUserSettings(body: PutUserSettingsTO): Completable {
        val userId = Preferences.auth().userId
        if (userId == -1) {

            return Completable.error(IllegalStateException("No User or Authenticated"))
        }
        // Like updateWeatherStationSettings, this passes the service call straight through with no
        // scheduler set.
        return kanisa.putUserSettings(userId, body)
    }


    fun authenticateFarm(): Completable {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {
            return Completable.error(IllegalStateException("No Farm Selected to Authenticate"))
        }

        // Runs on io; the closure handles the response before completion is signalled down the
        // chain.
        return kanisa.authenticateFarm(farmId)
                .doOnSuccess(KanisaClientAuthenticateFarmClosure)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .ignoreElement()
    }

    //--------------------------------------------------SEASON--------------------------------------------------//


    fun getFields(): Completable {
        // The last stored season is treated as the current one. With no seasons stored, the error
        // message still mentions the farm.
        val season = Preferences.kanisa().getSeasons().lastOrNull()
        return if (season != null) {
            // The closure gets the season id and this client, which lets it use the internal
            // getFields(seasonId) overload.
            Completable.create(KanisaClientGetFieldsInlinedLetLambda1(season.id, this))
        } else {
            Completable.error(IllegalStateException("No Farm Selected or Authenticated"))
        }
    }

    internal fun getFields(seasonId: Long): Observable<List<FieldTo>> {
        // onErrorReturn comes before flatMap, so a network error is replaced by closure 3's
        // fallback value and that value still passes through closure 4.
        return kanisa.getSeasonsFieldsRx(seasonId)
                .onErrorReturn(KanisaClientGetFieldsClosure3)
                .flatMap(KanisaClientGetFieldsClosure4)
    }

    fun getNotes(): Completable {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {
            return Completable.error(IllegalStateException("No Farm Selected or Authenticated"))
        }

        // Errors are replaced before the two maps run, and ignoreElement discards the mapped
        // result, so this Completable completes even when the request fails, unless one of the
        // closures throws.
        return kanisa.getAllNotes(farmId)
                .onErrorReturn(KanisaClientGetNotesClosure)
                .map(KanisaClientGetNotesClosure2)
                .map(KanisaClientGetNotesClosure3)
                .ignoreElement()
    }

    fun getNotesForField(fieldId: Int): Observable<List<Note>> {
        // The request runs on a new thread, and with no observeOn the map and the subscriber run
        // on that thread as well.
        return kanisa.getNotesRx(fieldId)
                .subscribeOn(Schedulers.newThread())
                .map(KanisaClientGetNotesForFieldClosure)
    }




    //--------------------------------------------------IMAGES--------------------------------------------------//


    fun getImageBundlesForDate(date: String): Single<Map<Int, ImageBundle>> {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {
            return Single.error(IllegalStateException("No Farm Selected or Authenticated"))
        }

        // The date string is passed on unchanged, and no schedulers are set here.
        return kanisa.getImagesForDateRx(farmId, date)
    }

    fun getDates(): Completable {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {
            return Completable.error(IllegalStateException("No Farm Selected or Authenticated"))
        }

        // The fetched dates reach only the success closure; an error propagates to the subscriber.
        return kanisa.getImageDates(farmId)
                .doOnSuccess(KanisaClientGetDatesClosure)
                .ignoreElement()
    }

    fun doVersionCheck(startTimeoutHandler: () -> Unit,
                       cancelTimeoutHandler: () -> Unit,
                       handleNeedsUpdate: () -> Unit,
                       onVersionValid: () -> Unit,
                       fatalError: () -> Unit) {
        // The timeout starts on subscribe and is cancelled on either success or error. The result
        // is then checked on the main thread. The subscription is neither returned nor stored, so
        // the caller cannot dispose of it.
        kanisa.getAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(KanisaClientDoVersionCheckClosure(startTimeoutHandler))
                .doOnError(KanisaClientDoVersionCheckClosure2(cancelTimeoutHandler))
                .doOnSuccess(KanisaClientDoVersionCheckClosure3(cancelTimeoutHandler))
                .subscribe({ serverVersion ->
                    val context = FieldSenseApplication.instance.applicationContext

                    try {
                        // Reads this app's own package info with flags 0, to obtain versionName.
                        val buildVersion: PackageInfo? = context
                                .packageManager
                                .getPackageInfo(context.packageName, 0)

                        // Either value missing counts as fatal, and no comparison is made.
                        if (buildVersion == null || serverVersion == null) {
                            fatalError()
                        } else {
                            // A true result from checkVersion means the installed build is too
                            // old.
                            if (checkVersion(buildVersion.versionName, serverVersion)) {
                                handleNeedsUpdate()
                            } else {
                                onVersionValid()
                            }
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // fatalError runs before the exception is logged.
                        fatalError()
                        Timber.e(e)
                    }

                }, KanisaClientDoVersionCheckClosure5(onVersionValid, fatalError))
    }

    private fun checkVersion(appVersion: String, serverVersion: String): Boolean {
        // The argument order flips here: VersionUtils receives the server version first and the
        // app version second.
        return VersionUtils.checkVersion(serverVersion, appVersion)
    }

    fun selectFarm(farmId: Int): Completable {
        // The closure receives the id and runs only when the Completable is subscribed, which is
        // why the login chains wrap it in defer.
        return Completable.create(KanisaClientSelectFarmClosure(farmId))
    }

    fun getSeasons(): Completable {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {

            return Completable.error(IllegalStateException("No Farm Selected or Authenticated"))

        }
        // As with settings, errors here propagate and end the login and farm-change chains.
        return kanisa.getSeasons(farmId).doOnSuccess(KanisaClientGetSeasonsClosure).ignoreElement()

    }


    fun connectFieldsToDevice(station: WeatherStation, fields: List<Field>): Completable {
        // Sends {"deviceId": station.id, "fields": [...]}. For example, fields with ids 3 and 7
        // give fields [3, 7]; an empty list sends an empty array.
        val map = HashMap<String, Any>()
        map["deviceId"] = station.id
        val fieldIds = fields.map { it.fieldId }
        map["fields"] = fieldIds

        return kanisa.connectFields(map)
    }

    fun updateFieldName(fieldId: Long, name: String): Completable {

        return kanisa.updateFieldName(fieldId, name)
    }

    fun updateFieldDevice(fieldId: Long, deviceId: String?): Completable {
        // The deviceId key is always present, and null is passed through as its value.
        val map = HashMap<String, Any?>()
        map["deviceId"] = deviceId

        return kanisa.updateFieldDevice(fieldId, map)
    }

    fun updateFieldSeason(fieldId: Long, seasonId: Long, cropType: CropType, sowingDate: Date?): Completable {
        val map = HashMap<String, Any?>()
        // The crop is sent as the enum constant's name.
        map["crop"] = cropType.name
        if (sowingDate != null) {
            // sent as epoch seconds
            val sowingSeconds = DateTime(sowingDate).millis / 1000
            map["sowing"] = sowingSeconds
        } else {
            map["sowing"] = null
        }

        return kanisa.updateFieldSeason(fieldId, seasonId, map)
    }

    fun updateFieldSeasons(seasonId: Long, fields: List<Field>, cropType: CropType, sowingDate: DateTime?): Completable {
        // Every listed field gets the same crop and sowing value. Here crop holds the CropType
        // value itself rather than its name.
        val map = HashMap<String, Any>()
        map["seasonId"] = seasonId
        val cropUpdates = ArrayList<HashMap<String, Any?>>()

        fields.forEach {
            val update = HashMap<String, Any?>()
            update["fieldId"] = it.fieldId
            update["crop"] = cropType
            if (sowingDate != null) {
                // Converted to epoch seconds with truncation, the same as updateFieldSeason.
                update["sowing"] = sowingDate.millis / 1000
            } else {
                update["sowing"] = null
            }
            cropUpdates.add(update)
        }

        map["seasons"] = cropUpdates

        return kanisa.updateFieldSeasons(map)
    }

    internal fun createFields(fieldFeatures: List<FieldFeatureTO>): Completable {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {
            return Completable.error(IllegalStateException("No Farm Selected or Authenticated"))
        }

        val map = HashMap<String, Any>()
        // The farm id is sent under the key userPackageId.
        map["userPackageId"] = farmId
        val outlines = ArrayList<HashMap<String, Any?>>()

        fieldFeatures.forEach {
            // Each optional property adds its key only when it is non-null, so absent data leaves
            // the key out instead of sending null. A feature with no data still adds an empty
            // outline.
            val outline = HashMap<String, Any?>()

            it.properties.fieldNumber?.let { fieldNumber -> outline["mef"] = fieldNumber }
            // area is converted to Double before it is sent as size.
            it.properties.area?.let { area -> outline["size"] = area.toDouble() }
            it.properties.crop?.let { crop -> outline["cropType"] = crop }
            // Only the first entry of the coordinates list is used; if the list is null or empty,
            // no polygon key is added.
            it.geometry.coordinates?.firstOrNull()?.let { coordinates ->
                val polygon = HashMap<String, Any?>()
                polygon["coordinates"] = coordinates
                outline["polygon"] = polygon
            }

            outlines.add(outline)
        }

        map["outlines"] = outlines


        return kanisa.createFields(map)
    }

    //----------------------------------------------------RISK OVERVIEWS---------------------------------------------------//


    fun getFieldAnalysisOverview(fieldId: Long, seasonId: Long): Observable<FieldAnalysis> {

        // The default zone's id, such as Europe/Copenhagen, is obtained by converting through
        // LocalDateTime and back. The same step is repeated in each analysis call below.
        val timezone = DateTime.now().toLocalDateTime().toDateTime().zone.id

        return kanisa.getFieldAnalysisOverview(fieldId, seasonId, timezone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(KanisaClientGetFieldAnalysisOverviewClosure(fieldId))
    }

    fun getFieldSeedingAnalysis(fieldId: Long, seasonId: Long): Observable<FieldSeedingAnalysis> {
        val timezone = DateTime.now().toLocalDateTime().toDateTime().zone.id

        return kanisa.getFieldSeedingAnalysis(fieldId, seasonId, timezone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(KanisaClientGetFieldSeedingAnalysisClosure)
    }

    fun getFieldPestAnalysis(fieldId: Long, pest: Threat, seasonId: Long): Observable<FieldPestAnalysis> {
        val timezone = DateTime.now().toLocalDateTime().toDateTime().zone.id

        // The threat is sent by its enum name.
        return kanisa.getFieldPestAnalysis(fieldId, pest.name, seasonId, timezone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(KanisaClientGetFieldPestAnalysisClosure)
    }

    fun getFieldSeptoriaAnalysis(fieldId: Long, seasonId: Long): Observable<FungusAnalysis> {
        val timezone = DateTime.now().toLocalDateTime().toDateTime().zone.id

        return kanisa.getFieldSeptoriaAnalysis(fieldId, seasonId, timezone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(KanisaClientGetFieldSeptoriaAnalysisClosure)
    }

    fun getSeptoriaAnalysisOverride(fieldId: Long, seasonId: Long): Observable<AnalysisOverride> {
        // No timezone is sent here, unlike the analysis calls.
        return kanisa.getSeptoriaAnalysisOverride(fieldId, seasonId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(KanisaClientGetSeptoriaAnalysisOverrideClosure)
    }

    fun updateSeptoriaAnalysisOverride(fieldId: Long, seasonId: Long, date: DateTime): Completable {
        val map = HashMap<String, Any>()
        // The DateTime object is put in the body as it is; how it is serialized depends on the
        // service's converter.
        map["septoriaSince"] = date
        return kanisa.updateSeptoriaAnalysisOverride(fieldId, seasonId, map)
    }

    fun getFarmAnalysis(): Observable<FarmAnalysis> {
        val farmId = Preferences.auth().farmId
        if (farmId == -1) {
            return Observable.error(IllegalStateException("No Farm Selected or Authenticated"))
        }


        // Both a stored farm and at least one season are needed, and the last season is used.
        val season = Preferences.kanisa().getSeasons().lastOrNull() ?:
                return Observable.error(IllegalStateException("No Season found"))


        val timezone = DateTime.now().toLocalDateTime().toDateTime().zone.id

        return kanisa.getFarmAnalysis(farmId, season.id, timezone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(KanisaClientGetFarmAnalysisClosure)
    }


    //----------------------------------------------------REGISTER----------------------------------------------------//


    fun fetchFieldsByCVR(cvr: String, completion: (success: Boolean, failure: Throwable?) -> Unit) {


        // The result is reported only through completion, on the main thread. The success closure
        // also receives this client. The subscription is not kept.
        kanisa.getFieldsByCVR(cvr).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KanisaClientFetchFieldsByCVRClosure(this, completion), KanisaClientFetchFieldsByCVRClosure2(completion))

    }

    fun getTreatments(fieldId: Long, seasonId: Long): Observable<List<Treatment>> {
        // Like the analysis calls, the result is mapped on the main thread.
        return kanisa.getTreatments(fieldId, seasonId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(KanisaClientGetTreatmentsClosure)
    }

    /**
     * The only write here that returns the raw response body, not a Completable. No schedulers are
     * set.
     */
    fun createTreatment(fieldId: Long, seasonId: Long, type: String, duration: Int, date: DateTime): Observable<ResponseBody> {
        val map = HashMap<String, Any>()
        map["fieldId"] = fieldId
        map["seasonId"] = seasonId
        map["type"] = type
        map["duration"] = duration
        map["timestamp"] = date

        return kanisa.createTreatment(map)
    }

    fun updateTreatment(treatmentId: Long, duration: Int, date: DateTime): Completable {
        // Only duration and timestamp are sent; the field, season and type stay as they were when
        // the treatment was created.
        val map = HashMap<String, Any>()
        map["duration"] = duration
        map["timestamp"] = date


        return kanisa.updateTreatment(treatmentId, map)
    }

    fun deleteTreatment(treatmentId: Long): Completable {
        return kanisa.deleteTreatment(treatmentId)
    }

    companion object {
        fun getServerIp(context: Context): String {
            // Only the "release" build type uses the live URL resource; every other build type
            // gets the development resource.
            val stringKey = if (BuildConfig.BUILD_TYPE == "release") R.string.live_kanisa_url else R.string.development_kanisa_ip
            return context.getString(stringKey)
        }
    }


}
