/*
 * Shows the allocation screen's menu. Two fixed rows, select allocation and close, get their icons
 * and grey semi-bold labels once in onViewCreated. Three toggle rows, compass, draw path and
 * follow location, are redrawn each time the matching AllocationViewModel LiveData emits. The view
 * model is handed in through newInstance, and onCreate subscribes only if it was set, so an
 * instance built any other way shows the fixed rows but never styles the toggles. Active toggles
 * are tinted green and inactive ones dark grey. The two GPS-dependent rows turn light grey
 * whenever Permissions.canUseGps is false. No click handling is done here.
 */
package com.ralderio.fieldsense.view.fragments.vrm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.logic.Permissions
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.AllocationViewModel
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial

class AllocationMenuFragment : Fragment() {
    companion object {
        /**
         * Colour resource ids: the green one marks a toggle that is on, and the grey one marks a
         * toggle that is off.
         */
        private val MENU_ICON_ACTIVE = R.color.md_green_500
        private val MENU_ICON_COLOR = R.color.md_grey_800
        val TAG: String = AllocationMenuFragment::class.java.simpleName
        fun newInstance(
            viewModel: AllocationViewModel
        ): AllocationMenuFragment {
            val fragment = AllocationMenuFragment()
            // The view model is held only in this field, not in arguments, so after the system
            // re-creates the fragment it stays unset and onCreate skips observe.
            fragment.viewModel = viewModel
            return fragment
        }
    }

    private lateinit var viewModel: AllocationViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing with the fragment as lifecycle owner means values are delivered only once it
        // is started, which comes after onViewCreated, so requireView in the observers finds the
        // inflated layout.
        if (::viewModel.isInitialized) {
            observe()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_allocationmenu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let { context ->
            requireView().findViewById<ImageButton>(R.id.allocation_select_allocation).run {
                // These two rows do not depend on view model state, so they are drawn once with
                // fixed md_grey_800 tints.
                setImageDrawable(
                    IconicsDrawable(context, GoogleMaterial.Icon.gmd_assessment)
                        .color(IconicsColor.colorRes(R.color.md_grey_800))
                )
            }
            requireView().findViewById<TextView>(R.id.allocation_select_allocation_label).apply {
                typeface = semiBoldFont
                setTextColor(ContextCompat.getColor(context, R.color.md_grey_800))
            }

            requireView().findViewById<ImageButton>(R.id.allocation_close).run {
                setImageDrawable(
                    IconicsDrawable(context, GoogleMaterial.Icon.gmd_cancel)
                        .color(IconicsColor.colorRes(R.color.md_grey_800))
                )
            }

            requireView().findViewById<TextView>(R.id.allocation_close_label).apply {
                typeface = semiBoldFont
                setTextColor(ContextCompat.getColor(context, R.color.md_grey_800))
            }
        }
    }

    private fun observe() {
        // Example: true gives the screen_lock_rotation icon in green, and false gives
        // screen_rotation in grey; the label is restyled on every emission.
        viewModel.northAlwaysUp().observe(this, Observer { northAlwaysUp ->
            context?.let { context ->
                requireView().findViewById<TextView>(R.id.allocation_enable_compass_label).apply {
                    typeface = semiBoldFont
                    setTextColor(ContextCompat.getColor(context, R.color.md_grey_800))
                }

                requireView().findViewById<ImageButton>(R.id.allocation_enable_compass).run {

                    val icon = if (northAlwaysUp) {
                        GoogleMaterial.Icon.gmd_screen_lock_rotation
                    } else {
                        GoogleMaterial.Icon.gmd_screen_rotation
                    }

                    // Icon shape and tint both follow the same flag, so the row's state shows both
                    // ways.
                    val color = if (northAlwaysUp) MENU_ICON_ACTIVE else MENU_ICON_COLOR

                    setImageDrawable(IconicsDrawable(context, icon)
                        .color(IconicsColor.colorRes(color)))
                }
            }
        })

        // The GPS permission is checked on every trackPath emission, so a permission granted later
        // shows up on the next value.
        viewModel.trackPath().observe(this, Observer { trackPath ->
            context?.let { context ->
                requireView().findViewById<TextView>(R.id.allocation_draw_path_label).apply {
                    // The typeface is applied before the permission branch because both branches
                    // keep it.
                    typeface = semiBoldFont
                }
                if (Permissions.canUseGps(context)) {
                    requireView().findViewById<TextView>(R.id.allocation_draw_path_label).apply {
                        setTextColor(ContextCompat.getColor(context, R.color.md_grey_800))
                    }

                    requireView().findViewById<ImageButton>(R.id.allocation_draw_path).run {
                        val color = if (trackPath) MENU_ICON_ACTIVE else MENU_ICON_COLOR

                        setImageDrawable(
                            IconicsDrawable(context, GoogleMaterial.Icon.gmd_gesture)
                                .color(IconicsColor.colorRes(color))
                        )
                    }
                } else {
                    // Without GPS permission, the icon is gray_light whatever trackPath holds, so
                    // the row reads as unavailable and not as off.
                    requireView().findViewById<TextView>(R.id.allocation_draw_path_label).setTextColor(
                        ContextCompat.getColor(context, R.color.gray_light)
                    )

                    requireView().findViewById<ImageButton>(R.id.allocation_draw_path).setImageDrawable(
                        IconicsDrawable(context, GoogleMaterial.Icon.gmd_gesture)
                            .color(IconicsColor.colorRes(R.color.gray_light))
                    )
                }
            }
        })

        // Example: with GPS permission, true gives my_location in green and false gives
        // location_disabled in grey.
        viewModel.followPosition().observe(this, Observer { followPosition ->
            context?.let { context ->
                requireView().findViewById<TextView>(R.id.allocation_follow_location_label).apply {
                    typeface = semiBoldFont
                }
                if (Permissions.canUseGps(context)) {
                    requireView().findViewById<TextView>(R.id.allocation_follow_location_label).apply {
                        setTextColor(ContextCompat.getColor(context, R.color.md_grey_800))
                    }
                    requireView().findViewById<ImageButton>(R.id.allocation_follow_location).run {
                        val icon = if (followPosition) {
                            GoogleMaterial.Icon.gmd_my_location
                        } else {
                            GoogleMaterial.Icon.gmd_location_disabled
                        }
                        setImageDrawable(
                            IconicsDrawable(context, icon)
                                .color(
                                    IconicsColor.colorRes(
                                        if (followPosition) {
                                            MENU_ICON_ACTIVE
                                        } else {
                                            MENU_ICON_COLOR
                                        }
                                    )
                                )
                        )
                    }
                } else {
                    // Without GPS permission, location_disabled is shown in gray_light whatever
                    // followPosition holds, and the label is greyed to match.
                    requireView().findViewById<TextView>(R.id.allocation_follow_location_label).apply {
                        setTextColor(ContextCompat.getColor(context, R.color.gray_light))
                    }

                    requireView().findViewById<ImageButton>(R.id.allocation_follow_location).run {
                        setImageDrawable(
                            IconicsDrawable(context, GoogleMaterial.Icon.gmd_location_disabled)
                                .color(IconicsColor.colorRes(R.color.gray_light))
                        )
                    }
                }
            }
        })
    }
}
