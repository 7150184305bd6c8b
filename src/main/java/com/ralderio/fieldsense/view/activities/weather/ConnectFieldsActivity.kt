/*
 * Lets the user pick fields to link to a weather station, then runs the connect request followed
 * by a field refresh. onCreate looks up the station from an intent extra, builds
 * ConnectFieldsViewModel through a custom factory, and finishes if no station matches. A
 * messageState flag moves between CONNECT, SUCCESS and FAILED. The selected-fields observer
 * redraws the save prompt only while in CONNECT, so success and error messages are not replaced.
 * The save action calls connect, whose result leads to showSuccess or showFailure, and the failure
 * dialog's OK button returns to the connect prompt.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.repository.service.MessageService
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.repository.stores.WeatherStationStore
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.fragments.weather.fields.ConnectFieldsFragment
import com.ralderio.fieldsense.view.fragments.weather.fields.ConnectFieldsFragmentCallback
import com.ralderio.fieldsense.view.fragments.weather.fields.ConnectFieldsViewModel
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.google.android.gms.maps.GoogleMap

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class ConnectFieldsActivity : BaseActivity(), ConnectFieldsFragmentCallback {
    private var loader: MaterialDialog? = null
    private val disposables: CompositeDisposable = CompositeDisposable()
    private lateinit var viewModel: ConnectFieldsViewModel

    /**
     * Starts in CONNECT. showSuccess and showFailure change it so the observer below stops
     * re-showing the prompt.
     */
    private var messageState = MessageState.CONNECT

    private enum class MessageState {
        CONNECT,
        FAILED,
        SUCCESS,
    }

    /**
     * Registered with observeForever in onCreate, so it is not tied to the lifecycle and has to be
     * removed in onDestroy.
     */
    private val selectedFieldsObserver =
        Observer<Map<Long, Field>> {
            if (messageState == MessageState.CONNECT) {
                showConnect()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is missing or no station has that id, viewModel stays unset, and the check
        // below then finishes the activity.
        intent.getStringExtra("DEVICE_ID_INTENT_KEY")?.let {
            WeatherStationStore.instance.allStations.firstOrNull { station -> station.id == it }?.let {
                viewModel =
                    ViewModelProviders.of(
                        this,
                        object : ViewModelProvider.Factory {
                            // Passes the activity and the matched station to the view model. The
                            // unchecked cast is needed because create is generic in T.
                            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                @Suppress("UNCHECKED_CAST")
                                return ConnectFieldsViewModel(this@ConnectFieldsActivity, it) as T
                            }
                        },
                    ).get(ConnectFieldsViewModel::class.java)
            }
        }
        // Returning before setContentView keeps the later viewModel reads from hitting an
        // uninitialized lateinit.
        if (!::viewModel.isInitialized) {
            finish()
            return
        }
        setContentView(R.layout.activity_fields)
        (supportFragmentManager.findFragmentById(R.id.fragment_map) as? ConnectFieldsFragment)?.connectFieldsFragmentCallback = this
        setupToolbar()
        viewModel.getSelectedFields().observeForever(selectedFieldsObserver)
        showConnect()
    }

    /**
     * Reports the menu as shown without inflating any items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean = true

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // The toolbar's close icon goes through onBackPressed, so the exit event is logged
            // here too.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onBackPressed() {
        AnalyticsService.instance.logEvent("WSSCFExit")
        super.onBackPressed()
    }

    private fun setupToolbar() {
        val barLayout = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(barLayout)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        // Replaces the default up arrow with a close icon.
        supportActionBar?.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_close_black))

        supportActionBar?.let {
            // Hides the built-in title. The layout's own title and subtitle views show the view
            // model's text instead.
            it.setDisplayShowTitleEnabled(false)
            val title = findViewById<TextView>(R.id.title_textview)
            title.typeface = semiBoldFont
            title.text = viewModel.title

            val subtitle = findViewById<TextView>(R.id.subtitle_textview)
            subtitle.typeface = regularFont
            subtitle.text = viewModel.subTitle
        }
    }

    override fun onDestroy() {
        disposables.clear()
        // Needed because onCreate can finish before viewModel is assigned, and onDestroy still
        // runs in that case.
        if (::viewModel.isInitialized) {
            viewModel.getSelectedFields().removeObserver(selectedFieldsObserver)
        }
        MessageService.instance.dismissMessage()
        loader?.dismiss()
        super.onDestroy()
    }

    private fun connect() {
        MessageService.instance.dismissMessage()

        loader =
            DialogHelper.showLoader(
                this,
                getString(R.string.fields_add__connecting_to_weather_station_title),
                getString(R.string.general__this_will_take_a_moment_message),
            )

        // Fields are refetched only after connect completes. An error from either step goes to the
        // failure handler.
        disposables.add(
            viewModel.connect().andThen(
                FieldStore.instance.fetchFields(true),
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        showSuccess()
                    },
                    { error ->
                        showFailure()
                        Timber.e(error)
                    },
                ),
        )
    }

    private fun showSuccess() {
        // Set before the message appears, so a later selection change cannot overwrite the success
        // message.
        messageState = MessageState.SUCCESS
        loader?.dismiss()
        MessageService.instance
            .showMessage(
                this,
                getString(R.string.fields_add__connect_success_title),
                getString(R.string.fields_add__connect_success_message),
                getString(R.string.general__ok),
                true,
            ) {
                // The activity closes once the user acknowledges the success message.
                finish()
            }
    }

    private fun showFailure() {
        messageState = MessageState.FAILED
        loader?.dismiss()
        DialogHelper.showUnknownErrorDialog(
            this,
            CustomDialogButtonItem(
                getString(R.string.general__ok),
                ContextCompat.getColor(this, R.color.colorPrimary),
            ) {
                // Returns to CONNECT so the user can try saving again.
                messageState = MessageState.CONNECT
                showConnect()
            },
        )
    }

    private fun showConnect() {
        messageState = MessageState.CONNECT
        MessageService.instance.showMessage(
            this,
            viewModel.messageTitle,
            viewModel.messageHelpText,
            getString(R.string.general__save),
            viewModel.isSaveEnabled,
        ) {
            // Logs the save tap before starting the connection.
            AnalyticsService.instance.logEvent("WSSCFSave")
            connect()
        }
    }

    override fun mapReady(map: GoogleMap) {
        // no-op
    }

    /**
     * Updates the current message in place with the latest title, help text and save-enabled state
     * instead of showing it again.
     */
    override fun onFieldClicked() {
        MessageService.instance.updateMessageView(
            this,
            viewModel.messageTitle,
            viewModel.messageHelpText,
            getString(R.string.general__save),
            viewModel.isSaveEnabled,
        )
    }
}
