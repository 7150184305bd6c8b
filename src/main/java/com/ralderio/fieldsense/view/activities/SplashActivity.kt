/*
 * Runs the startup gate before any other screen: each resume checks connectivity, then passes five
 * callbacks to a version check. Those callbacks arm a 30-second timeout, cancel it, show an update
 * prompt, show a fatal-error dialog, or continue on the success path. Success leads to a Google
 * Play services check and then to an automatic login that opens the menu. Dialog buttons and
 * navigation to the login or menu screens cancel the single shared timeout handler, and onPause
 * and onSaveInstanceState cancel it too. Login subscriptions are kept in a container that is
 * cleared in onDestroy.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.LocalizationUtil
import com.ralderio.fieldsense.view.utils.lightFont
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {
	// Holds the pending timeout. It stays null until the first version check arms it, and
	// startTimeoutHandler replaces it with a new Handler each time it runs.
	private var handler: Handler? = null
	// Collects login subscriptions so onDestroy can drop their callbacks once the activity is
	// gone.
	private val disposables = CompositeDisposable()

	private val isNetworkAvailable: Boolean
		get() {
			val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			// activeNetworkInfo may be null when no network is active, so it is checked first;
			// isConnected is only read on a network that is present.
			if (connectivityManager.activeNetworkInfo != null && connectivityManager.activeNetworkInfo.isConnected) {
				return true
			}
			return false
		}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Reads the current language and stores it again before the layout is inflated.
		LocalizationUtil.saveLanguage(this, LocalizationUtil.getLanguage(this))
		setContentView(R.layout.activity_splash)

		val copyrightTV = findViewById<TextView>(R.id.textView4)
		copyrightTV.typeface = lightFont
		textView4.text = getString(R.string.login__version_formatted).format("4.3.14")

		// Lets content draw under the system bars, and the flags below hide those bars in
		// immersive mode.
		window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
		val decor = window.decorView
		decor.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
				or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				or View.SYSTEM_UI_FLAG_FULLSCREEN
				or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
	}

	override fun onDestroy() {
		super.onDestroy()

		disposables.clear()
	}

	override fun onResume() {
		super.onResume()

		FieldSenseApplication.instance.onActivityResumed(this)

		// Without a connection no version check starts, so no timeout is armed. The dialog's
		// callback closes this activity and those below it in the task.
		if (!isNetworkAvailable) {
			handleNoNetworkError()
			return
		}

		val kanisaClient = KanisaClient()
		// The callbacks are, in order: arm the timeout, cancel it, show the update prompt,
		// continue to the Play services check, and show the fatal error.
		kanisaClient.doVersionCheck(
				{ this.startTimeoutHandler() },
				{ this.cancelTimeoutHandler() },
				{ this.showUpdateDialog() },
				{ this.onVersionValid() },
				{ this.showFatalError() }
		)
	}

	override fun onPause() {
		FieldSenseApplication.instance.onActivityPaused(this)
		// Cancelling here keeps a timeout from opening a dialog after the user has left. onResume
		// starts a fresh check, which can arm a new one.
		cancelTimeoutHandler()

		super.onPause()
	}

	override fun onSaveInstanceState(outState: Bundle) {
		cancelTimeoutHandler()

		super.onSaveInstanceState(outState)
	}

    private fun handleNoNetworkError() =
        cancelTimeoutHandler().also { DialogHelper.showNoNetworkDialog(this) { finishAffinity() } }

	/**
	 * Cancels the current timeout handler (started via startTimeoutHandler), if any
     */
    internal fun cancelTimeoutHandler() {
        // Passing null removes every queued callback and message of this handler. When no timeout
        // was ever started, the safe call does nothing.
        handler?.removeCallbacksAndMessages(null)
    }

	/**
	 * Starts a timeout handler to handle server communication taking too long
     */
    private fun startTimeoutHandler() = {
        showTimeoutMessage()
        cancelTimeoutHandler()
    }.run { handler = Handler().also { it.postDelayed({ this() }, SERVER_TIMEOUT_MILLIS) } }

    // A SUCCESS status proceeds to login. A user-resolvable status shows the platform dialog plus
    // a notification, and cancelling that dialog finishes the activity. Any other status finishes
    // without a message.
    private fun onVersionValid() =
        GoogleApiAvailability.getInstance().let { googleApiAvailability ->
            googleApiAvailability.isGooglePlayServicesAvailable(applicationContext).let {
                when {
                    it == ConnectionResult.SUCCESS ->
                        tryAutomaticLoginOrStartLoginActivity()
                    googleApiAvailability.isUserResolvableError(it) -> {
                        googleApiAvailability.showErrorDialogFragment(this, it, REQUEST_GOOGLE_PLAY_SERVICES) { finish() }
                        googleApiAvailability.showErrorNotification(this, it)
                    }
                    else -> finish()
                }
            }
        }

    // Login runs on the io scheduler and reports back on the main thread. On success it cancels
    // the timeout, sets user info, opens MenuActivity and finishes so Back skips the splash.
    // Errors are handed to SplashActivityTryAutomaticLoginOrStartLoginActivityClosure2x1 on the
    // UI.
    private fun tryAutomaticLoginOrStartLoginActivity() {
        disposables.add(KanisaClient().doAutomaticLogin()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { cancelTimeoutHandler().also { FieldSenseApplication.instance.setUserInfo() }
                    .run { startActivity(Intent(this@SplashActivity, MenuActivity::class.java)); finish() } },
                { OnUI(SplashActivityTryAutomaticLoginOrStartLoginActivityClosure2x1(this)) }
            ))
    }

    internal fun transitionToLogin() {
        // Posting defers the switch to a later pass of this thread's message queue instead of
        // running it inside the caller.
        Handler().post {
            with(Intent(this@SplashActivity, LoginActivity::class.java)) {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(this)
            }

            cancelTimeoutHandler()
            finish()
        }
    }
    internal fun goToMarket() {
		try {
			// Any failure, such as no app able to open the market URL, is swallowed, and the
			// splash stays open.
			startActivity(Intent(Intent.ACTION_VIEW).also { it.data = Uri.parse(resources.getString(R.string.app_market_url)) })
		} catch (ignored: Exception) {}
	}

    private fun showTimeoutMessage() =
        OnUI {
            // The OK button cancels the timeout and then opens the market page.
            DialogHelper.showRequestTimedOutDialog(this,
                CustomDialogButtonItem(getString(R.string.general__ok),
                    ContextCompat.getColor(this, R.color.primary)) { cancelTimeoutHandler().also { OnUI(::goToMarket) } })
        }

    private fun showFatalError() =
        OnUI {
            // The OK button cancels the timeout and then restarts the application.
            DialogHelper.showUnknownErrorDialog(this,
                CustomDialogButtonItem(getString(R.string.general__ok),
                    ContextCompat.getColor(this, R.color.red)) { cancelTimeoutHandler().also { FieldSenseApplication.instance.restartApplication() }}
            )
        }

    private fun showUpdateDialog() =
        OnUI(SplashActivityShowUpdateDialogClosure(this))

    companion object {
		private const val REQUEST_GOOGLE_PLAY_SERVICES = 1722
		// 30000 ms: the timeout dialog appears 30 seconds after startTimeoutHandler runs unless
		// the timeout is cancelled first.
		private const val SERVER_TIMEOUT_MILLIS = 30000L
	}
}
