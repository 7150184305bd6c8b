/*
 * Runs the weather station add wizard: a ViewPager steps through eight fragments from overview to
 * success, with a row of dots tracking the page and a single action button advancing it. Each
 * fragment reports back through callback interfaces, setting the button text and whether forward
 * movement is allowed; when it is blocked, pagerMax caps the reachable page and onPageSelected
 * snaps the pager back. Moving from the registration page onto the success page first checks the
 * network, asks for confirmation, then claims the entered serial through TychoClient, and only a
 * returned payload advances the pager. Pressing the button on the success page closes the
 * activity.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.Menu
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.service.TychoClient
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.DisplayUtils
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.fragments.weather.onboarding.IViewPagerFragmentVisiblityListener
import com.ralderio.fieldsense.view.fragments.weather.onboarding.WOChecklistFragment
import com.ralderio.fieldsense.view.fragments.weather.onboarding.WOInstallFragment1
import com.ralderio.fieldsense.view.fragments.weather.onboarding.WOInstallFragment2
import com.ralderio.fieldsense.view.fragments.weather.onboarding.WOOverviewFragment
import com.ralderio.fieldsense.view.fragments.weather.onboarding.WOPlacementFragment
import com.ralderio.fieldsense.view.fragments.weather.onboarding.WOPowerFragment
import com.ralderio.fieldsense.view.fragments.weather.onboarding.WORegistrationFragment
import com.ralderio.fieldsense.view.fragments.weather.onboarding.WOSuccessFragment
import com.ralderio.fieldsense.view.utils.boldFont

import io.reactivex.disposables.CompositeDisposable

import java.net.SocketTimeoutException

import kotlinx.android.synthetic.main.activity_weather_wizard.*

import timber.log.Timber

class WeatherOnboardingActivity : BaseActivity(), ViewPager.OnPageChangeListener,
    IViewPagerFragmentVisiblityListener,
    WOOverviewFragment.WOOverviewFragmentCallbacks,
    WOChecklistFragment.WOChecklistFragmentCallbacks,
    WOPlacementFragment.WOPlacementFragmentCallbacks,
    WOInstallFragment1.WOInstallFragment1Callbacks,
    WOInstallFragment2.WOInstallFragment2Callbacks,
    WOPowerFragment.WOPowerFragmentCallbacks,
    WORegistrationFragment.WORegistrationFragmentCallbacks,
    WOSuccessFragment.WOSuccessFragmentCallbacks {

    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null
    /**
     * Ordered wizard pages; the adapter, the dots and the step indexes all read this list, so its
     * order defines every page position.
     */
    private val wizardFragments = mutableListOf<Fragment>()
    /**
     * Positions of the registration and success pages, resolved from the list rather than
     * hard-coded; with the current order they are 6 and 7.
     */
    private var registerStepIndex: Int = 0
    private var successStepIndex: Int = 0

    /**
     * Exclusive upper bound on reachable pages, enforced in onPageSelected; it equals the page
     * count while navigation is enabled.
     */
    private var pagerMax: Int = 0
    /**
     * Inclusive lower bound on reachable pages; onPageSelected bounces pages below it one step
     * forward.
     */
    private var pagerMin: Int = 0

    /**
     * True once a claim request has started, which lets nextPage move from registration to success
     * without asking again; it is reset if the claim fails.
     */
    private var confirmed: Boolean = false
    /**
     * Serial reported by the registration page while its input is ready, null otherwise; confirm()
     * requires it to be non-null.
     */
    private var serialForRegistration: String? = null

    private var deviceId: String = ""
    private lateinit var nextButton: Button

    private var disposables = CompositeDisposable()

    /**
     * Returns true only when an active network exists and reports connected; missing active
     * network info counts as offline.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_wizard)

        // Falls back to an empty string when the launching intent has no device id extra.
        deviceId = intent.getStringExtra(BUNDLE_DEVICE_ID_KEY) ?: ""

        // Fragments must exist before the adapter and the dots, since both size themselves from
        // wizardFragments.
        prepareAddNewFragments()
        prepareActionButton()
        prepareViewPager()
        createDots()
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    private fun prepareAddNewFragments() {
        val overviewFragment = WOOverviewFragment.newInstance()
        val checklistFragment = WOChecklistFragment.newInstance()
        val placementFragment = WOPlacementFragment.newInstance()
        val install1Fragment = WOInstallFragment1.newInstance()
        val install2Fragment = WOInstallFragment2.newInstance()
        val powerFragment = WOPowerFragment.newInstance()
        val registrationFragment = WORegistrationFragment.newInstance()
        val successFragment = WOSuccessFragment.newInstance()

        // Clearing first keeps the list at exactly eight pages if this runs again.
        wizardFragments.clear()
        wizardFragments.addAll(
            listOf(
                overviewFragment,
                checklistFragment,
                placementFragment,
                install1Fragment,
                install2Fragment,
                powerFragment,
                registrationFragment,
                successFragment
            )
        )

        registerStepIndex = wizardFragments.indexOf(registrationFragment)
        successStepIndex = wizardFragments.indexOf(successFragment)

        // All pages start reachable.
        pagerMax = wizardFragments.size
    }

    private fun prepareActionButton() {
        nextButton = findViewById(R.id.weather_wizard_action)
        nextButton.typeface = boldFont
        nextButton.isEnabled = true
        nextButton.setOnClickListener {
            nextPage()
        }
    }

    private fun prepareViewPager() {
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        val pageWidth = DisplayUtils.dpToPx(this, 32f)

        // A margin of minus one and a half widths makes neighbouring pages overlap; if 32dp
        // converts to 64 px, the margin is -64 - 32 = -96 px.
        val pageMargin = (-1 * pageWidth) - (pageWidth / 2);

        wViewPager.adapter = mSectionsPagerAdapter
        wViewPager.setHorizontalFadingEdgeEnabled(true)
        wViewPager.setPageMargin(pageMargin)
        wViewPager.setFadingEdgeLength(50)

        // The activity itself receives page changes so it can update the dots and enforce pagerMin
        // and pagerMax.
        wViewPager.addOnPageChangeListener(this)
    }

    private fun createDots() {
        // Removes existing dots so repeated calls leave exactly one dot per page.
        weather_wizard_dot_holder.removeAllViews()
        for (i in 0 until wizardFragments.size) {
            val dot = layoutInflater.inflate(R.layout.weather_wizard_dot_view, weather_wizard_dot_holder, false) as ImageView
            weather_wizard_dot_holder.addView(dot)
        }
        // The first dot starts highlighted because the pager opens at position 0.
        setDotColor(0, R.color.weather_primary)
    }

    /**
     * Fragments call this when shown, setting the button label and whether moving forward is
     * allowed. The caller is matched to a page by class name, and the change applies only if that
     * page is the current one, so a preloaded neighbouring page cannot override the visible page's
     * button.
     */
    override fun onFragmentVisible(fragment: Fragment, enabled: Boolean, text: String) {
        val currentIndex = wViewPager.currentItem
        val fragmentIndex = wizardFragments.indexOfFirst { it::class.java.simpleName == fragment::class.java.simpleName }

        if (currentIndex == fragmentIndex) {
            setPagerEnabled(enabled)
            nextButton.text = text
            nextButton.isEnabled = enabled
        }
    }

    override fun onSkipInstallationGuide() {
        // Raising the offscreen limit to the page count keeps every page's fragment retained while
        // the pager jumps straight to registration.
        wViewPager.offscreenPageLimit = wizardFragments.size
        wViewPager.setCurrentItem(registerStepIndex, true)
    }

    /**
     * Called by the registration page as its serial input changes; readiness gates both the button
     * and swiping past this page.
     */
    override fun onReadyForRegistration(ready: Boolean, serialInput: String) {
        if (ready) {
            serialForRegistration = serialInput
            setPagerEnabled(true)
            nextButton.isEnabled = true
        } else {
            serialForRegistration = null
            setPagerEnabled(false)
            nextButton.isEnabled = false
        }
    }

    /**
     * Shows the serial in a confirmation dialog whose register button starts the claim through
     * confirm().
     */
    private fun showConfirmRegistrationDialog() {
        val registerButton = CustomDialogButtonItem(getString(R.string.general__register), ContextCompat.getColor(this, R.color.green))
        {
            confirm()
        }

        val cancelButton = CustomDialogButtonItem(getString(R.string.general__back), ContextCompat.getColor(this, R.color.red))

        val dialog = DialogHelper.showCustomDialog(
            this,
            getString(R.string.weather_add__confirm_registration_title),
            customViewRes = R.layout.confirm_registration_dialog_add_new,
            positiveButton = registerButton,
            negativeButton = cancelButton
        )

        dialog?.getCustomView()?.run {
            this.findViewById<TextView>(R.id.wo_confirm_dialog_station_id_text)?.text = serialForRegistration.toString()
        }
    }

    /**
     * Sets confirmed before the request, so a later nextPage from the registration page moves on
     * to success instead of reopening the dialog.
     */
    private fun confirm() {
        confirmed = true
        val dialog = DialogHelper.showLoader(
            this,
            getString(R.string.weather_add__confirmation_loader_title),
            getString(R.string.weather_add__confirmation_loader_message)
        )

        val tycho = TychoClient()
        // A non-null payload means the claim succeeded, and the pager advances onto the success
        // page.
        tycho.claimDevice(serialForRegistration!!) { data, statusCode, error ->
            if (data != null) {
                dialog?.dismiss()
                nextPage()
            } else {
                // Reset so the user can retry the claim from the registration page.
                confirmed = false
                dialog?.dismiss()
                error?.let {
                    Timber.e(it)

                    val errorDialog = if(error is SocketTimeoutException) {
                        DialogHelper.showRequestTimedOutDialog(this, CustomDialogButtonItem(getString(R.string.general__ok), ContextCompat.getColor(this, R.color.primary)))
                    } else {
                        DialogHelper.showUnknownErrorDialog(this, CustomDialogButtonItem(getString(R.string.general__ok), ContextCompat.getColor(this, R.color.primary)))
                    }

                    // When an error dialog was shown, stop here; otherwise fall through to the
                    // status code handling.
                    if (errorDialog != null) {
                        return@claimDevice
                    }
                }
                //Numeric code
                statusCode?.let {
                    //404
                    if(statusCode == 404) {
                        // For an unknown serial, the registration page also shows the same message
                        // inline besides this dialog.
                        DialogHelper.showCustomDialog(
                            this,
                            getString(R.string.error__error),
                            message = getString(R.string.weather_add__registration_invalid_serial),
                            positiveButton = CustomDialogButtonItem(getString(R.string.general__ok), getColor(R.color.md_black_1000)))

                        val fragment = wizardFragments[registerStepIndex] as? WORegistrationFragment
                        fragment?.setErrorMessage(R.string.weather_add__registration_invalid_serial)

                        return@claimDevice
                    }

                    //anything else
                    DialogHelper.showUnknownErrorDialog(this, CustomDialogButtonItem(getString(R.string.general__ok), ContextCompat.getColor(this, R.color.primary)))
                }
            }
        }
    }

    /**
     * Steps back one page; only on the first page does the activity handle back itself.
     */
    override fun onBackPressed() {
        val actual = wViewPager.currentItem
        val backPage = actual - 1
        if(backPage >= 0) {
            wViewPager.setCurrentItem(backPage, true)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * With the current order: from page 6 the next page is 7, so an unconfirmed user gets the
     * network check and the confirmation dialog; from page 7 the next page is 8, which closes the
     * wizard; any other page simply advances.
     */
    private fun nextPage() {
        val nextPage = wViewPager.currentItem + 1
        if (nextPage == successStepIndex && confirmed == false) {
            if(!isNetworkAvailable()) {
                DialogHelper.showNoNetworkDialog(this, WeatherOnboardingActivityNextPageClosure)
                return
            }
            showConfirmRegistrationDialog()
        } else if (nextPage == successStepIndex + 1) {
            finish()
        } else {
            wViewPager.setCurrentItem(nextPage, true)
        }
    }

    /**
     * Disabling caps reachable pages at the current one: on page 2, pagerMax becomes 3, so a swipe
     * to page 3 is bounced back to 2 in onPageSelected. Enabling restores the full page count.
     */
    private fun setPagerEnabled(isEnabled: Boolean) {
        wViewPager.setEnabled(isEnabled)
        pagerMax = if (isEnabled) wizardFragments.size else (wViewPager.currentItem + 1).coerceAtMost(wizardFragments.size)
    }

    /**
     * Colors the dot at index with the accent color and the others grey.
     */
    private fun selectDot(index: Int) {
        val onColor = R.color.weather_primary
        val offColor = R.color.md_grey_500

        for (i in 0..weather_wizard_dot_holder.childCount) {
            if(i == index) {
                setDotColor(i, onColor)
            } else {
                setDotColor(i, offColor)
            }
        }
    }

    /**
     * The as? cast turns an index without an ImageView child into a no-op.
     */
    private fun setDotColor(index: Int, colorId: Int) {
        (weather_wizard_dot_holder.getChildAt(index) as? ImageView)?.setColorFilter(ContextCompat.getColor(this, colorId))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_weather_wizard, menu)
        return true
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Updates the dots, then pushes the pager back one page when past pagerMax or forward one page
     * when below pagerMin; that setCurrentItem call fires this method again for the corrected
     * page.
     */
    override fun onPageSelected(position: Int) {
        selectDot(position)
        if (position >= pagerMax) {
            wViewPager.setCurrentItem(position - 1, true)
        }
        if (position < pagerMin) {
            wViewPager.setCurrentItem(position + 1, true)
        }
    }

    /**
     * Serves pages straight from wizardFragments, so a pager position equals a list index.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return wizardFragments[position]
        }

        override fun getCount(): Int {
            return wizardFragments.size
        }
    }

    companion object {
        /**
         * Intent extra key read in onCreate for the device id.
         */
        const val BUNDLE_DEVICE_ID_KEY: String = "BUNDLE_DEVICE_ID_KEY"
        const val BUNDLE_WIZARD_TYPE_KEY: String = "BUNDLE_WIZARD_TYPE_KEY"
    }
}
