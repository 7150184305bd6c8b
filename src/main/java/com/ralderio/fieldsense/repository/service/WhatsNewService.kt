package com.ralderio.fieldsense.repository.service

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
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
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.utils.DisplayUtils
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.apache.commons.lang3.StringEscapeUtils
import org.commonmark.node.Node
import ru.noties.markwon.Markwon
import ru.noties.markwon.image.ImagesPlugin
import java.io.InputStream
import java.util.Locale

class WhatsNewService {

    private val PREFS_FILENAME = "WhatsNew"
    private lateinit var list: MutableList<News>

    val NEWS = "news"
    var disposables: CompositeDisposable = CompositeDisposable()

    companion object {
        val instance = WhatsNewService()
    }

    fun requestNews(callback: (List<News>?) -> Unit) {
        if (Preferences.auth().accessToken != "") {
            // The fetch starts one second after the call, and Handler() uses the calling thread's
            // looper, so this must be called from a looper thread.
            Handler().postDelayed({
                // Only Danish is served besides the English default
                val language =
                    if (Locale.getDefault().language == "da") Locale.getDefault().language else "en"
                val service = FieldSenseApplication.instance.kanisaService
                val obs =
                    service.fetchWhatsNew(language, "android")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .onErrorReturn {
                            // Any fetch failure becomes an empty list, so the callback always
                            // receives a list and a presenter then finishes at once.
                            return@onErrorReturn hashMapOf(NEWS to listOf())
                        }
                        .subscribe { it ->

                            callback(it[NEWS])
                        }
                // Kept so that presentWhatsNew can dispose of a fetch that is still running.
                disposables.add(obs)
            }, 1000)
        }
    }

    private fun testNews(callback: (List<News>?) -> Unit) {
        readJSONFromAsset("markdown.json")?.let {
            val newsType = object : TypeToken<HashMap<String, List<News>>>() {}.type
            val whatsNewResponse = Gson().fromJson<HashMap<String, List<News>>>(
                it,
                newsType
            )
            callback(whatsNewResponse[NEWS])
        }
    }

    private fun readJSONFromAsset(fileName: String): String? {
        return try {
            val `is`: InputStream =
                FieldSenseApplication.instance.assets.open(fileName)
            `is`.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Stored read marks for ids missing from this list are removed first. The list is copied into
     * a mutable one because each cancelled dialog pops its head.
     */
    fun presentWhatsNew(activity: Activity, news: List<News>?, finished: (Boolean) -> Unit) {
        news?.let { uncheckedNews ->

            cleanup(activity, uncheckedNews)

            list = uncheckedNews.toMutableList()
            presentNewsIfAvailable(activity, list, finished)
        }

        // This also cancels any fetch still waiting or in flight.
        disposables.clear()
    }

    private fun presentNewsIfAvailable(
        activity: Activity,
        news: List<News>?,
        finished: (Boolean) -> Unit
    ) {
        news?.let {
            // Only the head is handled per call. Later items follow one at a time through
            // recursion, so dialogs never stack.
            val news = it.firstOrNull()
            if (news == null) {
                finished(true)
                return@let
            }

            if (!isNewsRead(activity, news.id)) {
                // The item is marked read before it is shown, so it is never offered twice, even
                // if the dialog is never closed.
                setNewsAsRead(activity, news.id)

                val positiveAction =
                    CustomDialogButtonItem(
                        activity.getString(R.string.general__ok_got_it),
                        ContextCompat.getColor(activity, R.color.primary)
                    )
                val dialog = DialogHelper.showCustomDialog(
                    activity,
                    null,
                    null,
                    R.layout.custom_dialog_message,
                    customViewScrollable = false,
                    positiveButton = positiveAction
                )

                dialog?.getCustomView()?.let { customView ->

                    val context = activity
                    val markwon: Markwon = Markwon.builder(context)
                        .usePlugin(ImagesPlugin.create(context))
                        .build()

                    val titleTextView = customView.findViewById<TextView>(R.id.title_textview)
                    titleTextView.typeface = boldFont
                    // Literal backslash-n pairs in the title become line breaks, and the remaining
                    // Java escapes are then unescaped.
                    news.title?.replace("\\n", "\n")
                        ?.let { escapedTitle ->
                            val unescapedTitle = StringEscapeUtils.unescapeJava(escapedTitle)
                            markwon.setMarkdown(
                                customView.findViewById(R.id.title_textview),
                                unescapedTitle
                            )
                        }

                    // Access parsed markdown directly
                    news.description?.let { markdown ->

                        val node: Node = markwon.parse(markdown)
                        val spanned: Spanned = markwon.render(node)

                        val messageTV = TextView(activity)
                        messageTV.typeface = regularFont
                        messageTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
                        val margin = DisplayUtils.dpToPx(activity, 10.0f)
                        customView.findViewById<ScrollView>(R.id.scrollview).addView(messageTV)

                        // This cast only works after addView, when the ScrollView has supplied its
                        // FrameLayout layout params. Before that, layoutParams is null.
                        messageTV.layoutParams = (messageTV.layoutParams as FrameLayout.LayoutParams).apply {
                            setMargins(margin, 0, margin, 0)
                        }

                        messageTV.setPadding(0, margin, 0, margin)

                        markwon.setParsedMarkdown(messageTV, spanned)

                    }
                }
                // The next item is shown only after this dialog is cancelled. setOnCancelListener
                // returns Unit, so the elvis branch runs only when no dialog was created, and that
                // ends the sequence without the remaining items.
                dialog?.setOnCancelListener {
                    if (list.size > 0) {
                        list.removeAt(0)
                        presentNewsIfAvailable(activity, list, finished)
                    } else {
                        finished(true)
                    }
                } ?: finished(true)
            } else {
                // Items already read are dropped without a dialog.
                if (list.size > 0) {
                    list.removeAt(0)
                    presentNewsIfAvailable(activity, list, finished)
                } else {
                    finished(true)
                }
            }
        }
    }

    private fun setNewsAsRead(context: Context, key: String) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        val sharedPreferencesEditor = sharedPreferences.edit()
        sharedPreferencesEditor.putBoolean(key, true)
        sharedPreferencesEditor.apply()
    }

    private fun cleanup(context: Context, news: List<News>) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
        val list: MutableList<String?> = mutableListOf()
        sharedPreferences.all.forEach { item ->
            if (news.all { it.id != item.key }) {
                list.add(item.key)
            }
        }

        val sharedPreferencesEditor = sharedPreferences.edit()
        list.forEach { item ->
            sharedPreferencesEditor.remove(item)
        }
        sharedPreferencesEditor.apply()
    }

    private fun isNewsRead(context: Context, key: String): Boolean {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

        // Any stored value counts as read, not only true.
        return sharedPreferences.contains(key)
    }
}
