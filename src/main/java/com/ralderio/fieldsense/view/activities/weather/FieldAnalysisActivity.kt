/*
 * Shows an analysis screen for one field and an optional threat, both read from the launching
 * intent. onCreate resolves the field in FieldStore, builds a FieldAnalysisViewModel through a
 * custom factory and, on first creation, puts the view model's fragment in the container.
 * setupToolbar reads that view model for the title and subtitle, so it must run after the
 * assignment. The info menu item renders the view model's markdown info in a dialog.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.Threat
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.repository.stores.FieldStore
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.FieldAnalysisViewModel
import ru.noties.markwon.Markwon
import ru.noties.markwon.image.ImagesPlugin

class FieldAnalysisActivity : BaseActivity() {

	@Suppress("LateinitUsage")
	private lateinit var viewModel: FieldAnalysisViewModel

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.analyse_activity)

		run {
			getIntentData()?.let { data ->

				viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
					@Suppress("UNCHECKED_CAST")
					override fun <T : ViewModel> create(aClass: Class<T>): T {
						// The factory ignores the requested class and always builds a
						// FieldAnalysisViewModel from the intent's field and threat, hence the
						// unchecked cast.
						return FieldAnalysisViewModel(this@FieldAnalysisActivity, data.first, data.second) as T
					}
				}).get(FieldAnalysisViewModel::class.java)

				// After recreation the fragment manager restores the existing fragment, so
				// replacing it again would discard its state; commitNow applies the transaction
				// synchronously.
				if (savedInstanceState == null) supportFragmentManager
					.beginTransaction()
					.replace(R.id.container, viewModel.getFragment())
					.commitNow()
			}
		}

		setupToolbar()
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.menu_analysis_right, menu)

		menu?.findItem(R.id.info_button)?.setIcon(R.drawable.ic_info_outline)
		// The shared menu resource includes a direct-treatment item that is hidden on this screen.
		menu?.findItem(R.id.direct_treatment_button)?.isVisible = false

		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		return when (item.itemId) {
			android.R.id.home -> {
				onBackPressed()
				true
			}

			R.id.info_button -> {
				// When getInfo returns null no dialog opens, but the item still counts as handled.
				viewModel.getInfo()?.let { info ->
					DialogHelper.showCustomDialog(
						activity = this,
						customViewRes = R.layout.analysis_info_layout
					)?.run {
						getCustomView()?.let { customView ->
							val imagesPlugin = ImagesPlugin.create(this@FieldAnalysisActivity)
							val markwon = Markwon.builder(this@FieldAnalysisActivity).usePlugin(imagesPlugin).build()

							val textView = customView.findViewById<TextView>(R.id.analysis_info_dialog_content)
							// Markdown is parsed, rendered and then set on the TextView; the
							// images plugin lets image references in the info load.
							markwon.setParsedMarkdown(textView, markwon.render(markwon.parse(info)))

							customView.findViewById<Button>(R.id.analysis_info_dialog_button).setOnClickListener {
								// Inside run, this is the dialog, so the button closes it.
								this.dismiss()
							}
						}
					}
				}

				true
			}

			else -> super.onOptionsItemSelected(item)
		}
	}

	/**
	 * Returns null when no field matches, e.g. a missing extra defaults to -1L. The threat is null
	 * without its extra, and valueOf throws for an unknown name.
	 */
	fun getIntentData(): Pair<Field, Threat?>? {
		val fieldId = intent.getLongExtra("FIELD_ID_INTENT_KEY", -1L)
		val field = FieldStore.instance.fields.firstOrNull { it.fieldId == fieldId }

		return field?.let { f ->
			val threat = intent.getStringExtra("PEST_TYPE_INTENT_KEY")?.let { Threat.valueOf(it) }

			Pair(f, threat)
		}
	}

	private fun setupToolbar() {
		setSupportActionBar(findViewById(R.id.toolbar))

		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setHomeButtonEnabled(true)

		val upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)!!
		upArrow.setTint(Color.BLACK)
		supportActionBar?.setHomeAsUpIndicator(upArrow)

		supportActionBar?.run {
			setDisplayShowTitleEnabled(false)

			// The default title is hidden, and these layout TextViews show the view model's text
			// instead.
			val titleTextView = findViewById<TextView>(R.id.title_textview)
			titleTextView.typeface = semiBoldFont
			titleTextView.text = viewModel.getTitle()

			val subtitleTextView = findViewById<TextView>(R.id.subtitle_textview)
			subtitleTextView.typeface = regularFont
			subtitleTextView.text = viewModel.getSubtitle()
		}
	}
}
