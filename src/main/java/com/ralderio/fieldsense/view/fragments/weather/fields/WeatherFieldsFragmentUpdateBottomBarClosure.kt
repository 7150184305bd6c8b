package com.ralderio.fieldsense.view.fragments.weather.fields

import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.fragment.app.FragmentActivity
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Season
import com.ralderio.fieldsense.view.views.CustomBarView
import io.reactivex.functions.Consumer

/**
 * Consumer responsible for handling the seasons in the bottom bar. The consumer
 * takes the received seasons and fills them in a Spinner added to the left side of the bar.
 *
 * @property act FragmentActivity, the activity being called from.
 * @property customBarView CustomBarView, the view that we should add the spinner to.
 */
internal class WeatherFieldsFragmentUpdateBottomBarClosure(private val act: FragmentActivity,
                               private val customBarView: CustomBarView)
    : Consumer<List<Season>> {
    override fun accept(seasons: List<Season>) {
        val spinner = Spinner(act)
        val seasonNames = arrayListOf<String>()

        for (season in seasons) {
            // A season with a null or empty name is shown by its year, converted to text.
            val name =
                    if (season.name.isNullOrEmpty()) "${season.year}"
                    else season.name
            if (name != null) seasonNames.add(name)
        }

        // With zero or one season there is nothing to choose, so the layout that looks disabled is
        // used.
        val layout =
                if (seasonNames.size == 0 || seasonNames.size == 1)
                    R.layout.spinner_item_centered_disabled
                else R.layout.spinner_item_centered

        val adapter = ArrayAdapter(act, layout, seasonNames)
        spinner.adapter = adapter
        spinner.setSelection(0)
        // The spinner is always disabled. The layout choice only changes how it looks.
        spinner.isEnabled = false

        // Each call builds a new spinner and adds it to the bar.
        customBarView.addViewToLeftSide(spinner)
    }
}
