/*
 * Loads localized help entries from a bundled JSON asset and shows each one in a dialog until the
 * user dismisses it. getHelpForKey parses the asset into maps keyed by key, id and language, then
 * passes the chosen entry to a callback. presentHelp takes that entry, skips null and opens a
 * dialog whose title and description are rendered as Markdown. Dismissing the dialog stores the
 * entry's id in shared preferences, and later calls without forceShow skip any id already stored
 * there.
 */
package com.ralderio.fieldsense.repository.service

import android.app.Activity
import android.content.Context
import android.text.Spanned
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.FieldSenseApplication
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.whatsnew.News
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.DisplayUtils
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.InputStream
import java.util.Locale
import ru.noties.markwon.Markwon
import ru.noties.markwon.image.ImagesPlugin

class HelpService {

    companion object {
        /**
         * Shared instance; the class holds no state of its own apart from the preferences file
         * name.
         */
        val instance = HelpService()
    }

    private val PREFS_FILENAME = "ArticleStorage"

    /**
     * Returns the whole asset as text, or null when opening or reading fails; the exception is
     * only printed.
     */
    private fun readJSONFromAsset(fileName: String): String? {
        var json: String? = null
        try {
            val inputStream: InputStream = FieldSenseApplication.instance.assets.open(fileName)
            json = inputStream.bufferedReader().use { it.readText() }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return json

    }

    /**
     * A null entry shows nothing, and forceShow shows the dialog even for an entry already marked
     * read.
     */
    fun presentHelp(activity: Activity, help: News?, forceShow: Boolean = false) {
        help?.let {
            presentHelpIfAvailable(activity, it, forceShow)
        }
    }

    private fun presentHelpIfAvailable(activity: Activity, help: News, forceShow: Boolean) {
        // Without forceShow, an entry appears only while its id is absent from the preferences
        // file.
        if (forceShow || isHelpRead(activity, help.id) == false) {
            val layoutId = R.layout.custom_dialog_message

            // A forced showing gets the plain OK label and a first showing gets the "got it"
            // label.
            val title = if (forceShow) {
                R.string.general__ok
            } else {
                R.string.general__ok_got_it
            }
            val dialog = DialogHelper.showCustomDialog(activity,
                customViewRes = layoutId,
                customViewScrollable = false,
                negativeButton = CustomDialogButtonItem(title = activity.getString(title), colorRes = ContextCompat.getColor(activity, R.color.primary)) { }
            )
                dialog?.let {
                    val view = it.getCustomView()
                    view?.let { itOption ->

                        val imagesPlugin = ImagesPlugin.create(activity)
                        val markwon = Markwon.builder(activity)
                            .usePlugin(imagesPlugin)
                            .build()

                        itOption.findViewById<TextView>(R.id.title_textview)
                            .typeface = boldFont


                        help.title?.let { titleText ->
                            markwon.setMarkdown(itOption.findViewById(R.id.title_textview), titleText)
                        }

                        // The description is parsed and rendered to a Spanned first, then set on a
                        // new TextView that is added to the layout's scroll view.
                        help.description?.let { descriptionText ->
                            val node = markwon.parse(descriptionText)
                            val markdown: Spanned = markwon.render(node)


                            val scrollView =  itOption.findViewById<ScrollView>(R.id.scrollview)
                            val descriptionTextView = TextView(activity)

                            descriptionTextView.typeface = regularFont
                            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

                            val verticalDialogPadding = DisplayUtils.dpToPx(activity, 10f)

                            scrollView.addView(descriptionTextView)

                            // ScrollView extends FrameLayout, so addView gives the child
                            // FrameLayout.LayoutParams; the cast and the margins depend on addView
                            // having run first.
                            val layoutParams = descriptionTextView.layoutParams as FrameLayout.LayoutParams
                            layoutParams.setMargins(verticalDialogPadding, 0, verticalDialogPadding, 0);
                            descriptionTextView.layoutParams = layoutParams

                            descriptionTextView.setPadding( 0, verticalDialogPadding, 0, verticalDialogPadding)
                            markwon.setParsedMarkdown(descriptionTextView, markdown)
                        }
                    }
                }

            // The entry is marked read on any dismissal, forced showings included, so a forced
            // showing also suppresses later unforced ones.
            dialog?.setOnDismissListener {
                setHelpAsRead(activity, help.id)
            }
        }
    }

    private fun setHelpAsRead(context: Context, id: String) {
        val sharedPref = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // isHelpRead checks only whether the key exists, so the stored value true is never read
        // back.
        editor.putBoolean(id, true)
        editor.apply()
    }

    private fun isHelpRead(context: Context, id: String): Boolean {
        val sharedPref =  context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        return sharedPref.contains(id)
    }

    /**
     * The callback runs synchronously, once per call, and gets null when the asset cannot be read
     * or the key, id or language is missing. The language is "da" for a Danish locale and "en" for
     * all others, so a German device reads the "en" entry; a missing entry does not fall back to
     * another language.
     */
    fun getHelpForKey(key: String, id: String, callback: (News?) -> Unit) {
        var help: News? = null
        this.readJSONFromAsset("stickies.json")?.let {
            var locale = Locale.getDefault()
            var language = if (locale.language == "da") locale.language else "en"

            // TypeToken keeps the nested generic types, so Gson builds the three-level map instead
            // of untyped maps.
            val listType = object : TypeToken<HashMap<String, HashMap<String, HashMap<String, News>>>>() {}.type
            val stickies: HashMap<String, HashMap<String, HashMap<String, News>>> = Gson().fromJson(it, listType)
            help = stickies[key]?.get(id)?.get(language)
            callback(help)
            return
        }
        callback(help)
    }
}
