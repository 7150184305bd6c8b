/*
 * Shows the account screen: user name and role, a farm list, and language, logout and done
 * buttons. The view model is built in onCreate and then feeds the labels and the farm adapter.
 * Picking a farm asks the view model to switch farms and closes the screen once that works. A
 * result code of 102 coming back from the language screen is kept in the view model, which redraws
 * the text. Back and Done then return that code to the caller, and logout returns 100.
 */
package com.ralderio.fieldsense.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Farm
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.view.adapters.AccountAdapter
import com.ralderio.fieldsense.view.adapters.AccountRecylerViewListener
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.lightFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.AccountViewModel

import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : BaseActivity(), AccountRecylerViewListener {

    // Set in onCreate before setupUI runs, since every label and the adapter read from it.
    private lateinit var viewModel: AccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account)

        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // ViewModelProviders keeps one instance per activity across configuration changes, so the
        // factory runs only when none is stored yet.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return AccountViewModel(this@AccountActivity) as T
            }
        }).get(AccountViewModel::class.java)

        setupUI()
    }

    override fun onBackPressed() {
        // Returns the locale code only if the language screen set it; with null, no result is set
        // here.
        viewModel.localeResultCode?.let { setResult(it, Intent()) }

        AnalyticsService.instance.logEvent("MMADone")

        super.onBackPressed()
    }

    //region Update Locale

    private fun updateLocale() {
        // Reloads every localized label after a language change. It also rebuilds the adapter so
        // the farm rows are redrawn with the new strings.
        account_logout_button.text = getString(R.string.account__logout)
        account_description_textview.text = getString(R.string.account__select_account)
        // The role text comes from the view model, not from resources, so it is fetched again
        // here.
        account_user_role_textview.text = viewModel.getUserRole()
        account_done_button.text = getString(R.string.general__done)
        account_language_button.text = getString(R.string.account_language)

        setupRecyclerView()
    }

    //endregion

    //region Setup

    private fun setupUI() {
        account_user_name_textview.typeface = boldFont
        account_user_role_textview.typeface = lightFont
        account_logout_button.typeface = lightFont
        account_description_textview.typeface = regularFont

        account_user_name_textview.text = viewModel.getUserName()
        account_user_role_textview.text = viewModel.getUserRole()

        account_language_button.typeface = semiBoldFont
        account_language_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@AccountActivity, LanguageActivity::class.java)
                // The language screen is started for a result; its answer arrives in
                // onActivityResult.
                startActivityForResult(intent, 102)
            }
        })

        account_logout_button.typeface = semiBoldFont
        account_logout_button.setOnClickListener {
            AnalyticsService.instance.logEvent("MMALogout")

            // The screen sets result 100 and finishes only in the callback that doDoLogout runs
            // when it is done.
            FieldSenseApplication.getInstance().doLogout(R.string.account__logged_out) {
                val intent = Intent()
                setResult(100, intent)
                finish()
            }
        }

        account_done_button.typeface = boldFont
        account_done_button.setOnClickListener {
            // Same result and event as onBackPressed, so both ways out give the caller the same
            // locale code.
            viewModel.localeResultCode?.let { setResult(it, Intent()) }

            AnalyticsService.instance.logEvent("MMADone")

            finish()
        }

        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // A new adapter is made on each call over the view model's current farms list.
        account_recyclerview.adapter = AccountAdapter(this, viewModel.farms, this)
        account_recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }
    //endregion

    //region Card view listener

    override fun onCardViewClicked(farm: Farm?) {
        farm?.let {
            // The select event is logged with the farm id whether or not the switch worked. The
            // screen closes only when success is true, so on failure the user stays on the list.
            viewModel.changeFarm(it.farmId) { success ->
                val bundle = Bundle()
                bundle.putInt("MMASelectFarmValue", it.farmId)
                AnalyticsService.instance.logEvent("MMASelectFarm", bundle)

                if (success) finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only result code 102 is handled. It is stored so that a later Back or Done passes it on.
        if (resultCode == 102) {
            viewModel.localeResultCode = resultCode
            updateLocale()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
    //endregion
}
