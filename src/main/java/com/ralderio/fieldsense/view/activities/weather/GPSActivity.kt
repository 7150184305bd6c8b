/*
 * Shows the device's live GPS position and lets the user save it, together with the device label
 * from the intent, through updateWeatherStationLocation. Once registered with the LocationTracker,
 * onLocationChanged keeps the latest fix and enables saving. save sends the fix and then refetches
 * farm settings on an IO thread. On success the activity returns result 100 and closes; on failure
 * it stays open and shows an error dialog.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.logic.vrm.LocationTracker
import com.ralderio.fieldsense.repository.persistence.preferences.SettingsParser
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.model.LatLng
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_gps.*
import timber.log.Timber
import java.util.Locale

class GPSActivity : BaseActivity(), LocationSource.OnLocationChangedListener {

    private lateinit var locationTracker: LocationTracker
    /**
     * Latest fix; it stays null until the first update, and save needs it.
     */
    private var location: Location? = null
    private var loader: MaterialDialog? = null
    private val disposables = CompositeDisposable()

    /**
     * Read from the intent on every access; onCreate closes the screen when it is missing.
     */
    private val deviceLabel: String?
        get() = intent.getStringExtra("DEVICE_LABEL_INTENT_KEY")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gps)

        if (deviceLabel == null) {
            // finish does not end onCreate, so the return is needed to skip the rest of the setup.
            finish()
            return
        }

        setupToolbar()
        setupUI()

        locationTracker = LocationTracker(this)
        // With permission, the user is asked to turn location services on; without it, the
        // permission is requested first. The listener is registered in both cases.
        if (Permissions.canUseGps(this)) {
            Permissions.requestLocationServices(this)
        } else {
            Permissions.requestGPSPermissions(this)
        }
        locationTracker.addListener(this)
    }

    override fun onDestroy() {
        // onCreate may have finished early, before the tracker was created.
        if (::locationTracker.isInitialized) {
            locationTracker.deactivate()
        }
        // Clearing disposes the save call, so its callbacks never touch a destroyed activity.
        disposables.clear()
        loader?.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                android.R.id.home -> {
                    onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Goes on only for a granted location request. An empty result means the request was
        // interrupted, and any denied entry also stops here.
        if (requestCode == Permissions.REQUEST_USER_LOCATION && grantResults.isNotEmpty()
                && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            Permissions.requestLocationServices(this)
            locationTracker.addListener(this)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(ContextCompat.getDrawable(this@GPSActivity, R.drawable.ic_close_black))
            setDisplayShowTitleEnabled(false)
        }
        title_textview.typeface = semiBoldFont
        title_textview.text = getString(R.string.settings_set_position)
    }

    private fun setupUI() {
        gps_description_textview.typeface = regularFont
        gps_description_textview.text = getString(R.string.gps__set_position_description)
        gps_position_textview.typeface = boldFont
        gps_position_textview.text = getString(R.string.gps__locating)
        gps_accuracy_textview.typeface = regularFont

        cancel_button.typeface = boldFont
        cancel_button.text = getString(R.string.general__cancel)
        cancel_button.setOnClickListener { onBackPressed() }

        save_button.typeface = boldFont
        save_button.text = getString(R.string.general__save)
        save_button.isEnabled = false
        save_button.setOnClickListener { save() }
    }

    override fun onLocationChanged(location: Location) {
        this.location = location
        // Locale.US keeps a dot as the decimal separator in every app language, so 59.4372,
        // 24.7536 shows as "59.437200, 24.753600".
        gps_position_textview.text = String.format(Locale.US, "%.6f, %.6f", location.latitude, location.longitude)
        gps_accuracy_textview.text = if (location.hasAccuracy()) {
            // Accuracy in metres is rounded, so 12.6 shows as 13; a fix without accuracy clears
            // the line.
            getString(R.string.gps__accuracy_formatted, Math.round(location.accuracy))
        } else {
            null
        }
        // Any fix, with or without accuracy, enables saving.
        save_button.isEnabled = true
    }

    private fun save() {
        // Returns without doing anything if the label is missing or no fix has arrived yet.
        val label = deviceLabel ?: return
        val current = location ?: return

        loader = DialogHelper.showLoader(this, getString(R.string.general__this_will_take_a_moment_message))
        // andThen starts the settings fetch only after the location update completes. Both run on
        // an IO thread, and the callbacks run on the main thread.
        disposables.add(
                SettingsParser().updateWeatherStationLocation(LatLng(current.latitude, current.longitude), label)
                        .andThen(KanisaClient().getFarmSettings())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            loader?.dismiss()
                            // Result code 100 with an empty intent goes back to the caller.
                            setResult(100, Intent())
                            finish()
                        }, { error ->
                            Timber.e(error)
                            // The activity stays open on failure, so the user can try again.
                            loader?.dismiss()
                            DialogHelper.showUnknownErrorDialog(this,
                                    CustomDialogButtonItem(getString(R.string.general__ok), ContextCompat.getColor(this, R.color.colorPrimary)))
                        })
        )
    }
}
