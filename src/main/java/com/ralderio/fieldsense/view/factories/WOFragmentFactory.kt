/*
 * Builds the fragments for the weather-station replace, add and suspend wizard, each from a data
 * object filled with localized strings and colors picked by the flow type and, where it matters,
 * the replace state. Callers get the shared instance from getInstance and ask it for each step's
 * fragment. Listeners they pass in are stored in the data or adapter models, so the fragments
 * report user actions back to the caller. The intro and completion steps share getBulletItems,
 * which turns the step titles from getItemTitles into numbered or status-marked bullets. The
 * unmount, registration and summary steps only wrap data the caller has already built.
 */
package com.ralderio.fieldsense.view.factories

import android.content.Context

import androidx.core.content.ContextCompat

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.view.activities.weather.DeviceReplaceSuspendActivity
import com.ralderio.fieldsense.view.fragments.weather.replace.BulletItem
import com.ralderio.fieldsense.view.fragments.weather.replace.BulletListFragmentAdapterModel
import com.ralderio.fieldsense.view.fragments.weather.replace.CheckBoxViewModelInterfaceCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.ChoiceFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.DeviceRegistrationFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.DeviceResignFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.ListFragmentAdapterModelInterface
import com.ralderio.fieldsense.view.fragments.weather.replace.ListFragmentAdapterModelInterfaceCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.ListFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.SummaryFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.UnmountFragmentData
import com.ralderio.fieldsense.view.fragments.weather.replace.WOChoiceFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOChoiceFragmentCallbacks
import com.ralderio.fieldsense.view.fragments.weather.replace.WODeviceRegistrationFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WODeviceResignFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOListFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOSummaryFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WOUnmountFragment
import com.ralderio.fieldsense.view.fragments.weather.replace.WeatherStationListFragmentAdapterModel
import com.ralderio.fieldsense.view.views.SerialViewCallbacks
import com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels.ReplaceViewModel.ReplaceState

/**
 * Holds no fields of its own; every result depends only on the arguments, so one shared instance
 * serves all callers.
 */
class WOFragmentFactory {
    companion object {
        /**
         * Stays null until the first getInstance call; after that, the same object is returned
         * every time.
         */
        private var instance: WOFragmentFactory? = null
        fun getInstance(): WOFragmentFactory {
            if (instance == null) {
                instance = WOFragmentFactory()
            }
            // The null case was filled just above, so this returns the stored instance.
            return instance!!
        }
    }

    /**
     * Builds the opening yes/no question for the chosen flow; the listener goes into the data so
     * the fragment can report which of the two buttons was picked.
     */
    fun getChoiceWizardFragments(
        context: Context,
        modelType: DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType,
        listener: WOChoiceFragmentCallbacks? = null
    ): WOChoiceFragment {
        // REPLACE and NEW show a title with no body text. Every other type, not only SUSPEND,
        // falls to the else branch, which adds body text, swaps the answers so "no" is on top and
        // "yes" below, and colors the top button red.
        val data = when (modelType) {
            DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.REPLACE ->
                ChoiceFragmentData(
                    title = context.getString(R.string.weather_replace__start_title),
                    content = null,
                    topTitle = context.getString(R.string.general__yes),
                    topSubtitle = context.getString(R.string.weather_replace__start_list),
                    bottomTitle = context.getString(R.string.general__no),
                    bottomSubtitle = context.getString(R.string.weather_replace__start_serial),
                    listener = listener,
                    topButtonTextColor = ContextCompat.getColor(context, R.color.primary),
                    bottomButtonTextColor = ContextCompat.getColor(context, R.color.primary),
                )
            // NEW reuses the yes/no titles but asks whether to add a station or replace one.
            DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW ->
                ChoiceFragmentData(
                    title = context.getString(R.string.weather_replace_add__title),
                    content = null,
                    topTitle = context.getString(R.string.general__yes),
                    topSubtitle = context.getString(R.string.weather_replace_add__add),
                    bottomTitle = context.getString(R.string.general__no),
                    bottomSubtitle = context.getString(R.string.weather_replace_add__replace),
                    listener = listener,
                    topButtonTextColor = ContextCompat.getColor(context, R.color.primary),
                    bottomButtonTextColor = ContextCompat.getColor(context, R.color.primary),
                )
            else ->
                ChoiceFragmentData(
                    title = context.getString(R.string.weather_suspend__start_title),
                    content = context.getString(R.string.weather_suspend__start_content),
                    topTitle = context.getString(R.string.general__no),
                    topSubtitle = context.getString(R.string.weather_suspend__replace),
                    bottomTitle = context.getString(R.string.general__yes),
                    bottomSubtitle = context.getString(R.string.weather_suspend__no_more_access),
                    listener = listener,
                    topButtonTextColor = ContextCompat.getColor(context, R.color.md_red_500),
                    bottomButtonTextColor = ContextCompat.getColor(context, R.color.primary),
                )
        }
        // The fragment gets the finished data through its factory method, so the same builder is
        // used for all three flows.
        return WOChoiceFragment.newInstance(data)
    }

    /**
     * Both branches below build the same data; the state only changes which titles getItemTitles
     * returns. No success value is passed, so the bullets are numbered. For example, REPLACE with
     * state NEW gives four titles shown as "1" to "4".
     */
    fun getIntroFragment(
        context: Context,
        modelType: DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType,
        state: ReplaceState,
        listener: ListFragmentAdapterModelInterfaceCallbacks? = null
    ): WOListFragment {
        // A REPLACE flow whose state is neither EXISTING nor NEW gets an empty title list, so the
        // fragment shows no bullets.
        val data = when (state) {
            ReplaceState.NEW -> ListFragmentData(
                context.getString(R.string.weather_replace__instruction_title),
                context.getString(R.string.weather_replace__instruction_content),
                BulletListFragmentAdapterModel(
                    context,
                    getBulletItems(
                        context,
                        modelType,
                        state,
                    ),
                    listener
                ) as ListFragmentAdapterModelInterface,
                ContextCompat.getColor(
                    context,
                    R.color.primary
                )
            )
            else -> ListFragmentData(
                context.getString(R.string.weather_replace__instruction_title),
                context.getString(R.string.weather_replace__instruction_content),
                BulletListFragmentAdapterModel(
                    context,
                    getBulletItems(
                        context,
                        modelType,
                        state
                    ),
                    listener
                ) as ListFragmentAdapterModelInterface,
                ContextCompat.getColor(
                    context,
                    R.color.primary
                )
            )
        }
        return WOListFragment.newInstance(data)
    }

    /**
     * Lists the given stations for selection. Only the header text depends on the flow: NEW asks
     * for an existing station and any other type asks for the new one. The same station adapter
     * and listener are used in both cases.
     */
    fun getExistingFragment(
        context: Context,
        modelType: DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType,
        weatherStations: List<WeatherStation>,
        listener: ListFragmentAdapterModelInterfaceCallbacks? = null
    ): WOListFragment {
        // The early return keeps the NEW texts from ever reaching the default header below.
        if (modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW)
            return WOListFragment.newInstance(
                ListFragmentData(
                    context.getString(R.string.weather_replace__select_existing_title),
                    context.getString(R.string.weather_replace__select_existing_content),
                    WeatherStationListFragmentAdapterModel(
                        context,
                        weatherStations,
                        listener
                    ) as ListFragmentAdapterModelInterface,
                    ContextCompat.getColor(context, R.color.primary)
                )
            )
        return WOListFragment.newInstance(
            ListFragmentData(
                context.getString(R.string.weather_replace__select_new_title),
                context.getString(R.string.weather_replace__select_new_content),
                WeatherStationListFragmentAdapterModel(
                    context,
                    weatherStations,
                    listener
                ) as ListFragmentAdapterModelInterface,
                ContextCompat.getColor(context, R.color.primary)
            )
        )
    }

    /**
     * The caller builds the unmount data itself; this only creates the fragment from it.
     */
    fun getUnmountFragment(
        data: UnmountFragmentData
    ): WOUnmountFragment {
        return WOUnmountFragment.newInstance(data)
    }

    /**
     * Like the unmount step, this passes the caller's data through to the fragment unchanged.
     */
    fun getDeviceRegistrationFragment(
        data: DeviceRegistrationFragmentData
    ): WODeviceRegistrationFragment {
        return WODeviceRegistrationFragment.newInstance(data)
    }

    /**
     * Like the steps above, this builds nothing itself and only creates the fragment.
     */
    fun getSummaryFragment(
        data: SummaryFragmentData
    ): WOSummaryFragment {
        return WOSummaryFragment.newInstance(data)
    }

    /**
     * Builds the final suspend confirmation screen. The serial listener is required, but the
     * checkbox listener may be null.
     */
    fun getDeviceResignFragment(
        context: Context,
        serialListener: SerialViewCallbacks,
        checkboxListener: CheckBoxViewModelInterfaceCallbacks? = null
    ): WODeviceResignFragment {
        // The checkbox always starts unchecked, and red is the primary color to match the warning
        // tone of the suspend flow.
        val data = DeviceResignFragmentData(
            context.getString(R.string.weather_suspend__confirmation_title),
            context.getString(R.string.weather_suspend__confirmation_content),
            context.getString(R.string.weather_suspend__confirmation_checkbox_title),
            checkState = false,
            checkboxListener,
            serialListener,
            primaryColor = ContextCompat.getColor(context, R.color.md_red_500)
        )
        return WODeviceResignFragment.newInstance(data)
    }

    /**
     * Wraps getCompletionData, which stays public so the result data can also be built without
     * creating a fragment.
     */
    fun getCompletionFragment(
        context: Context,
        modelType: DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType,
        state: ReplaceState?,
        listener: ListFragmentAdapterModelInterfaceCallbacks? = null,
        success: Boolean? = null
    ): WOListFragment {
        return WOListFragment.newInstance(
            getCompletionData(
                context,
                modelType,
                state,
                listener,
                success
            )
        )
    }

    /**
     * Builds the result screen for a finished flow. Only success == true produces the success
     * texts and the primary color; false and null both give the error title, error content and red
     * color.
     */
    fun getCompletionData(
        context: Context,
        modelType: DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType,
        state: ReplaceState?,
        listener: ListFragmentAdapterModelInterfaceCallbacks? = null,
        success: Boolean? = null
    ): ListFragmentData {
        // The error title and red color are the defaults, and the check below overwrites them.
        var title = context.getString(R.string.error_network__unknown_error_message)
        var color = ContextCompat.getColor(context, R.color.md_red_500)
        var content: String
        // Comparing with true treats a null success the same as a failure.
        if (success == true) {
            title = context.getString(R.string.general__congratulations)
            color = ContextCompat.getColor(context, R.color.primary)
        }
        // Suspend has its own error and success messages. Every other type shares the "please
        // review" and replace-success texts.
        if (modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.SUSPEND) {
            content = context.getString(R.string.error__error)
            if (success == true) {
                content = context.getString(R.string.weather_suspend__successful)
            }
        } else {
            content = context.getString(R.string.error__please_review)
            if (success == true) {
                content = context.getString(R.string.weather_replace__successful)
            }
        }
        // Passing success on means the bullets show status marks instead of step numbers whenever
        // success is not null.
        return ListFragmentData(
            title,
            content,
            BulletListFragmentAdapterModel(
                context,
                getBulletItems(context, modelType, state, success),
                listener
            ) as ListFragmentAdapterModelInterface,
            color
        )
    }

    /**
     * Turns each step title into a bullet. With success null, bullets are numbered from 1. With
     * any non-null success, all bullets get a check mark. With success false, the last bullet gets
     * a red "!" instead. For example, SUSPEND with success false gives ✓ confirmation, ✓ unmount
     * and ! done.
     */
    private fun getBulletItems(
        context: Context,
        modelType: DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType,
        state: ReplaceState?,
        success: Boolean? = null
    ): List<BulletItem> {
        val titles = getItemTitles(context, modelType, state)
        val items = mutableListOf<BulletItem>()

        titles.forEachIndexed { index, title ->
            var newItem: BulletItem
            // A non-null success means the flow has ended, so the bullets show results instead of
            // an order of steps.
            if (success != null) {
                newItem = BulletItem(
                    "✓",
                    title,
                    ContextCompat.getColor(context, R.color.primary),
                    ContextCompat.getColor(context, R.color.primary)
                )
                // Only the last entry is marked as failed, even on failure, since index equals
                // titles.size - 1 just once. An empty title list yields no bullets at all.
                if (!success && index == titles.size - 1) {
                    newItem = BulletItem(
                        "!",
                        title,
                        ContextCompat.getColor(context, R.color.md_red_500),
                        ContextCompat.getColor(context, R.color.md_red_500)
                    )
                }
            } else {
                // The label is index + 1, so the first step shows "1" and not "0".
                newItem = BulletItem(
                    "${index + 1}",
                    title,
                    ContextCompat.getColor(context, R.color.primary),
                    ContextCompat.getColor(context, R.color.primary)
                )
            }
            // Items keep the same order as the titles.
            items.add(newItem)
        }
        return items
    }

    /**
     * Lists the step titles for a flow. REPLACE depends on the state: EXISTING starts by selecting
     * the station, and NEW starts with unmounting and adds mounting registration. NEW ignores the
     * state and lists five steps. SUSPEND lists three.
     */
    private fun getItemTitles(
        context: Context,
        modelType: DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType,
        state: ReplaceState?
    ): List<String> {
        if (modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.REPLACE) {
            // A null or other state goes to neither branch and reaches the empty list at the end.
            if (state == ReplaceState.EXISTING)
                return listOf(
                    context.getString(R.string.weather_replace__select_existing_title),
                    context.getString(R.string.weather_replace_suspend__unmount_title),
                    context.getString(R.string.weather_replace__summary_confirmation_title),
                    context.getString(R.string.general__done)
                )
            else if (state == ReplaceState.NEW)
                return listOf(
                    context.getString(R.string.weather_replace_suspend__unmount_title),
                    context.getString(R.string.weather_replace__register_mounting_title),
                    context.getString(R.string.weather_replace__summary_confirmation_title),
                    context.getString(R.string.general__done)
                )
        } else if (modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW) {
            // This path combines both REPLACE variants: select, unmount, register, summary and
            // done.
            return listOf(
                context.getString(R.string.weather_replace__select_existing_title),
                context.getString(R.string.weather_replace_suspend__unmount_title),
                context.getString(R.string.weather_replace__register_mounting_title),
                context.getString(R.string.weather_replace__summary_confirmation_title),
                context.getString(R.string.general__done)
            )
        } else if (modelType == DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.SUSPEND) {
            // Suspend has no registration or summary step, only confirmation, unmount and done.
            return listOf(
                context.getString(R.string.weather_suspend__confirmation),
                context.getString(R.string.weather_replace_suspend__unmount_title),
                context.getString(R.string.general__done)
            )
        }
        // Reached for a REPLACE flow without a matching state or for any type not tested above;
        // the caller then gets a bullet list with no items.
        return listOf()
    }
}
