/*
 * Builds the scouting screen's right-side menu: it inflates a layout, puts a 20dp Iconics icon and
 * a semi-bold label on five rows, and forwards each row's click to a RightNavigationCallbacks
 * receiver. That receiver comes from newInstance or, if none was given, from the host context in
 * onAttach. Because the click listeners read the lateinit field, one of those paths must set it
 * before any click. The location row is tinted by Permissions.canUseGps once, when the view is
 * built. The owner calls refreshStarted and refreshEnded to spin and stop the refresh icon around
 * a refresh.
 */
package com.ralderio.fieldsense.view.fragments.scouting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial

class RightMenuFragment : Fragment() {
    /**
     * Contract the host implements; each clickable row wired in onViewCreated calls exactly one of
     * these methods.
     */
    interface RightNavigationCallbacks {
        fun onRefresh()
        fun onPickDate()
        fun onGoToMyLocation()
        fun onToggleNotes()
        fun onGoToMyFields()
        fun findAddress()
    }

    companion object {
        val TAG: String = RightMenuFragment::class.java.simpleName
        /**
         * The callback is stored on the instance, not in the arguments Bundle, so a fragment
         * re-created by the system has no receiver until onAttach finds one on the host.
         */
        fun newInstance(callback: RightNavigationCallbacks): RightMenuFragment {
            val fragment = RightMenuFragment()
            fragment.callbacks = callback
            return fragment
        }
    }

    /**
     * Set by newInstance or onAttach; reading it while unset throws
     * UninitializedPropertyAccessException, which is what a click would do if neither path set it.
     */
    private lateinit var callbacks: RightNavigationCallbacks

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // An explicit callback from newInstance wins; the host is used only as a fallback, and a
        // host that does not implement the interface is skipped silently by the safe cast.
        if (!::callbacks.isInitialized) {
            (context as? RightNavigationCallbacks)?.let { callbacks = it }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rightmenu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // IconicsDrawable and ContextCompat need a Context, so all icon and colour setup is
        // skipped when it is null, while the click listeners below are still attached.
        context?.let { localContext ->
            // Here we set up the layout of the right menu

            // Go to my fields
            requireView().findViewById<ImageView>(R.id.right_menu_fields_image_view)?.let {
                // Only the icon shape and its 20dp size are set here; the location icon is drawn
                // again below with a tint.
                it.setImageDrawable(
                    IconicsDrawable(
                        localContext,
                        GoogleMaterial.Icon.gmd_fullscreen
                    ).size(IconicsSize.dp(20))
                )
            }
            // Unlike the icon lookups, this result is not null-checked, so the label id must exist
            // in fragment_rightmenu.
            requireView().findViewById<TextView>(R.id.right_menu_go_to_my_fields_label).typeface =
                semiBoldFont

            // Go to my location
            requireView().findViewById<ImageView>(R.id.right_menu_location_image_view)?.let {
                it.setImageDrawable(
                    IconicsDrawable(
                        localContext,
                        GoogleMaterial.Icon.gmd_my_location
                    ).size(IconicsSize.dp(20))
                )
            }
            requireView().findViewById<TextView>(R.id.right_menu_go_to_my_location_label).typeface =
                semiBoldFont

            // Find address
            requireView().findViewById<ImageView>(R.id.right_menu_address_image_view)?.let {
                it.setImageDrawable(
                    IconicsDrawable(
                        localContext,
                        GoogleMaterial.Icon.gmd_search
                    ).size(IconicsSize.dp(20))
                )
            }
            requireView().findViewById<TextView>(R.id.right_menu_find_address_label).typeface =
                semiBoldFont

            // Refresh fields
            requireView().findViewById<ImageView>(R.id.right_menu_refresh_image_view)?.let {
                it.setImageDrawable(
                    IconicsDrawable(
                        localContext,
                        GoogleMaterial.Icon.gmd_autorenew
                    ).size(IconicsSize.dp(20))
                )
            }
            requireView().findViewById<TextView>(R.id.right_menu_refresh_fields_label).typeface =
                semiBoldFont

            // Toggle notes
            requireView().findViewById<ImageView>(R.id.right_menu_hide_notes_image_view)?.let {
                it.setImageDrawable(
                    IconicsDrawable(
                        localContext,
                        GoogleMaterial.Icon.gmd_visibility
                    ).size(IconicsSize.dp(20))
                )
            }
            requireView().findViewById<TextView>(R.id.right_menu_hide_notes_label).typeface =
                semiBoldFont

            // Manage a disabled go to my location
            if (Permissions.canUseGps(localContext)) {
                // Make the location icon active
                requireView().findViewById<ImageView>(R.id.right_menu_location_image_view).apply {
                    // Replaces the untinted location icon set above: with GPS permission, the icon
                    // and its label become md_grey_800.
                    setImageDrawable(
                        IconicsDrawable(
                            localContext,
                            GoogleMaterial.Icon.gmd_my_location
                        )   .color(IconicsColor.colorRes(R.color.md_grey_800))
                            .size(IconicsSize.dp(20))
                    )
                }
                requireView().findViewById<TextView>(R.id.right_menu_go_to_my_location_label)
                    .setTextColor(ContextCompat.getColor(localContext, R.color.md_grey_800))
            } else {
                // Make the location icon disabled
                requireView().findViewById<ImageView>(R.id.right_menu_location_image_view).apply {
                    // Without GPS permission, the icon and label are drawn gray_light. The row's
                    // click listener is still attached, and the permission is not checked again
                    // until the view is rebuilt.
                    setImageDrawable(
                        IconicsDrawable(
                            localContext,
                            GoogleMaterial.Icon.gmd_my_location
                        )   .color(IconicsColor.colorRes(R.color.gray_light))
                            .size(IconicsSize.dp(20))
                    )
                }
                requireView().findViewById<TextView>(R.id.right_menu_go_to_my_location_label)
                    .setTextColor(ContextCompat.getColor(localContext, R.color.gray_light))
            }
        }

        // Setup click listeners for the menu items
        requireView().findViewById<LinearLayout>(R.id.right_menu_go_to_my_fields_wrapper)
            .setOnClickListener {
                // Each listener is set on the whole row wrapper, so a tap on either the icon or
                // the label triggers the action.
                callbacks.onGoToMyFields()
            }
        requireView().findViewById<LinearLayout>(R.id.right_menu_go_to_my_location_wrapper)
            .setOnClickListener {
                callbacks.onGoToMyLocation()
            }
        requireView().findViewById<LinearLayout>(R.id.right_menu_find_address_wrapper)
            .setOnClickListener {
                callbacks.findAddress()
            }
        requireView().findViewById<LinearLayout>(R.id.right_menu_refresh_fields_wrapper)
            .setOnClickListener {
                callbacks.onRefresh()
            }
        requireView().findViewById<LinearLayout>(R.id.right_menu_hide_notes_wrapper)
            .setOnClickListener {
                callbacks.onToggleNotes()
            }
    }

    fun refreshStarted() {
        // Returns early while the fragment is not added, so the owner may call this at any time
        // without a lookup against a missing view.
        if (!isAdded) return
        if (requireView().findViewById<ImageView>(R.id.right_menu_refresh_image_view) == null) return
        // The pivot is the icon's centre in pixels, taken from its current size; a 48px-wide icon
        // pivots at x = 24, and an icon not yet laid out has size 0, so it pivots at its top-left
        // corner.
        val animation = RotateAnimation(
            0.0f,
            350.0f,
            requireView().findViewById<ImageView>(R.id.right_menu_refresh_image_view).width / 2F,
            requireView().findViewById<ImageView>(R.id.right_menu_refresh_image_view).height / 2F
        )

        // With a linear interpolator, each 700 ms cycle turns 350 degrees at a steady 0.5 degrees
        // per ms, then restarts at 0 and repeats until refreshEnded.
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = Animation.INFINITE
        animation.duration = 700
        requireView().findViewById<ImageView>(R.id.right_menu_refresh_image_view)
            .startAnimation(animation)
    }

    /**
     * Counterpart to refreshStarted, with the same guards so it can be called when no refresh
     * animation is running.
     */
    fun refreshEnded() {
        if (!isAdded) return
        if (requireView().findViewById<ImageView>(R.id.right_menu_refresh_image_view) == null) return
        requireView().findViewById<ImageView>(R.id.right_menu_refresh_image_view).apply {
            // Clearing the view's animation detaches the endless rotation set by refreshStarted.
            animation = null
        }
    }
}
