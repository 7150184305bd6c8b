/*
 * Runs the suspend branch of a device replace/suspend wizard, keeping the pages of a ViewPager in
 * fragmentList and the user's input in a SuspendData. The wizard starts with the factory's choice
 * fragments, and the bottom choice appends a resign page, an unmount page and a completion page.
 * The serial, checkbox and date callbacks write into data, recompute pagerMax, refresh the next
 * page and notify the listener. Pressing next on the unmount page calls retireDevice, and its
 * callback stores the result, updates the following page and advances the pager. handleNextButton
 * must be called as each page shows, because update, updateFlow and the retire callback all read
 * the position it stores.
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
import com.ralderio.fieldsense.repository.service.TychoClient
import com.ralderio.fieldsense.utils.validateSerialInput
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.activities.weather.DeviceReplaceSuspendActivity
import com.ralderio.fieldsense.view.factories.WOFragmentFactory
import com.ralderio.fieldsense.view.fragments.weather.replace.CheckBoxViewModelInterfaceCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.DateTimeFragmentViewModelInterfaceCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.PageFragmentInterface
import com.ralderio.fieldsense.view.fragments.weather.replace.UnmountFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.WOChoiceFragmentCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.WOListFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOUnmountFragment
import com.ralderio.fieldsense.view.views.SerialViewCallbacks

import java.util.ArrayList
import java.util.Date

class SuspendViewModel(
    val activity: BaseActivity,
    val modelType: DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType,
    val deviceId: String?,
    val deviceLabel: String?,
    val deviceClaimed: Date?
): ViewModel(),
    DeviceReplaceSuspendViewModelInterface,
    WOChoiceFragmentCallbacks,
    SerialViewCallbacks,
    CheckBoxViewModelInterfaceCallbacks,
    DateTimeFragmentViewModelInterfaceCallbacks {

    /**
     * Once the current step's input is valid, paging may reach two pages past position; otherwise
     * pagerMax is held at position + 1.
     */
    val defaultPageMax = 2
    override var completed = false
    override var shouldDismiss = false
    override var position = 0
    override var pagerMin = 0
    override var pagerMax = 0
    override var fragmentList: MutableList<PageFragmentInterface> = ArrayList()
    override var listener: DeviceReplaceSuspendViewModelInterface.DeviceReplaceSuspendViewModelInterfaceCallbacks? = null
    override val fragments = MutableLiveData<List<Fragment>>()

    /**
     * Holds the wizard input, starting with no entered label, no retire date and agree false;
     * reset replaces it.
     */
    var data = SuspendData(deviceId, deviceLabel, deviceClaimed, null, null, false)

    /**
     * Sets the next button's label and enabled state for the page. Page 1 enables only when the
     * typed label equals deviceLabel and the box is ticked, so typing "A1" for label "A1" with the
     * box ticked enables it.
     */
    override fun handleNextButton(nextButton: Button, position: Int) {
        nextButton.text = activity.getString(R.string.general__next)
        when(position) {
            0 -> nextButton.visibility = View.INVISIBLE
            1 -> {
                nextButton.isEnabled = !(data.supendLabel == null || data.supendLabel != data.deviceLabel || !data.agree)
                nextButton.visibility = View.VISIBLE
            }
            // Visibility is not set here, so it keeps what page 1 set; the button is enabled only
            // once a retire date is chosen.
            2 -> {
                nextButton.isEnabled = !(data.retireSince == null)
                nextButton.text = activity.getString(R.string.weather_suspend__suspend_title)
            }
            // On the last page the button closes the wizard and is tinted primary after a
            // successful retire, red otherwise.
            3 -> {
                nextButton.isEnabled = true
                nextButton.text = activity.getString(R.string.general__close)
                if (completed)
                    nextButton.background.setTint(ContextCompat.getColor(activity, R.color.primary))
                else
                    nextButton.background.setTint(ContextCompat.getColor(activity, R.color.md_red_500))
            }
        }
        this.position = position
    }

    override fun handleNextButtonPressed(viewPager: ViewPager) {
        val nextPage = viewPager.currentItem + 1
        when {
            // On the unmount page the pager is not moved here; retire moves it from its callback.
            // If fragments has no value, this case does not match.
            fragments.value?.get(viewPager.currentItem) is WOUnmountFragment -> retire(viewPager, nextPage)
            // From the last page the wizard returns to its first step
            viewPager.currentItem == fragmentList.size - 1 -> viewPager.setCurrentItem(1, true)
            else -> viewPager.setCurrentItem(nextPage, true)
        }
    }

    /**
     * Appends the pages and republishes the whole list through fragments so observers see the new
     * pages.
     */
    override fun addToFragmentList(fragments: List<PageFragmentInterface>) {
        fragmentList.addAll(fragments)
        this.fragments.value = fragmentList as List<Fragment>
    }

    /**
     * Does nothing while the device id or retire date is missing, leaving the pager on the unmount
     * page. In the callback, position 2 gives pagerMin 3 and pagerMax 4, so paging is limited to
     * the pages after the unmount step.
     */
    private fun retire(viewPager: ViewPager, nextPage: Int) {
        if (data.deviceId != null && data.retireSince != null) {
            TychoClient().retireDevice(data.deviceId!!, data.retireSince!!) {
                completed = it
                shouldDismiss = true

                // Must run before the pager moves so the next page already holds the retire
                // result.
                updateFlow()

                pagerMin = position + 1
                pagerMax = position + defaultPageMax

                viewPager.setCurrentItem(nextPage, true)
            }
        }
    }

    override fun handleBackButton(backButton: Button, position: Int) {
        // Back is hidden on the last page so a finished suspend cannot be stepped back into.
        backButton.visibility = if (position == 3) View.GONE else View.VISIBLE
    }

    /**
     * Restarts the activity as the replace wizard for the same device and finishes this one.
     */
    override fun topButtonPressed() {
        val replaceIntent = Intent(activity, DeviceReplaceSuspendActivity::class.java)
        replaceIntent.putExtra("BUNDLE_DEVICE_ID_KEY", deviceId)
        replaceIntent.putExtra("BUNDLE_DEVICE_LABEL_KEY", deviceLabel)
        replaceIntent.putExtra("BUNDLE_WIZARD_TYPE_KEY", DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.REPLACE)
        activity.startActivity(replaceIntent)
        activity.finish()
    }

    override fun bottomButtonPressed() {
        // pagerMin 1 keeps the choice page behind. The appended pages take indexes 1 to 3 (resign,
        // unmount, completion), and pagerMax becomes 3.
        pagerMin = 1
        WOFragmentFactory.getInstance().apply {
            val firstFragment = getDeviceResignFragment(activity, this@SuspendViewModel, this@SuspendViewModel) as PageFragmentInterface
            val secondFragment = getUnmountFragment(getUnMountedData()) as PageFragmentInterface
            val thirdFragment = getCompletionFragment(activity, modelType, null, null) as PageFragmentInterface
            addToFragmentList(listOf(firstFragment, secondFragment, thirdFragment))
        }
        pagerMax = pagerMin + defaultPageMax
        listener?.goToNext()
    }

    override val mutableFragments get() = fragments

    init {
        // Places the choice page in fragments before any observer reads it.
        reset()
    }

    /**
     * Drops any appended pages and all input, replacing fragmentList with a new list that holds
     * only the choice fragments.
     */
    override fun reset() {
        pagerMin = 0
        data = SuspendData(deviceId, deviceLabel, deviceClaimed, null ,null, false)
        fragmentList = WOFragmentFactory.getInstance().run {
            mutableListOf(getChoiceWizardFragments(activity, modelType, this@SuspendViewModel))
        }
        fragments.value = fragmentList as List<Fragment>
    }

    /**
     * Builds the unmount page from the current retire and claim dates, with this object as its
     * callback and a red accent.
     */
    private fun getUnMountedData(): UnmountFragmentData {
        return UnmountFragmentData(
            deviceLabel,
            activity.getString(R.string.weather_replace_suspend__unmount_title),
            activity.getString(R.string.weather_replace_suspend__unmount_content),
            data.retireSince,
            data.deviceClaimed,
            null,
            this,
            ContextCompat.getColor(activity, R.color.md_red_500)
        )
    }

    /**
     * Refreshes only the page after position. It passes completion data only when that page is a
     * WOListFragment and also the last page (index 3 of 4 at position 2); otherwise it passes
     * null.
     */
    internal fun updateFlow() {
        if (position < fragmentList.size - 1) {
            val nextIndex = position + 1
            val nextFragment = fragmentList[nextIndex]
            nextFragment.update(
                if (nextFragment is WOListFragment && nextIndex == fragmentList.size - 1)
                    WOFragmentFactory.getInstance().getCompletionData(activity, modelType, null, null, completed)
                else
                    null
            )
        }
    }

    override fun serialChanged(serial: String) {
        // An invalid serial clears the label so page 1 stays disabled.
        if (serial.validateSerialInput())
            data.supendLabel = serial
        else
            data.supendLabel = null
        update()
    }

    override fun checkboxClicked(value: Boolean) {
        data.agree = value
        update()
    }

    override fun dateChanged(date: Date) {
        data.retireSince = date
        update()
    }

    private fun update() {
        // Paging past the current step is only allowed once its input is valid
        when(position) {
            // At position 1 a matching label with agree ticked gives pagerMax 3; otherwise it
            // gives 2.
            1 -> pagerMax = if (data.supendLabel == null || data.supendLabel != data.deviceLabel || !data.agree) position + 1 else position + defaultPageMax
            2 -> pagerMax = if (data.retireSince != null) position + defaultPageMax else position + 1
            3 -> pagerMax = position + 1
        }
        updateFlow()
        listener?.update()
    }
}
