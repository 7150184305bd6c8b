/*
 * Runs a paged wizard for replacing, adding or suspending a device, with the device id, label and
 * claim time passed in through intent extras. The wizard type picks a replace or suspend view
 * model, which owns the list of page fragments, the allowed page range and the button state. The
 * activity observes that list, rebuilds the pager and the dot indicator when it changes, and sends
 * page changes and button presses back to the view model. The view model calls back through
 * goToNext and update to move forward or refresh the buttons, and its shouldDismiss flag ends the
 * wizard.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.Menu
import android.widget.Button
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.DisplayUtils
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels.DeviceReplaceSuspendViewModelInterface
import com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels.ReplaceViewModel
import com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels.SuspendViewModel

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_device_replace_suspend.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class DeviceReplaceSuspendActivity : BaseActivity(), ViewPager.OnPageChangeListener, DeviceReplaceSuspendViewModelInterface.DeviceReplaceSuspendViewModelInterfaceCallbacks {

    companion object {

        /**
         * Intent extra keys: the wizard type is required, while the id, label and claim time may
         * be absent.
         */
        const val BUNDLE_WIZARD_TYPE_KEY = "BUNDLE_WIZARD_TYPE_KEY"
        const val BUNDLE_DEVICE_ID_KEY = "BUNDLE_DEVICE_ID_KEY"
        const val BUNDLE_DEVICE_LABEL_KEY = "BUNDLE_DEVICE_LABEL_KEY"
        const val BUNDLE_DEVICE_CLAIMED_KEY = "BUNDLE_DEVICE_CLAIMED_KEY"

        enum class DeviceReplaceSuspendType {
            REPLACE, NEW, SUSPEND
        }
    }

    // region Variables

    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    /**
     * Holds either a ReplaceViewModel or a SuspendViewModel; it must be assigned in onCreate
     * before the buttons or pager are prepared.
     */
    private lateinit var viewModel: DeviceReplaceSuspendViewModelInterface
    private val disposables = CompositeDisposable()
    private lateinit var nextButton: Button
    private lateinit var dismissButton: Button

    // endregion

    // region Internet

    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // True only when an active network exists and reports itself connected.
            return connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo.isConnected
        }

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // the pages are the view model's; those the system restores come without their data
        supportFragmentManager.beginTransaction().apply { supportFragmentManager.fragments.forEach { remove(it) } }.commitNow()
        // Because commitNow runs the removals at once, the pager set up below starts from an empty
        // fragment manager.
        setContentView(R.layout.activity_device_replace_suspend)

        val deviceId = intent.getStringExtra(BUNDLE_DEVICE_ID_KEY)
        val deviceLabel = intent.getStringExtra(BUNDLE_DEVICE_LABEL_KEY)

        // The claim time is parsed as UTC with milliseconds and a literal Z; when the extra is
        // absent, claimedSince stays null.
        val dateString = intent.getStringExtra(BUNDLE_DEVICE_CLAIMED_KEY)
        var claimedSince: Date? = null

        if (dateString != null) {
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            claimedSince = dateFormat.parse(dateString)
        }

        // A missing wizard type extra makes this non-null cast throw, so callers must always
        // supply it. REPLACE and NEW share the replace view model and differ only by the type
        // passed in.
        when (val wizardType = intent.getSerializableExtra(BUNDLE_WIZARD_TYPE_KEY) as DeviceReplaceSuspendType) {
            DeviceReplaceSuspendType.REPLACE, DeviceReplaceSuspendType.NEW -> prepareReplace(wizardType, deviceId, deviceLabel, claimedSince)
            DeviceReplaceSuspendType.SUSPEND -> prepareSuspend(wizardType, deviceId, deviceLabel, claimedSince)
            else -> {}
        }

        // Must follow prepareReplace or prepareSuspend, because it reads viewModel.position.
        prepareActionButton()
        prepareViewPager()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_weather_wizard, menu)
        return true
    }

    override fun onStop() {
        // clear() disposes the current subscriptions but leaves the composite usable for later
        // ones.
        disposables.clear()
        super.onStop()
    }

    override fun onBackPressed() {
        // Back moves one page left; only on the first page does it leave the activity.
        val position = wViewPager.currentItem - 1

        if (position >= 0) wViewPager.setCurrentItem(position, true)
        else super.onBackPressed()
    }

    // endregion

    // region ActionButton

    private fun nextPage() {
        // Once the view model reports the wizard done, the activity returns result code 301 with
        // an empty intent; otherwise the view model decides how to advance the pager.
        if (viewModel.shouldDismiss) {
            setResult(301, Intent())
            finish()
        }
        else {
            viewModel.handleNextButtonPressed(wViewPager)
        }
    }

    // endregion

    // region Initialize

    private fun prepareReplace(wizardType: DeviceReplaceSuspendType, deviceId: String?, deviceLabel: String?, claimedSince: Date?) {
        // The factory runs only when no ReplaceViewModel is already stored for this activity, so
        // after a rotation the existing instance and its pages are reused and the new arguments
        // are ignored.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return ReplaceViewModel(this@DeviceReplaceSuspendActivity, wizardType, deviceId, deviceLabel, claimedSince) as T
            }
        }).get(ReplaceViewModel::class.java)
        // Set again on every creation, so callbacks always reach the current activity instance.
        viewModel.listener = this
        observe()
    }

    private fun prepareSuspend(wizardType: DeviceReplaceSuspendType, deviceId: String?, deviceLabel: String?, claimedSince: Date?) {
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return SuspendViewModel(this@DeviceReplaceSuspendActivity, wizardType, deviceId, deviceLabel, claimedSince) as T
            }
        }).get(SuspendViewModel::class.java)
        viewModel.listener = this
        observe()
    }

    private fun observe() {
        // Each new fragment list refreshes the adapter, if one is attached, and rebuilds the dots,
        // which puts the highlight back on the first one.
        viewModel.mutableFragments.observe(this, Observer {
            if (wViewPager.adapter != null) wViewPager.adapter?.notifyDataSetChanged()
            createDots()
        })
    }

    private fun prepareActionButton() {
        nextButton = next_button
        dismissButton = dismiss_button

        dismissButton.typeface = semiBoldFont
        nextButton.typeface = semiBoldFont

        nextButton.setOnClickListener { nextPage() }
        dismissButton.setOnClickListener { finish() }

        // Sets the initial back and next button state from the view model's stored page.
        handleNavigation(viewModel.position)
    }

    private fun prepareViewPager() {
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        val dpOffset = DisplayUtils.dpToPx(this, 32f)
        // Overlaps neighbouring pages by one and a half times 32 dp; for example, at 64 px per 32
        // dp the margin is -64 - 32 = -96 px.
        val dpOffsetPixels = -dpOffset - (dpOffset / 2)

        wViewPager.adapter = mSectionsPagerAdapter
        wViewPager.isHorizontalFadingEdgeEnabled = true
        wViewPager.pageMargin = dpOffsetPixels
        wViewPager.setFadingEdgeLength(50)
        wViewPager.addOnPageChangeListener(this)
    }

    private fun handleNavigation(position: Int) {
        // The view model decides each button's appearance for the given page.
        viewModel.handleBackButton(dismissButton, position)
        viewModel.handleNextButton(nextButton, position)
    }

    // endregion

    // region DeviceReplaceSuspendViewModelInterfaceCallbacks

    override fun goToNext() {
        // Waits 250 ms on this thread's looper before advancing, so the current page stays visible
        // briefly.
        Handler().postDelayed({ nextPage() }, 250)
    }

    override fun update() {
        handleNavigation(viewModel.position)
    }

    // endregion

    // region Restart

    private fun showResetMessage() {
        DialogHelper.showCustomDialog(
            this,
            getString(R.string.weather_replace_suspend__start_over_title),
            getString(R.string.weather_replace_suspend__start_over_description),
            positiveButton = CustomDialogButtonItem(getString(R.string.general__yes), ContextCompat.getColor(this, R.color.weather_primary), {
                // Restarts the view model's state and returns to the first page.
                viewModel.reset()
                wViewPager.setCurrentItem(0, true)
            }),
            negativeButton = CustomDialogButtonItem(getString(R.string.general__no), ContextCompat.getColor(this, R.color.md_grey_700))
        )
    }

    // endregion

    // region Dots

    private fun createDots() {
        weather_wizard_dot_holder.removeAllViews()

        // One dot per fragment; the list must be non-null here.
        for (i in 0 until viewModel.fragments.value!!.size) {
            val imageView = layoutInflater.inflate(R.layout.weather_wizard_dot_view, weather_wizard_dot_holder, false) as ImageView
            weather_wizard_dot_holder.addView(imageView)
        }

        setDotColor(0, R.color.weather_primary)
    }

    private fun selectDot(position: Int) {
        // Holds the last child index, so -1 means no dots exist and nothing is recoloured.
        val itemCount = weather_wizard_dot_holder.childCount - 1

        if (itemCount >= 0) {
            for (i in 0 until itemCount + 1) {
                if (i == position) setDotColor(i, R.color.weather_primary)
                else setDotColor(i, R.color.md_grey_500)
            }
        }
    }

    private fun setDotColor(position: Int, @ColorRes colorRes: Int) {
        val view = weather_wizard_dot_holder.getChildAt(position)
        (view as? ImageView)?.setColorFilter(ContextCompat.getColor(this, colorRes))
    }

    // endregion

    // region PagerAdapter

    override fun onPageScrollStateChanged(state: Int) {
        // Do nothing
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // While swiping past the last allowed page, the scroll position is pinned to that page.
        // For example, with width 1080 px and a 32 dp offset of 64 px, the stride is 1080 - 128 =
        // 952, and position 2 pins scrollX at 1904.
        if (positionOffset > 0.1 && position + 1 >= viewModel.pagerMax) {
            val dpOffset = DisplayUtils.dpToPx(this, 32f)

            val pageLeft = position
            val pageOffsetToRight = wViewPager.measuredWidth - dpOffset * 2

            wViewPager.scrollX = pageLeft * pageOffsetToRight
        }
    }

    override fun onPageSelected(position: Int) {
        selectDot(position)

        // Pages at or beyond pagerMax are not yet allowed, so the pager springs back one page.
        if (position >= viewModel.pagerMax) {
            wViewPager.setCurrentItem(position - 1, true)
        }
        else if (position < viewModel.pagerMin) {
            // Going below pagerMin springs forward again; if the wizard is unfinished, the user is
            // asked whether to start over.
            wViewPager.setCurrentItem(position + 1, true)
            if (!viewModel.completed) showResetMessage()
        }
        else {
            handleNavigation(position)
        }
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return viewModel.fragments.value!![position]
        }

        override fun getCount(): Int {
            return viewModel.fragments.value!!.size
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so each
            // page always matches the view model's current list.
            return POSITION_NONE
        }

        /**
         * No fragment state is saved, matching onCreate, which drops any fragments the system
         * restores.
         */
        override fun saveState(): Parcelable? = null
    }

    // endregion
}
