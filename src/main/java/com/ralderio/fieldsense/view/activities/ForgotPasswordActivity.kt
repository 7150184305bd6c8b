/*
 * Lets a user ask for a password reset. onCreate styles the toolbar, title and fonts, then wires
 * up the remind-me button. A tap hides the keyboard, trims the typed email and sends it through
 * the application's kanisaService.resetPassword call, enqueued asynchronously. A 204 reply shows a
 * confirmation snackbar. Any other status, or a failed call, goes to failure(), which shows an
 * error snackbar. Both outcomes do their view work through runOnUiThread.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        // Toolbar
        setSupportActionBar(findViewById(R.id.forgot_toolbar))
        // The back arrow, header background and custom title are applied only when the layout's
        // toolbar has become the support action bar.
        supportActionBar?.also {
            val icon = IconicsDrawable(this, GoogleMaterial.Icon.gmd_arrow_back)
                    .color(IconicsColor.colorRes(R.color.white))
                    .size(IconicsSize.dp(16))
            with(it) {
                setBackgroundDrawable(ContextCompat.getDrawable(this@ForgotPasswordActivity, R.drawable.header_background))
                // Action Bar
                setDisplayHomeAsUpEnabled(true)
                setHomeAsUpIndicator(icon)
                // The built-in title is hidden so that the custom title view inside the toolbar
                // carries the text instead.
                setDisplayShowTitleEnabled(false)
                // Title
                with(findViewById<TextView>(R.id.title_textview)) {
                    typeface = semiBoldFont
                    text = getString(R.string.restore__restore_password)
                }
            }
        }


        // Account Description
        with(findViewById<TextView>(R.id.forgot_password_description)) {
            typeface = boldFont
        }

        // Email Label
        with(findViewById<TextInputEditText>(R.id.recover_email)) {
            typeface = regularFont
        }

        // Button.
        with(findViewById<Button>(R.id.fragment_forgotten_password_remind_me_bottom)) {
            typeface = regularFont
        }

        // Click event
        findViewById<Button>(R.id.fragment_forgotten_password_remind_me_bottom).setOnClickListener {

            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(it.windowToken, 0)

            val jsonType = MediaType.parse("application/json")

            val editText = findViewById<TextInputEditText>(R.id.recover_email)
            val email = editText.text.toString().trim { ch -> ch <= ' ' }
            val jsonBody = RequestBody.create(jsonType, email)

            val call = FieldSenseApplication.instance.kanisaService.resetPassword(jsonBody)

            call.enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    try {
                        // Only 204 No Content counts as success; a 200 or any error status falls
                        // through to failure().
                        if (response.code() == 204) {
                            runOnUiThread {
                                DialogHelper.showCustomSnackBar(
                                        this@ForgotPasswordActivity,
                                        findViewById(R.id.forgot_activity),
                                        getString(R.string.restore__email_sent),
                                        -2
                                )
                            }
                        } else {
                            failure()
                        }
                    } finally {
                        // The close runs in finally, so the error body is released whichever
                        // branch ran; on a successful reply errorBody() is null and nothing is
                        // closed.
                        response.errorBody()?.close()
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    failure()
                }

            })

        }

    }

    private fun failure() {
        runOnUiThread {
            // The message string comes from the application context, and no snackbar is shown if
            // that context is null.
            FieldSenseApplication.instance.applicationContext?.also {
                val snackBar = Snackbar.make(
                        findViewById(R.id.forgot_activity),
                        it.getString(R.string.restore__email_failed),
                        Snackbar.LENGTH_LONG
                )
                snackBar.show()
            }
        }
    }

}
