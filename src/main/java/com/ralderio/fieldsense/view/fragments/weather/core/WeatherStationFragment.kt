/*
 * Shows weather stations in a two-page pager, with a summary list at position 0 and a stations map
 * at position 1, and mirrors the current page in two single-tab TabLayouts placed on the
 * WeatherActivity's custom bottom bar. When updateBottomBar is called, it rebuilds both tab
 * layouts, wires their taps to showLeftFragment or showRightFragment, and highlights the side that
 * matches the pager's current item. Tab taps move the pager through setCurrentItem, and every page
 * change asks the activity to refresh its bar. Center-button clicks reach the map fragment only
 * while it is the current page.
 */
package com.ralderio.fieldsense.view.fragments.weather.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.repository.service.AnalyticsService
import com.ralderio.fieldsense.view.CustomViewPager
import com.ralderio.fieldsense.view.activities.weather.CustomBarViewInterface
import com.ralderio.fieldsense.view.activities.weather.WeatherActivity
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.views.CustomBarView
import com.google.android.material.tabs.TabLayout
import java.util.Locale

class WeatherStationFragment : Fragment(), CustomBarViewInterface {
    private lateinit var leftTabLayout: TabLayout
    private lateinit var rightTabLayout: TabLayout
    private lateinit var viewPager: CustomViewPager
    /**
     * Stays null until onCreateView runs setupTabLayoutAndViewPager, so getCurrentFragment and
     * centerButtonClicked do nothing before then.
     */
    var viewPagerAdapter: ViewPagerAdapter? = null

    /**
     * The adapter keeps this same list object, so instantiateItem's replacements here are also
     * what getItem returns.
     */
    private var fragments: MutableList<Fragment> = mutableListOf(
            StationSummaryFragment.newInstance(),
            StationsMapFragment.newInstance()
    )

    companion object {
        fun newInstance(): WeatherStationFragment = WeatherStationFragment()
    }

    /**
     * With this behavior only the visible page reaches RESUMED, while the other page stays at
     * STARTED.
     */
    inner class ViewPagerAdapter(manager: FragmentManager, private val tabFragments: List<Fragment>) :
            FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment = tabFragments[position]

        /**
         * The FragmentManager may hand back an already attached fragment found by tag instead of
         * the one from getItem. Storing it keeps later getItem lookups, such as the map cast,
         * pointed at the live instance.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
                super.instantiateItem(container, position).also { fragments[position] = it as Fragment }

        override fun getCount(): Int = tabFragments.size

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.weather_station_fragment, container, false)
        viewPager = view.findViewById(R.id.wViewPager)
        setupTabLayoutAndViewPager()
        return view
    }

    /**
     * Each resume asks the activity to rebuild the bottom bar and re-enables the center button, so
     * the bar matches this fragment after returning from elsewhere.
     */
    override fun onResume() {
        super.onResume()
        (activity as? WeatherActivity)?.apply {
            updateBottomBar()
            enableCenterButton(true)
        }
    }

    private fun setupTabLayoutAndViewPager() {
        viewPagerAdapter = ViewPagerAdapter(childFragmentManager, fragments)
        viewPager.pagingEnabled = true
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                // This will be called when a page is selected
                val id = position
                // The cast succeeds only on the map page, so selecting the map sets up its map
                // view, while selecting the summary page skips this step.
                val itemAtPosition = (viewPagerAdapter?.getItem(id) as? StationsMapFragment)
                itemAtPosition?.setAndInitializeMapView()
                (activity as? WeatherActivity)?.apply {
                    updateBottomBar()
                    enableCenterButton(true)
                }
            }
        })
        viewPager.adapter = viewPagerAdapter
    }

    /**
     * Each call makes new TabLayouts and overwrites the lateinit fields after reset clears the
     * bar. showLeftFragment and showRightFragment read these fields, so they depend on this method
     * having run first.
     */
    override fun updateBottomBar(customBarView: CustomBarView) {
        activity?.let { activity ->
            customBarView.reset(activity)

            leftTabLayout = TabLayout(activity).apply {
                setTabRippleColorResource(android.R.color.transparent)
                isTabIndicatorFullWidth = false
                setSelectedTabIndicatorColor(activity.getColor(R.color.md_grey_900))
            }

            leftTabLayout.newTab().let {
                it.setCustomView(R.layout.custom_tab)
                (it.customView as? TextView)?.apply {
                    setTextColor(ContextCompat.getColor(activity, R.color.md_black_1000))
                    typeface = boldFont
                    text = getString(R.string.weather__tabbar_list).uppercase(Locale.getDefault())
                }
                // The left tab is added as selected and the right one is not. No listener is
                // attached yet, so these selections trigger no page switch.
                leftTabLayout.addTab(it, true)
            }

            customBarView.addViewToLeftSide(leftTabLayout)

            rightTabLayout = TabLayout(activity).apply {
                setTabRippleColorResource(android.R.color.transparent)
                isTabIndicatorFullWidth = false
                setSelectedTabIndicatorColor(activity.getColor(R.color.md_grey_900))
            }

            rightTabLayout.newTab().let {
                it.setCustomView(R.layout.custom_tab)

                (it.customView as? TextView)?.apply {
                    setTextColor(ContextCompat.getColor(activity, R.color.md_black_1000))
                    typeface = boldFont
                    text = getString(R.string.weather__tabbar_map).uppercase(Locale.getDefault())
                }

                rightTabLayout.addTab(it, false)
            }

            customBarView.addViewToRightSide(rightTabLayout)

            // Reselection is handled like selection because each layout has only one tab. A tap on
            // an already selected tab would otherwise be ignored.
            leftTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    showLeftFragment(customBarView)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    showLeftFragment(customBarView)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            })

            rightTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    showRightFragment(customBarView)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    showRightFragment(customBarView)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            })

            // With one tab per layout, the side that is not current is marked by painting its
            // indicator white. For example, current item 1 selects the right tab and whitens the
            // left indicator.
            val viewPagerCurrentItem = viewPager.currentItem

            if (viewPagerCurrentItem == 0) {
                // The left tab is already selected, so this fires onTabReselected, which reaches
                // showLeftFragment. That call is a no-op because the current item is already 0.
                leftTabLayout.getTabAt(0)!!.select()
                rightTabLayout.setSelectedTabIndicatorColor(activity.getColor(R.color.white))

                customBarView.showCenterButton(false, false)
            } else {
                rightTabLayout.getTabAt(0)!!.select()
                leftTabLayout.setSelectedTabIndicatorColor(activity.getColor(R.color.white))

                customBarView.showCenterButton(true, false)
            }
        }
    }

    /**
     * Position 1 logs the map event, and any other position logs the list event, before the pager
     * scrolls with animation.
     */
    private fun setCurrentItem(position: Int) {
        when (position) {
            1 -> AnalyticsService.instance.logEvent("WLBotNavMap")
            else -> AnalyticsService.instance.logEvent("WLBotNavList")
        }

        viewPager.setCurrentItem(position, true)
    }

    private fun showLeftFragment(customBarView: CustomBarView) {
        activity?.let {
            // Nothing happens when already on page 0, so reselecting the left tab neither logs
            // analytics nor rescrolls.
            if (viewPager.currentItem == 1) {
                rightTabLayout.setSelectedTabIndicatorColor(it.getColor(R.color.white))
                leftTabLayout.setSelectedTabIndicatorColor(it.getColor(R.color.md_grey_900))

                this.setCurrentItem(0)
                customBarView.showCenterButton(false)
            }
        }
    }

    private fun showRightFragment(customBarView: CustomBarView) {
        activity?.let {
            // This mirrors showLeftFragment. It acts only when moving from page 0 to the map, and
            // it shows the center button there.
            if (viewPager.currentItem == 0) {
                leftTabLayout.setSelectedTabIndicatorColor(it.getColor(R.color.white))
                rightTabLayout.setSelectedTabIndicatorColor(it.getColor(R.color.md_grey_900))

                this.setCurrentItem(1)
                customBarView.showCenterButton(true)
            }
        }
    }

    /**
     * The cast fails on the summary page, so the sensor dialog opens only from the map page.
     */
    override fun centerButtonClicked() {
        activity?.let {
            ((viewPagerAdapter?.getItem(viewPager.currentItem) as? StationsMapFragment)
                    ?.showSensorDialog(it))
        }
    }

    /**
     * Returns null until the adapter has been created in onCreateView.
     */
    fun getCurrentFragment(): Fragment? = viewPagerAdapter?.getItem(viewPager.currentItem)
}
