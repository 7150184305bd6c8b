/*
 * Runs the sign-in screen, where RxBinding streams from the email and password fields turn the
 * login button on or off, and a login tap sends a request through KanisaClient that opens
 * MenuActivity on success. onCreate only builds the streams, and subscribeObservables attaches
 * them each time the activity resumes. Screen streams live in disposables, which are cleared at
 * onStop. The network call lives in requestDisposables, so it keeps running until onDestroy. A
 * result code of 102 from LanguageActivity makes updateLocale reload every visible label.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.service.KanisaClient
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.isValidEmail
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {
    companion object {
        val TAG: String = LoginActivity::class.java.simpleName
    }

    /**
     * Holds the screen subscriptions. They are cleared in onStop and rebuilt in onResume, so a
     * stopped activity never reacts to its views.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Holds login requests apart from the screen subscriptions, so a request still running at
     * onStop can finish and open the menu. It is cleared only in onDestroy.
     */
    private val requestDisposables: CompositeDisposable = CompositeDisposable()

    private lateinit var clickAwayObservable: Observable<Any>
    private lateinit var emailObservable: Observable<CharSequence>
    private lateinit var passwordObservable: Observable<CharSequence>
    private lateinit var formObservable: Observable<Pair<Boolean, Boolean>>
    private lateinit var loginObservable: Observable<Any>
    private lateinit var forgotObservable: Observable<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // FLAG_LAYOUT_NO_LIMITS lets the window layout extend past the screen edges.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // The extra is read as a string resource id. A value of -1 means no reason was passed, so
        // no toast is shown.
        val logoutReason = intent.getIntExtra("LOGOUT_REASON", -1)
        if (logoutReason != -1) {
            Toast.makeText(this, getString(logoutReason), Toast.LENGTH_LONG).show()
        }
        // Turning on error mode up front keeps space for the messages that loginFailed sets.
        usernameContainer.isErrorEnabled = true
        passwordContainer.isErrorEnabled = true

        clickAwayObservable = RxView.clicks(fragment_login_root)
                .observeOn(AndroidSchedulers.mainThread())
        emailObservable = RxTextView.textChangeEvents(login_fragment_email)
                .map { it.view().text }
        passwordObservable = RxTextView.textChangeEvents(login_fragment_password)
                .map { it.view().text }

        // combineLatest emits only after both fields have emitted, then again on every change to
        // either field. distinctUntilChanged drops repeated pairs. For example, typing more
        // password characters while the email stays valid keeps the pair (true, true), so the
        // button is not updated again.
        formObservable = Observables.combineLatest(emailObservable, passwordObservable) { email: CharSequence, password: CharSequence ->
            Pair(email.toString().isValidEmail(), password.toString().isNotEmpty())
        }.distinctUntilChanged()

        // throttleFirst passes the first tap and drops any further taps within one second, so a
        // double tap does not start two login requests.
        loginObservable = RxView.clicks(login_button)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())

        forgotObservable = RxView.clicks(login_forgot_password_button)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())

        language_button.setOnClickListener {
            // LanguageActivity is started with request code 102, and onActivityResult reacts when
            // the result code is 102.
            startActivityForResult(Intent(this, LanguageActivity::class.java), 102)
        }

        login_version_textview.text = String.format(
                getString(R.string.login__version_formatted),
                "4.3.14"
        )
    }

    /**
     * Hides the soft keyboard on every touch while a view has focus. The event is still passed to
     * super, so the touch is handled as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        currentFocus?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        subscribeObservables()
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    override fun onDestroy() {
        requestDisposables.clear()
        super.onDestroy()
    }

    private fun subscribeObservables() {
        // Clearing first means repeated onResume calls without an onStop do not stack duplicate
        // subscriptions.
        disposables.clear()
        disposables.add(clickAwayObservable.subscribe {
            hideKeyboard()
        })

        disposables.add(formObservable.subscribe {
            val valid = it.first && it.second
            val color = if (valid) R.color.green else R.color.md_grey_500
            login_button.isEnabled = valid
            login_button.setBackgroundColor(ContextCompat.getColor(this@LoginActivity, color))
        })

        disposables.add(loginObservable.subscribe {
            hideKeyboard()
            // The text is trimmed before sending. A null field gives the string "null", because
            // toString is called on the nullable result.
            val email = login_fragment_email.text?.trim().toString()
            val password = login_fragment_password.text?.trim().toString()
            var loader: MaterialDialog? = null
            // subscribeOn runs the request on the io scheduler, and observeOn delivers results on
            // the main thread. doOnSubscribe runs where subscribe is called, on the main thread in
            // this click handler, so the loader dialog is created there and captured in loader for
            // both outcomes.
            requestDisposables.add(KanisaClient().doManualLogin(email, password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe {
                        loader = DialogHelper.showLoader(this@LoginActivity, getString(R.string.login__logging_in), getString(R.string.login__downloading_data))
                    }
                    .subscribe({
                        FieldSenseApplication.getInstance().setUserInfo()
                        val intent = Intent(this@LoginActivity, MenuActivity::class.java)
                        // NEW_TASK with CLEAR_TOP, together with finish(), leaves the login screen
                        // out of the back stack once the menu opens.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                        loader?.dismiss()
                    }, {
                        loginFailed(it)
                        loader?.dismiss()
                    }))
        })

        disposables.add(forgotObservable.subscribe {
            hideKeyboard()
            val intent = Intent(this@LoginActivity, ForgotPasswordActivity::class.java)
            startActivity(intent)
        })
    }

    private fun updateLocale() {
        usernameContainer.hint = getString(R.string.general__email)
        passwordContainer.hint = getString(R.string.login__password)
        login_button.text = getString(R.string.login__signin)
        login_forgot_password_button.text = getString(R.string.login__forgot_password)
        login_version_textview.text = String.format(getString(R.string.login__version_formatted), "4.3.14")
    }

    /**
     * On an HTTP 401, both fields are marked. The email field gets a single space so it shows the
     * error state without text. The failure toast is shown for every error, including 401.
     */
    fun loginFailed(throwable: Throwable) {
        if ((throwable as? HttpException)?.code() == 401) {
            OnUI {
                usernameContainer.error = " "
                passwordContainer.error = resources.getString(R.string.error_network__incorrect_credentials)
            }
        }

        val errorMsg = getString(R.string.login__failed_title)
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show()
    }

    fun hideKeyboard() {
        currentFocus?.let {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Labels are reloaded only when the result code is 102, so other results leave the text as
        // it is.
        if (resultCode == 102) {
            updateLocale()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
