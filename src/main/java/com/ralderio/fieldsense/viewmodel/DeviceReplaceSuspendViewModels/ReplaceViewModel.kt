/*
 * Runs a paged wizard for replacing a weather station or onboarding a new one. The pager starts
 * with a single choice page, and the top or bottom choice appends a full flow of pages for the
 * EXISTING or NEW replacement state. Callbacks from those pages write the user's picks into one
 * shared ReplaceData. Each write then runs update(), which recomputes pagerMax, pushes fresh data
 * into the following page and notifies the listener. The next button is enabled per page from that
 * data, and pressing it on the summary page calls replaceDevice or claimDevice; the station list
 * for the picker page is fetched in the background at construction.
 */
package com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels

import android.content.Intent
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.viewpager.widget.ViewPager

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.service.TychoClient
import com.ralderio.fieldsense.utils.validateSerialInput
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.activities.weather.DeviceReplaceSuspendActivity
import com.ralderio.fieldsense.view.activities.weather.WeatherOnboardingActivity
import com.ralderio.fieldsense.view.factories.WOFragmentFactory
import com.ralderio.fieldsense.view.fragments.weather.replace.CheckBoxViewModelInterfaceCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.DateTimeFragmentViewModelInterfaceCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.DeviceRegistrationFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.ListFragmentAdapterModelInterfaceCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.PageFragmentInterface
import com.ralderio.fieldsense.view.fragments.weather.replace.SummaryFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.SummaryListFragmentAdapterModel
import com.ralderio.fieldsense.view.fragments.weather.replace.UnmountFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.WOChoiceFragmentCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.WODeviceRegistrationFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOListFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOSummaryFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOUnmountFragment
import com.ralderio.fieldsense.view.views.SerialViewCallbacks

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Acts as the callback target for every wizard page, so each page reports its input here and this
 * one object decides page content, button state and navigation.
 */
class ReplaceViewModel(
    val activity: BaseActivity,
    val modelType: DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType,
    val deviceId: String?,
    val deviceLabel: String?,
    val deviceClaimed: Date?
) : ViewModel(), DeviceReplaceSuspendViewModelInterface, WOChoiceFragmentCallbacks, ListFragmentAdapterModelInterfaceCallbacks, DateTimeFragmentViewModelInterfaceCallbacks, SerialViewCallbacks,
    CheckBoxViewModelInterfaceCallbacks{

    /**
     * Republished after every change to fragmentList; the list elements are cast, so each page
     * must be both a Fragment and a PageFragmentInterface.
     */
    override val mutableFragments: MutableLiveData<List<Fragment>> = MutableLiveData()
    override val fragments: LiveData<List<Fragment>> get() = mutableFragments
    override var shouldDismiss = false
    override var listener: DeviceReplaceSuspendViewModelInterface.DeviceReplaceSuspendViewModelInterfaceCallbacks? = null
    /**
     * Last page index passed to handleNextButton; update() and dateChanged use it to tell which
     * page sent the callback.
     */
    override var position: Int = 0
    override var pagerMax: Int = 0
    override var pagerMin: Int = 0


    /**
     * Added to the current position to get pagerMax once that page's input is complete, e.g.
     * position 2 gives 4, while an incomplete page gives position+1, here 3.
     */
    val defaultPageMax: Int = 2
    override var fragmentList: MutableList<PageFragmentInterface> = mutableListOf()
    /**
     * Filled asynchronously by getDevices; getTopFlow and getBottomFlow pass whatever list this
     * holds at the moment they run, which is empty before the fetch returns.
     */
    var weatherStations: List<WeatherStation> = listOf()

    /**
     * NONE until a choice button is pressed; in the replace flow NONE keeps next disabled on pages
     * 2 and 3. getTopFlow sets EXISTING and getBottomFlow sets NEW.
     */
    var state: ReplaceState = ReplaceState.NONE

    enum class ReplaceState {
        NONE,EXISTING,NEW
    }

    /**
     * Single record of the user's choices, read by every page-data builder and by replace();
     * rebuilt from the constructor values by reset().
     */
    var data: ReplaceData
    /**
     * Picks the primary or red tint of the close button on the final page and is passed into the
     * completion data.
     */
    override var completed: Boolean = false

    /**
     * getDevices only starts the fetch, so its result lands later on the main thread. data must be
     * assigned directly here for the property to be initialised, even though reset() assigns it
     * again.
     */
    init{
        getDevices()
        this.data = ReplaceData(deviceId, deviceLabel, deviceClaimed, null, null, null, null, false )
        this.reset()
    }

    /**
     * Returns the wizard to the choice page alone and clears the user's input. position, pagerMax
     * and state are left as they were.
     */
    override fun reset(){
        this.pagerMin = 0
        this.data = ReplaceData(deviceId, deviceLabel, deviceClaimed, null, null, null, null, false )
        this.fragmentList = mutableListOf(WOFragmentFactory.getInstance().getChoiceWizardFragments(activity, modelType, this) as PageFragmentInterface)
        mutableFragments.value = fragmentList as List<Fragment>
    }

    /**
     * Appends to the existing list and republishes the same list object; LiveData.value must be
     * set on the main thread.
     */
    override fun addToFragmentList( fragments: List<PageFragmentInterface>){
        this.fragmentList.addAll(fragments)
        mutableFragments.value = fragmentList as List<Fragment>
    }

    /**
     * Text and tint are reset first because the summary and final pages change them, so every
     * other page starts from the defaults.
     */
    override fun handleNextButton(nextButton: Button, position: Int){
        this.position = position
        nextButton.text = activity.getString(R.string.general__next)
        nextButton.backgroundTintList = ContextCompat.getColorStateList(activity, R.color.primary)
        if (modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW) handleNextButtonForNew(nextButton, position)
        else handleNextButtonForReplace(nextButton, position)
    }

    /**
     * Handles next button changes for replace flow positions; 0-5
     */
    private fun handleNextButtonForReplace(nextButton: Button, position: Int){
        // Page order follows getTopFlow (choice, intro, station list, unmount, summary,
        // completion) or the replace branch of getBottomFlow (choice, intro, unmount,
        // registration, summary, completion), so pages 2 and 3 swap meaning with state.
        if(position == 0){
            nextButton.visibility = View.INVISIBLE
        }
        else if(position == 1){
            nextButton.isEnabled = true
            nextButton.visibility = View.VISIBLE
        }
        else if(position == 2){
            // The station list page needs a picked replacement (label plus claim date set by
            // itemClicked), while the NEW state's unmount page needs a retire date.
            if(state == ReplaceState.EXISTING)nextButton.isEnabled = data.replacementLabel != null && data.claimedSince != null
            else if (state == ReplaceState.NEW)nextButton.isEnabled = data.retireSince != null
            else nextButton.isEnabled = false
        }
        else if(position == 3){
            if(state == ReplaceState.EXISTING ) nextButton.isEnabled = data.retireSince != null
            else if (state == ReplaceState.NEW) nextButton.isEnabled = data.replacementLabel != null && data.claimedSince != null
            else nextButton.isEnabled = false
        }
        else if(position == 4){
            // Enabled only after the summary checkbox is ticked via checkboxClicked.
            nextButton.isEnabled = data.agree
            nextButton.text = activity.getString(R.string.weather_replace__replace_title)
        }
        else if (position == 5) {
            nextButton.isEnabled = true
            nextButton.text = activity.getString(R.string.general__close)
            if (completed) {
                nextButton.background.setTint(androidx.core.content.ContextCompat.getColor(activity, R.color.primary))
            }
            else {
                nextButton.background.setTint(androidx.core.content.ContextCompat.getColor(activity, R.color.md_red_500))
            }
        }
    }
    /**
     * Handles next button changes for new flow positions; 0-6
     */
    private fun handleNextButtonForNew(nextButton: Button, position: Int){
        // Pages follow the NEW-type bottom flow: choice, intro, station list (picks the old
        // device), unmount, registration, summary, completion.
        when (position) {
            0 -> {
                nextButton.visibility = View.INVISIBLE
            }
            1 -> {
                nextButton.isEnabled = true
                nextButton.visibility = View.VISIBLE
            }
            2 -> {
                // deviceLabel is set when a station is picked in itemClicked for this model type.
                nextButton.isEnabled = data.deviceLabel != null
            }
            3 -> {
                nextButton.isEnabled =data.retireSince != null
            }
            4 -> {
                nextButton.isEnabled =  data.replacementLabel != null && data.claimedSince != null
            }
            5 -> {
                nextButton.isEnabled = data.agree
                nextButton.text = activity.getString(R.string.weather_replace__replace_title)
            }
            6 -> {
                nextButton.isEnabled = true
                nextButton.text = activity.getString(R.string.general__close)
                if (completed) {
                    nextButton.background.setTint(androidx.core.content.ContextCompat.getColor(activity, R.color.primary))
                }
                else {
                    nextButton.background.setTint(androidx.core.content.ContextCompat.getColor(activity, R.color.md_red_500))
                }
            }
        }
    }

    /**
     * On the summary page the press starts the server call instead of paging. On the last page it
     * jumps back to index 2; elsewhere it moves one page forward.
     */
    override fun handleNextButtonPressed(viewPager: ViewPager) {
        val index = viewPager.currentItem+1
        if (fragments.value?.get(viewPager.currentItem) is WOSummaryFragment){
            replace(viewPager, index)
        }
        else{
            if(viewPager.currentItem == fragmentList.size - 1){
                // Index 2 is the first page after the choice and intro pages.
                viewPager.setCurrentItem(2, true)
            }
            else viewPager.setCurrentItem(viewPager.currentItem+1, true)
        }
    }

    /**
     * Does nothing unless deviceId and retireSince are set. EXISTING also needs replacementId and
     * calls replaceDevice, while NEW needs replacementLabel and claimedSince and calls
     * claimDevice; a missing value skips the call without notice. The callback objects receive the
     * values, this view model, the pager and the next index.
     */
    private fun replace(viewPager: ViewPager, next: Int) {
        data.deviceId?.let { deviceId ->
            data.retireSince?.let { retireSince ->
                if (state == ReplaceState.EXISTING) {
                    data.replacementId?.let { replacementId ->
                        TychoClient().replaceDevice(deviceId, replacementId, null, retireSince, ReplaceViewModelReplaceInlinedLetLambda1(
                            retireSince,
                            deviceId,
                            this,
                            viewPager,
                            next
                        ))
                    }
                }
                else if (state == ReplaceState.NEW) {
                    data.replacementLabel?.let { replacementLabel ->
                        data.claimedSince?.let { claimedSince ->
                            TychoClient().claimDevice(replacementLabel, ReplaceViewModelReplaceInlinedLetLambda2(
                                claimedSince,
                                replacementLabel,
                                retireSince,
                                deviceId,
                                this,
                                viewPager,
                                next
                            ))
                        }
                    }
                }
                Unit
            }
        }
    }

    /**
     * Hides back only on the final completion page, index 6 for the NEW type and 5 otherwise;
     * every other page, including the choice page, shows it.
     */
    override fun handleBackButton(backButton: Button, position: Int) {
        backButton.visibility =
            if(modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW)
                if (position == 6) View.INVISIBLE
                else View.VISIBLE
            else
                if(position == 5) View.INVISIBLE
                else View.VISIBLE
    }

    /**
     * For the NEW type the top choice leaves this wizard and opens onboarding instead. Otherwise
     * it appends the EXISTING flow and sets the bounds to 1..3 before asking the listener to
     * advance. Each press appends another flow, since addToFragmentList never clears.
     */
    override fun topButtonPressed() {
        if(modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW){
            val intent = Intent(activity,WeatherOnboardingActivity::class.java)
            intent.putExtra("BUNDLE_WIZARD_TYPE_KEY", DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW)
            activity.startActivity(intent)
            activity.finish()
        }else{
            getTopFlow()
            this.pagerMin=1
            this.pagerMax=this.pagerMin+this.defaultPageMax
            listener?.goToNext()
        }
    }
    /**
     * Appends the NEW-state flow for either model type with the same 1..3 bounds.
     */
    override fun bottomButtonPressed() {
            getBottomFlow()
            this.pagerMin=1
            this.pagerMax=pagerMin+this.defaultPageMax
            listener?.goToNext()
    }
    /**
     * The order matters: pagerMax is recomputed and the next page refreshed before the listener is
     * told to update, so it reads current values.
     */
    private fun update(){
        if(modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW ) updatePagerForNew()
            else updatePagerForReplace()
        updateFlow()
        listener?.update()
    }

    /**
     * Example: EXISTING at position 3 with retireSince set gives pagerMax 5, and without it 4. The
     * summary page (4) always gives 5.
     */
    private fun updatePagerForReplace(){
        when (state) {
            ReplaceState.EXISTING -> {
                if (position == 2) pagerMax = if (data.claimedSince != null && data.replacementLabel !=null) position+defaultPageMax else position+1
                else if (position == 3) pagerMax = if (data.retireSince != null) position+defaultPageMax else position+1
                else if (position == 4) pagerMax = position+1
            }
            ReplaceState.NEW -> {
                if (position == 2) pagerMax = if (data.retireSince != null) position+defaultPageMax else position+1
                else if (position == 3) pagerMax = if (data.claimedSince != null && data.replacementLabel != null) position+defaultPageMax else position+1
                else if (position == 4) pagerMax = position+1
            }
            else -> {}
        }
    }
    /**
     * Example: position 4 (registration) with both claim date and serial set gives 6, otherwise 5;
     * position 5 (summary) always gives 6.
     */
    private fun updatePagerForNew(){
        if (position == 2) pagerMax = if (data.deviceLabel != null) position+defaultPageMax else position+1
        else if (position == 3) pagerMax = if (data.retireSince != null) position+defaultPageMax else position+1
        else if (position == 4) pagerMax = if (data.claimedSince != null && data.replacementLabel != null) position+defaultPageMax else position+1
        else if (position == 5) pagerMax = position+1
    }

    /**
     * A serial that fails validateSerialInput clears replacementLabel, which disables next on the
     * registration page and blocks claimDevice.
     */
    override fun serialChanged(serial: String) {
        if (serial.validateSerialInput()) data.replacementLabel = serial
        else data.replacementLabel = null
        update()
    }

    /**
     * Items that are not WeatherStation are ignored, but update() still runs.
     */
    override fun itemClicked(item: Any) {
        val station = item as? WeatherStation
        if (station != null) {
            if(modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW){
                // For the NEW type the picked station is the old device being retired; its claim
                // date is kept only when the station has one.
                data.deviceLabel = station.label
                data.deviceId = station.id
                if(station.claimedSince != null){
                    // Parses ISO-8601 text with milliseconds and a literal Z, read as UTC; text in
                    // any other shape makes parse throw ParseException.
                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                    data.deviceClaimed = formatter.parse(station.claimedSince)
                }
            }
            else {
                // In the replace flow the picked station becomes the replacement, and a station
                // without a claim date is treated as claimed now.
                data.replacementLabel = station.label
                data.replacementId = station.id
                if(station.claimedSince != null){
                    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    formatter.timeZone = TimeZone.getTimeZone("UTC")
                    data.claimedSince = formatter.parse(station.claimedSince)
                }
                else{
                    data.claimedSince = Date()
                }
            }
        }
        update()
    }

    /**
     * Routes the picked date by page. In the NEW type page 4 is registration (claim date); in the
     * replace flow's NEW state page 3 is registration. Every other date page sets the retire date.
     */
    override fun dateChanged(date: Date) {
        if (modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW) {
            if(position == 4) data.claimedSince = date
            else data.retireSince = date
        }
        else {
            if(state == ReplaceState.NEW && position == 3) data.claimedSince = date
            else data.retireSince = date
        }
        update()
    }

    override fun checkboxClicked(value: Boolean) {
        data.agree = value
        update()
    }

    /**
     * Loads stations on the io scheduler and delivers them on the main thread. Errors go to
     * ReplaceViewModelGetDevicesClosure2.
     */
    private fun getDevices(){
        TychoClient()
            .getAllStations()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                // With a known claim date of this device, it drops the station with this device's
                // label and keeps stations claimed at or after that date or with no claim date.
                // Without one, every station is kept.
                deviceClaimed?.let{ deviceClaimedValue ->
                    // Other stations claimed at or after this device's claim date
                    this.weatherStations = it.filter {station: WeatherStation ->
                        station.label != this.deviceLabel && (station.claimedSince?.let { claimed -> formatter.parse(claimed).compareTo(deviceClaimedValue) >= 0 } ?: true)
                    }
                } ?: run{
                    weatherStations = it

                }
            }, ReplaceViewModelGetDevicesClosure2)
    }

    /**
     * Appends five pages after the choice page, so the EXISTING flow spans indices 0 to 5. Page
     * data is built from the current ReplaceData and refreshed later by updateFlow.
     */
    private fun getTopFlow(){
        state = ReplaceState.EXISTING
        val factory = WOFragmentFactory.getInstance()
        this.addToFragmentList(listOf(
                    factory.getIntroFragment(activity, modelType, state, this),
                    factory.getExistingFragment(activity, modelType, weatherStations, this),
                    factory.getUnmountFragment(getUnMountedData()),
                    factory.getSummaryFragment(getSummaryData()),
                    factory.getCompletionFragment(activity, modelType, state, null)
                ))
    }
    /**
     * The NEW-type flow adds the station list for picking the old device, giving indices 0 to 6;
     * the replace flow has no list and gives 0 to 5.
     */
    private fun getBottomFlow(){
        state = ReplaceState.NEW
        val factory = WOFragmentFactory.getInstance()
        if(modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW){
            this.addToFragmentList(listOf(
                factory.getIntroFragment(activity, modelType, state, this),
                factory.getExistingFragment(activity, modelType, weatherStations, this),
                factory.getUnmountFragment(getUnMountedData()),
                factory.getDeviceRegistrationFragment(getDeviceRegistrationFragmentData()),
                factory.getSummaryFragment(getSummaryData()),
                factory.getCompletionFragment(activity, modelType, state, null)
            ))
        }
        else {
            this.addToFragmentList(listOf(
                    factory.getIntroFragment(activity, modelType, state, this),
                    factory.getUnmountFragment(getUnMountedData()),
                    factory.getDeviceRegistrationFragment(getDeviceRegistrationFragmentData()),
                    factory.getSummaryFragment(getSummaryData()),
                    factory.getCompletionFragment(activity, modelType, state, null)
                ))
        }
    }

    /**
     * Only the page after the current one is refreshed, and only when such a page exists. A
     * WOListFragment in the last slot gets completion data, while any other page type not matched
     * here gets null.
     */
    internal fun updateFlow(){
        if(position < fragmentList.size - 1){
            val fragment = fragmentList[position+1]
            var data: Any? = null
            if(fragment is WOUnmountFragment) data = getUnMountedData()
            else if (fragment is WODeviceRegistrationFragment) data = getDeviceRegistrationFragmentData()
            else if(fragment is WOSummaryFragment) data = getSummaryData()
            else if(fragment is WOListFragment){
                if(position+1 == fragmentList.size - 1){
                    data = WOFragmentFactory.getInstance().getCompletionData(activity, modelType, state, this, completed)
                }
            }

            fragment.update(data)
        }
    }

    /**
     * Sets the registration date to the later of the claim and retire dates, or to the retire date
     * when no claim date exists, and to null without a retire date. Example: retired on day 5 and
     * claimed on day 3 gives day 5.
     */
    private fun getDeviceRegistrationFragmentData(): DeviceRegistrationFragmentData{
        var date: Date? = null
        this.data.retireSince?.let{ retired ->
            this.data.claimedSince?.let{claimed ->
                date = if (claimed.compareTo(retired) >= 0) claimed else retired
            } ?: run{ date = retired }
        }
        return DeviceRegistrationFragmentData(activity.resources.getString(R.string.weather_replace__registration_title),
            activity.resources.getString(R.string.weather_replace__registration_content),
            activity.resources.getString(R.string.weather_replace__mount_title),
            activity.resources.getString(R.string.weather_replace__mount_content),
            date,
            data.retireSince,
            null,
            this,
            this,
            androidx.core.content.ContextCompat.getColor(activity, R.color.primary))
    }

    /**
     * Mirrors the registration rule: the earlier of the retire and claim dates, or the claim date
     * alone, and null without a claim date. Example: claimed on day 3 and retired on day 5 gives
     * day 3.
     */
    private fun getUnMountedData(): UnmountFragmentData{
        var date: Date? = null
        this.data.claimedSince?.let{ claimed ->
            this.data.retireSince?.let{retired ->
                date = if (retired.compareTo(claimed) <= 0) retired else claimed
            } ?: run{date = claimed}
        }
        return UnmountFragmentData(data.deviceLabel,
            activity.resources.getString(R.string.weather_replace_suspend__unmount_title),
            activity.resources.getString(R.string.weather_replace_suspend__unmount_content),
            date,
            data.deviceClaimed,
            data.claimedSince,
            this,
            androidx.core.content.ContextCompat.getColor(activity, R.color.primary))
    }

    /**
     * Four single-entry maps in a fixed order (old station, new station, unmount, mount); values
     * stay null until the user has chosen them.
     */
    private fun getSummaryData(): SummaryFragmentData{
        val content = mutableListOf<Map<String,Any?>>()
        content.add(hashMapOf(activity.resources.getString(R.string.weather_replace__old_station) to data.deviceLabel))
        content.add(hashMapOf(activity.resources.getString(R.string.weather_replace__new_station) to data.replacementLabel))
        content.add(hashMapOf(activity.resources.getString(R.string.weather_replace__unmount) to data.retireSince))
        content.add(hashMapOf(activity.resources.getString(R.string.weather_replace__mount) to data.claimedSince))

        return SummaryFragmentData(activity.resources.getString(R.string.general__summary),
            activity.resources.getString(R.string.weather_replace__summary_content),
            activity.resources.getString(R.string.weather_replace__seems_correct),
            data.agree,
            SummaryListFragmentAdapterModel(
                activity,
                content,
                this
            ),
            this,
            androidx.core.content.ContextCompat.getColor(activity, R.color.primary))
    }
}
