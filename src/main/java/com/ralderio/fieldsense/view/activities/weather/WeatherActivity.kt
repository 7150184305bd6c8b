/*
 * Hosts the weather screen: a tab strip over a view pager of up to three module pages (stations,
 * fields and, when available, network), with a toolbar menu and bottom bar that act on the current
 * page. The pager is only built when the view model's network display mode LiveData emits, so most
 * members check or cast the pager adapter before use. Tab selection is checked against feature
 * flags and the network mode, then drives the pager through setCurrentItem; the pager's
 * onPageSelected updates currentIndex and the options menu. Child fragments call back through the
 * station interfaces to open history, GPS and dialog flows, and some of those activities' results
 * are routed back into the pages.
 */
package com.ralderio.fieldsense.view.activities.weather

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.customview.getCustomView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.enums.PrecipitationPreferenceType
import com.ralderio.fieldsense.model.enums.WeatherStationIndicator
import com.ralderio.fieldsense.model.realm.Field
import com.ralderio.fieldsense.model.realm.WeatherStation
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.repository.service.HelpService
import com.ralderio.fieldsense.utils.CustomDialogButtonItem
import com.ralderio.fieldsense.utils.CustomTypeFaceSpan
import com.ralderio.fieldsense.utils.DialogHelper
import com.ralderio.fieldsense.view.activities.BaseActivity
import com.ralderio.fieldsense.view.fragments.weather.core.StationSummaryFragment
import com.ralderio.fieldsense.view.fragments.weather.core.StationsMapFragment
import com.ralderio.fieldsense.view.fragments.weather.core.WeatherStationFragment
import com.ralderio.fieldsense.view.fragments.weather.fields.WeatherFieldsFragment
import com.ralderio.fieldsense.view.fragments.weather.network.NetworkMapFragment
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.NetworkModuleDisplayMode
import com.ralderio.fieldsense.viewmodel.WeatherViewModel
import com.google.android.gms.maps.model.Marker
import com.google.android.material.tabs.TabLayout
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_weather.*
import ru.noties.markwon.Markwon
import ru.noties.markwon.image.ImagesPlugin

/**
 * Receives page changes from the pager and callbacks from the station map and summary fragments,
 * so those fragments reach this activity through these interfaces rather than by casting their
 * host.
 */
class WeatherActivity : BaseActivity(),
    StationsMapFragment.StationsFragmentCallbacks,
    StationSummaryFragment.StationSummaryListener,
    ViewPager.OnPageChangeListener {

    /**
     * Assigned in onCreate before observe() runs, so every later callback can use it.
     */
    internal lateinit var viewModel: WeatherViewModel
    /**
     * Last tab whose selection was accepted; used to jump back when a locked or disabled tab is
     * tapped, and compared by position to skip repeat handling.
     */
    private var currentTab: TabLayout.Tab? = null
    /**
     * Index of the page last accepted in onPageSelected; menu preparation, the bottom bar's center
     * button and the activity result branches all read it.
     */
    internal var currentIndex = 0
    /**
     * Saved in onCreateOptionsMenu but not read by any method shown here.
     */
    private var mMenu: Menu? = null
    /**
     * Stays null until the network display mode first emits; a new adapter replaces it on each
     * emission.
     */
    internal var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    /**
     * Called by the pager after a page change, including ones started by setCurrentItem.
     */
    override fun onPageSelected(position: Int) {
        // Only index 2, the network page, is guarded; pages 0 and 1 are always accepted here.
        if (position > 1) {
            val value = viewModel.getNetworkModuleDisplayMode().value

            if (value == NetworkModuleDisplayMode.DISABLED) {
                // Don't allow the tab to be selected, return the user to the previous tab.
                setCurrentItem(currentIndex)
                // currentIndex is left unchanged, so the menu and bottom bar still reflect the
                // page the user is sent back to.
                return
            }
        }

        // Must be set before invalidateOptionsMenu, because onPrepareOptionsMenu reads it to pick
        // the icons.
        currentIndex = position

        // Makes the framework call onPrepareOptionsMenu again so the info and overflow items match
        // the new page.
        invalidateOptionsMenu()

        (mSectionsPagerAdapter?.getItem(position) as? WeatherFieldsFragment)?.setAndInitializeMapView()
        (mSectionsPagerAdapter?.getItem(position) as? NetworkMapFragment)?.setAndInitializeMapView()
    }

    /**
     * Scroll progress is not used; only the settled page matters.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Serves a fixed list of fragments built by setupTabLayoutAndViewPager; with
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page reaches RESUMED and the others
     * stay STARTED.
     */
    inner class SectionsPagerAdapter(manager: FragmentManager, tabs: MutableList<Fragment>) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val tabFragments: MutableList<Fragment> = tabs

        /**
         * Returns the list entry, which after instantiateItem is the fragment actually attached,
         * so callers that cast it reach the live instance.
         */
        override fun getItem(position: Int): Fragment {
            return tabFragments[position]
        }

        /**
         * FragmentPagerAdapter can hand back a fragment the FragmentManager already holds (for
         * example after recreation) instead of the one from getItem; writing it back into the list
         * keeps later getItem lookups pointing at the attached fragment.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position).also { tabFragments[position] = it as Fragment }
        }

        /**
         * Count is 2 or 3 depending on whether the network page was added.
         */
        override fun getCount(): Int {
            return tabFragments.size
        }
    }

    /**
     * Sets up the toolbar; tabs and pager are not built here but when the network display mode
     * LiveData emits via observe().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather)
        // Scoped to this activity, so the view model survives rotation and is shared with anything
        // that asks for it with this activity as owner.
        viewModel = ViewModelProviders.of(this).get(WeatherViewModel::class.java)
        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            // The framework title is hidden and title_textview carries the title with the
            // semi-bold font instead.
            setDisplayShowTitleEnabled(false)
            // The home-as-up slot shows a menu icon tinted black instead of the default back
            // arrow; pressing it still reaches onSupportNavigateUp and finishes.
            val upArrow = ContextCompat.getDrawable(this@WeatherActivity, R.drawable.ic_menu)
            upArrow?.setTint(getColor(R.color.black))
            setHomeAsUpIndicator(upArrow)
            title_textview.typeface = semiBoldFont
            title_textview.text = getString(R.string.menu__weather_title)
        }

        // Setup live data observers
        observe()
    }

    /**
     * Pairs with onStop so the view model's refresh timer runs only while the activity is visible.
     */
    override fun onStart() {
        super.onStart()

        // Poll for new data while the activity is visible.
        viewModel.startRefreshTimer()
    }

    override fun onStop() {
        // Stopped before super.onStop so no refresh is started once the activity stops.
        viewModel.stopRefreshTimer()

        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu.
        menuInflater.inflate(R.menu.menu_weather, menu)
        mMenu = menu
        return true
    }

    /**
     * Logs the same exit event as the toolbar's up button before the normal back handling.
     */
    override fun onBackPressed() {
        AnalyticsService.instance.logEvent("WTopNavExit")
        super.onBackPressed()
    }

    /**
     * A null item falls through to return true without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        item?.let {
            when (item.itemId) {
                // On the network page (index 2) the info item shows forced help; on other pages it
                // opens the markdown info dialog.
                R.id.info -> {
                    if (currentIndex == 2) {
                        AnalyticsService.instance.logEvent("WNInfo")
                        showHelp(true)
                    } else {
                        AnalyticsService.instance.logEvent("WLInfo")
                        showInfo()
                    }
                }
                R.id.menu -> {
                    showPopupMenu()
                }
                else -> return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    /**
     * Finds the overflow item's view by id; if the menu has not been laid out yet the lookup is
     * null and nothing changes. Disabled items are dimmed to half opacity.
     */
    fun disableOverflowMenu() {
        findViewById<View>(R.id.menu)?.let {
            it.isEnabled = false
            it.alpha = 0.5f
        }
    }

    /**
     * Reverses disableOverflowMenu, restoring clicks and full opacity.
     */
    fun enableOverflowMenu() {
        findViewById<View>(R.id.menu)?.let {
            it.isEnabled = true
            it.alpha = 1.0f
        }
    }

    /**
     * Rebuilt on every invalidateOptionsMenu. Example: on index 1 the info item is hidden and the
     * overflow shown; on index 2 the info item shows the help icon and the overflow is hidden; on
     * index 0 the info icon shows only when getInfo returns non-empty text.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            val info = menu.findItem(R.id.info)

            when (currentIndex) {
                1 -> info.isVisible = false
                2 -> {
                    ContextCompat.getDrawable(this, R.drawable.ic_help).let {
                        it?.setTint(getColor(R.color.black))
                        info.icon = it
                    }
                }
                else -> {
                    ContextCompat.getDrawable(this, R.drawable.ic_info_outline_white).let {
                        it?.setTint(getColor(R.color.black))
                        info.icon = it
                    }
                    // A null or empty info string both hide the item.
                    info.isVisible = viewModel.getInfo(this)?.isNotEmpty() ?: false
                }
            }

            val overflow = menu.findItem(R.id.menu)
            ContextCompat.getDrawable(this, R.drawable.ic_more_vert).let {
                it?.setTint(getColor(R.color.black))
                overflow.icon = it
            }

            // The overflow menu has no entries for the network page, so it is hidden there;
            // showPopupMenu also does nothing on index 2.
            overflow.isVisible = currentIndex != 2
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Closes the activity directly and logs the same exit event as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        AnalyticsService.instance.logEvent("WTopNavExit")
        finish()
        return true
    }

    /**
     * ActivityResult codes:
     * 100 is sent when we return back to this activity
     * from the GPS settings location activity.
     *
     * 200 is sent when we return back to this activity
     * from the reorder activity.
     *
     * 203 Sent after the user has edited crops.
     *
     * 1001 Requests the fields to be synced.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // The branches match resultCode, not requestCode, against the values documented above.
        when (resultCode) {
            // Reaches into the stations page's own pager and only acts when it has exactly its two
            // pages: summary at 0 and map at 1.
            100 -> {
                // Returns from the activity where the user was directed to GPS settings.
                (mSectionsPagerAdapter?.getItem(0) as? WeatherStationFragment)?.viewPagerAdapter?.let {
                    // Check if page adapter is correct.
                    if (it.count == 2) {
                        // Update the station status in summary tab.
                        (it.getItem(0) as? StationSummaryFragment)?.refresh()

                        // Let the map fit its stations again.
                        (it.getItem(1) as? StationsMapFragment)?.let { map ->
                            map.setShouldFit(true)
                        }
                    }
                }
            }
            // Syncs weather data through the view model.
            200 -> viewModel.syncData()
            // The edited Field comes back as a serializable extra; it is only applied when the
            // current page is the fields page, and the unsafe cast relies on the pager adapter
            // having been set.
            203 -> {
                (data?.getSerializableExtra("FIELD_INTENT") as? Field)?.let { field ->
                    (wViewPager.adapter as SectionsPagerAdapter).getItem(currentIndex).let {
                        (it as? WeatherFieldsFragment)?.updateField(field)
                    }
                }
            }
            // Flags the fields page's view model to sync; no effect on other pages.
            1001 -> {
                (wViewPager.adapter as SectionsPagerAdapter).getItem(currentIndex).let {
                    (it as? WeatherFieldsFragment)?.viewModel?.setShouldSync(true)
                }
            }
        }

        // Passed on afterwards so child fragments still receive their results.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The tabs and pager are rebuilt each time the display mode emits, so a later change such as
     * DISABLED to AVAILABLE adds or drops the network page.
     */
    private fun observe() {
        viewModel.getNetworkModuleDisplayMode().observe(this, Observer { visibility ->
            setupTabLayoutAndViewPager(visibility)
        })
    }

    /**
     * Present available help, if any.
     */
    fun showHelp(forceShow: Boolean) {
        // A null help value shows nothing.
        viewModel.help?.let {
            HelpService.instance.presentHelp(this, it,  forceShow)
        }
    }

    /**
     * Present available info, if any.
     */
    private fun showInfo() {
        // Nothing is shown when getInfo returns null; the text is treated as markdown.
        viewModel.getInfo(this)?.let { info ->
            DialogHelper.showCustomDialog(this,
                customViewRes = R.layout.analysis_info_layout,
                isCancelable = true)
                ?.apply {
                    // Inside apply the receiver is the dialog, so the button listener below
                    // receives the info text, the dialog and this activity.
                    getCustomView()?.let { customView ->
                        // Setup text and button click listener.
                        val imagesPlugin = ImagesPlugin.create(this@WeatherActivity)

                        // Set up markwon.
                        val markwon = Markwon.builder(this@WeatherActivity).usePlugin(imagesPlugin).build()

                        // Display Markwon text.
                        markwon.render(markwon.parse(info))?.let { spanned ->
                            markwon.setParsedMarkdown(customView.findViewById<TextView>(R.id.analysis_info_dialog_content), spanned)
                        }

                        // The title is a fixed string, whatever info text is shown.
                        customView.findViewById<TextView>(R.id.analysis_info_dialog_title).setText(R.string.weather__info_measurements_title)

                        customView.findViewById<Button>(R.id.analysis_info_dialog_button).also { button ->
                            button.setOnClickListener(WeatherActivityShowInfoInlinedLetLambda1(info, this, this@WeatherActivity))
                        }
                    }
                }
        }
    }

    /**
     * Shows the precipitation preference picker in a non-scrolling custom dialog.
     */
    private fun showSettings() {
        DialogHelper.showCustomDialog(
                activity = this,
                customViewRes = R.layout.weather_stations_settings_layout,
                customViewScrollable = false)
                ?.let { dialog ->
                    dialog.getCustomView()?.let { view ->

                        val precipitationSpinner = view.findViewById<Spinner>(R.id.weather_stations_settings_dialog_spinner)
                        // Entry order is TWENTY_FOUR_HOURS then DAILY; the stored type's position
                        // is used as the spinner index, so positions must follow this order.
                        val adapter = ArrayAdapter(
                            this,
                            android.R.layout.simple_spinner_item,
                            arrayOf(
                                getString(PrecipitationPreferenceType.TWENTY_FOUR_HOURS.titleRes),
                                getString(PrecipitationPreferenceType.DAILY.titleRes))
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
                        precipitationSpinner.adapter = adapter

                        val type = Preferences.weather().getPrecipitationPreferenceType()
                        precipitationSpinner.setSelection(type.position)

                        // Cancel closes the dialog without touching the preference.
                        view.findViewById<Button>(R.id.weather_stations_settings_dialog_cancel_button).setOnClickListener {
                            dialog.dismiss()
                        }

                        // Save gets the spinner, the activity and the dialog so it can read the
                        // choice and close.
                        view.findViewById<Button>(R.id.weather_stations_settings_dialog_save_button).setOnClickListener(
                            WeatherActivityShowSettingsInlinedLetLambda2(precipitationSpinner, this, dialog))
                    }
                }
    }

    /**
     * Called while onTabSelected is rejecting a locked module; it returns before currentTab is
     * reassigned.
     */
    private fun showDigitalUpgrade(message: String) {
        // Set previous tab, if one exists.
        currentTab?.let {
            // Reselecting the previous tab moves the strip back; onTabSelected then sees the same
            // position as currentTab and does nothing more.
            tabs.selectTab(it, true)
        }

        DialogHelper.showDigitalUpgradeDialog(this, message = message)
    }

    /**
     * Builds the overflow popup per page: index 0 offers add device, settings and sometimes
     * reorder; index 1 offers edit crops; other pages get no popup.
     */
    private fun showPopupMenu() {
        if (toolbar != null) {

            if (currentIndex == 0) {
                AnalyticsService.instance.logEvent("WLSettings")
                PopupMenu(this, toolbar, Gravity.END).apply {

                    // Item ids match the add calls below: 0 add station, 1 settings, any other id
                    // (only 2 is added) reorder.
                    setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            0 -> onAddWeatherStation()
                            1 -> showSettings()
                            else -> presentReorderActivity()
                        }
                        true
                    }

                    // Each entry is a SpannableString spanning its full length with the regular
                    // font in black, so the popup text matches the app typeface.
                    SpannableString(getString(R.string.weather__add_device)).also { spannableString ->
                        spannableString.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        menu.add(0, 0, 0, spannableString)
                    }

                    SpannableString(getString(R.string.settings__settings_title)).also { spannableString ->
                        spannableString.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        menu.add(0, 1, 0, spannableString)
                    }

                    // Show reorder menu if the following is true:
                    // 1. The weather station fragment is available.
                    // 2. There is at least one station listed.
                    // 3. The station summary fragment is visible.
                    var adapter: SectionsPagerAdapter? = null
                    // Reorder is only offered on the stations page while its inner pager shows the
                    // summary and the LiveData holds at least one station; a null resource or data
                    // counts as none.
                    mSectionsPagerAdapter?.let {
                        val currentItem = wViewPager.currentItem
                        adapter = mSectionsPagerAdapter
                        val station = adapter?.getItem(currentItem)
                        (station as? WeatherStationFragment)?.getCurrentFragment()?.let {
                            if (it is StationSummaryFragment) {
                                val resource = viewModel.getWeatherStations().value
                                val stations = resource?.data
                                if (stations?.isNotEmpty() == true) {
                                    SpannableString(getString(R.string.reorder__title)).also { spannableString ->
                                        spannableString.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, spannableString.length,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                                        menu.add(0, 2, 0, spannableString)
                                    }
                                }
                            }
                        }
                    }

                    show()
                }
            } else if (currentIndex == 1) {
                AnalyticsService.instance.logEvent("WFSettings")
                PopupMenu(this, toolbar, Gravity.END).apply {

                    // Only id 0 is added here, so any click goes to edit crops.
                    setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            0 -> {
                                goToEditCrops()
                            }
                        }
                        true
                    }

                    SpannableString(getString(R.string.fields_map__edit_crops)).also { spannableString ->
                        spannableString.setSpan(CustomTypeFaceSpan("", regularFont, Color.BLACK), 0, spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                        menu.add(0, 0, 0, spannableString)
                    }


                    show()
                }
            }
        }
    }

    /**
     * Sends the fields map's camera position, when the current page is the fields page with a map,
     * so the edit screen can open at the same view; its result returns under 203.
     */
    private fun goToEditCrops() {
        val intent = Intent(this, EditCropsActivity::class.java)

        val adapter = wViewPager.adapter as SectionsPagerAdapter
        val fragment = adapter.getItem(currentIndex)
        (fragment as? WeatherFieldsFragment)?.let {
            intent.putExtra("CAMERA_POSITION_INTENT", it.gMap?.cameraPosition)
        }

        startActivityForResult(intent, 203)
    }

    // Method called from the observer(s) when we know what the visibility of network should be.
    private fun setupTabLayoutAndViewPager(networkModuleDisplayMode: NetworkModuleDisplayMode) {
        // Two tabs by default; the network tab is added when it is available.
        val tabFragments = mutableListOf<Fragment>()
        tabFragments.add(0, WeatherStationFragment.newInstance())
        tabFragments.add(1, WeatherFieldsFragment.newInstance())

        // Tabs are already present in the layout; only their labels are set by index, and getTabAt
        // returns null for a missing index so those calls are skipped.
        tabs.getTabAt(0)?.setText(R.string.general__weather_stations)
        tabs.getTabAt(1)?.setText(R.string.general__fields)
        tabs.getTabAt(2)?.setText(R.string.weather__tabbar_network)

        // Dim the tabs of modules that are not enabled.
        (tabs.getChildAt(0) as? ViewGroup)?.getChildAt(0)?.let { view ->
            if (!viewModel.isFeatureEnabled("FEATURE_WEATHER_STATION_MODULE_WEATHER_STATIONS")) {
                view.alpha = 0.5f
            }
        }

        (tabs.getChildAt(0) as? ViewGroup)?.getChildAt(1)?.let { view ->
            if (!viewModel.isFeatureEnabled("FEATURE_WEATHER_STATION_MODULE_FIELDS")) {
                view.alpha = 0.5f
            }
        }

        // The network tab is hidden, dimmed when disabled, or shown in full visibility and
        // added to the pager when available.
        (tabs.getChildAt(0) as? ViewGroup)?.getChildAt(2)?.let { view ->
            if (viewModel.isFeatureEnabled("FEATURE_WEATHER_STATION_MODULE_NETWORK")) {
                when (networkModuleDisplayMode) {
                    NetworkModuleDisplayMode.HIDDEN -> view.visibility = View.GONE
                    NetworkModuleDisplayMode.DISABLED -> {
                        view.alpha = 0.5f
                    }
                    NetworkModuleDisplayMode.AVAILABLE -> {
                        val networkModuleFragment = NetworkMapFragment.newInstance()
                        tabFragments.add(2, networkModuleFragment)
                        view.alpha = 1.0f
                    }
                }

            } else {
                view.alpha = 0.5f
            }
        }

        // The adapter is always created, even when none of the tab views exist.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager, tabFragments)
        wViewPager.adapter = mSectionsPagerAdapter
        wViewPager.addOnPageChangeListener(this)

        // Must run after the adapter is set, because the initial tab selection moves the pager.
        setupTabs()

        setupBottomBar()
    }

    /**
     * The center button acts on the page at currentIndex, only if that fragment implements
     * CustomBarViewInterface.
     */
    private fun setupBottomBar() {
        center_card_view.setOnClickListener { view ->
            mSectionsPagerAdapter?.let {
                val adapterIndex = currentIndex
                val adapter = mSectionsPagerAdapter
                val fragment = adapter?.getItem(adapterIndex)
                (fragment as? CustomBarViewInterface)?.centerButtonClicked()
            }
        }
    }

    /**
     * Replaces each tab's view with the custom bold, centered layout and copies the tab text into
     * it.
     */
    private fun setupTabs() {
        (0 until tabs.tabCount).forEach { position ->
            tabs.getTabAt(position)?.let {
                it.setCustomView(R.layout.custom_tab)
                (it.customView as? TextView)?.run {
                    typeface = boldFont
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    setTextColor(getColor(R.color.black))
                    text = it.text
                }
            }
        }

        // The tab strip and pager are linked only through this listener and onPageSelected.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting a tab whose page is not current moves the pager to it again.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                tab?.let {
                    if (it.position != currentIndex) {
                        setCurrentItem(it.position)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // Expands the app bar on every selection, before any check can reject the tab.
                    weather_app_bar_layout.setExpanded(true, true)

                    // Check if the selected tab is the network module tab and if it is disabled.
                    // If so, reset back to the previous tab.
                    if (it.text.toString() == getString(R.string.weather__tabbar_network)) {
                        if (viewModel.getNetworkModuleDisplayMode().value == NetworkModuleDisplayMode.DISABLED) {
                            currentTab?.let {
                                tabs.selectTab(it, true)
                            }
                            val message = getString(R.string.menu__feature_disabled)
                            Toast.makeText(this@WeatherActivity, message, Toast.LENGTH_SHORT)
                                .show()
                            return
                        }
                    }

                    // Check the module current module status
                    if (it.position != currentTab?.position) {
                        when (it.position) {
                            1 -> {
                                // Requires the pro plan to be accessed
                                if (!viewModel.isFeatureEnabled("FEATURE_WEATHER_STATION_MODULE_FIELDS")) {
                                    showDigitalUpgrade("Upgrade your subscription to the Pro plan to access this module.")
                                    return
                                }
                            }
                            2 -> {
                                if (!viewModel.isFeatureEnabled("FEATURE_WEATHER_STATION_MODULE_NETWORK")) {
                                    showDigitalUpgrade("Upgrade your subscription to the Basic or Pro plan to access this module.")
                                    return
                                }
                            }
                            else -> {
                                if (!viewModel.isFeatureEnabled("FEATURE_WEATHER_STATION_MODULE_WEATHER_STATIONS")) {
                                    showDigitalUpgrade("Upgrade your subscription to the Basic or Pro plan to access this module.")
                                    return
                                }
                            }
                        }

                        // The pager may still reject the page in onPageSelected, but currentTab is
                        // updated here regardless.
                        setCurrentItem(it.position)
                        currentTab = it
                    }
                }
            }
        })

        // Select and scroll to the initial tab.
        val initialTab = tabs.getTabAt(viewModel.getInitialTabPosition())
        currentTab = initialTab
        initialTab?.let {
            // If we are on any other page than the weather stations page we want to animate it in.
            if (it.position > 0) {
                // Pages after the first are moved to after a 100 ms post on the current thread's
                // looper, with the tab and this activity passed to the posted runnable.
                Handler().postDelayed(WeatherActivitySetupTabsInlinedLetLambda1(it, this), 100)
            } else {
                // The first page needs no move, so only the list event is logged.
                AnalyticsService.instance.logEvent("WTopNavList")
            }
        }
    }

    // Logs the tab change and moves the pager to the given position.
    internal fun setCurrentItem(position: Int) {
        // Position 0 and any position other than 1 or 2 log the list event.
        when (position) {
            1 -> AnalyticsService.instance.logEvent("WTopNavFields")
            2 -> AnalyticsService.instance.logEvent("WTopNavNetwork")
            else -> AnalyticsService.instance.logEvent("WTopNavList")
        }

        // Smooth scrolls; the pager then calls onPageSelected, which may send the user back.
        wViewPager.setCurrentItem(position, true)
    }

    /**
     * Shows the indicator's title and description strings with a single black OK button.
     */
    override fun onIndicatorClicked(indicator: WeatherStationIndicator) {
        val title = getString(indicator.titleRes)
        val description  = getString(indicator.descriptionRes)
        DialogHelper.showCustomDialog(this,
            title = title,
            message = description,
            positiveButton = CustomDialogButtonItem(getString(R.string.general__ok), ContextCompat.getColor(this, R.color.md_black_1000)))
    }

    /**
     * Opens station history keyed by the station id.
     */
    override fun onShowHistory(weatherStation: WeatherStation) {
        val intent = Intent(this, WeatherStationTabbedActivity::class.java)
        intent.putExtra("DEVICE_ID_INTENT_KEY", weatherStation.id)
        startActivity(intent)
    }

    /**
     * With no loaded stations (null resource, null data or empty list) onboarding opens; otherwise
     * the wizard opens with type NEW.
     */
    private fun onAddWeatherStation() {
        val stations = viewModel.getWeatherStations().value?.data
        if (stations == null || stations.isEmpty()) {
            // If there are no weather stations available, add directly.
            startActivity(Intent(this, WeatherOnboardingActivity::class.java))
        } else {
            // Otherwise start the device wizard.
            val intent = Intent(this, DeviceReplaceSuspendActivity::class.java)
            intent.putExtra("BUNDLE_WIZARD_TYPE_KEY", DeviceReplaceSuspendActivity.Companion.DeviceReplaceSuspendType.NEW)
            this.startActivity(intent)
        }
    }

    /**
     * Passes the loaded stations as an array, which is Serializable; if none are loaded the extra
     * is omitted. Started with request code 200.
     */
    private fun presentReorderActivity() {
        val intent = Intent(this, ReorderActivity::class.java)
        val stations = viewModel.getWeatherStations().value?.data?.toTypedArray()
        stations?.let {
            intent.putExtra("weatherStations", it as Serializable)
        }
        startActivityForResult(intent, 200)
    }

    /**
     * Map marker taps open history like card taps, but without an analytics event.
     */
    override fun onWeatherStationMarkerClicked(marker: Marker, weatherStation: WeatherStation) {
        onShowHistory(weatherStation)
    }

    override fun onCardClicked(weatherStation: WeatherStation) {
        AnalyticsService.instance.logEvent("WLCard")
        onShowHistory(weatherStation)
    }

    /**
     * The station id is passed on as the label used by the GPS flow.
     */
    override fun onWarningButtonClicked(weatherStationId: String) {
        showWarningDialog(weatherStationId)
    }

    /**
     * The positive button starts the GPS flow for this station; the negative button only closes.
     */
    private fun showWarningDialog(stationLabel: String) {
        DialogHelper.showCustomDialog(
            activity = this,
            title = getString(R.string.general__attention),
            message = getString(R.string.weather__no_position_found_for_station),
            positiveButton = CustomDialogButtonItem(getString(R.string.weather_replace_suspend__fix_title), ContextCompat.getColor(this, R.color.green), {
                goToGPSActivity(stationLabel)
            }),
            negativeButton = CustomDialogButtonItem(getString(R.string.general__close), ContextCompat.getColor(this, R.color.md_grey_700))
        )
    }

    /**
     * Started with request code 100.
     */
    private fun goToGPSActivity(stationLabel: String) {
        val gpsIntent = Intent(this, GPSActivity::class.java)
        gpsIntent.putExtra("DEVICE_LABEL_INTENT_KEY", stationLabel)
        startActivityForResult(gpsIntent, 100)
    }

    /**
     * Uses the pager's current item, not currentIndex, to pick the fragment that fills the bottom
     * bar; non-implementing pages leave it unchanged.
     */
    fun updateBottomBar() {
        mSectionsPagerAdapter?.let {
            val adapterIndex = wViewPager.currentItem
            val adapter = mSectionsPagerAdapter
            val fragment = adapter?.getItem(adapterIndex)
            (fragment as? CustomBarViewInterface)?.updateBottomBar(bottomBar)
        }
    }

    /**
     * No effect when the bottom bar view is null.
     */
    fun enableCenterButton(enabled: Boolean) {
        bottomBar?.enableCenterButton(enabled)
    }
}
