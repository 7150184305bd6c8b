/*
 * A card-style menu entry that shows a header, a description, a floating action button and a
 * progress bar, and switches between two preset looks. The Builder creates the view, fills an
 * enabled and a disabled MenuButtonState through paired setters, and create() hands both states to
 * the view and applies one. setState copies every field of the chosen state onto the inflated
 * child views. The click listener checks which state object is current, so the callback runs only
 * while the enabled state is applied. setLoading swaps the content for the progress bar separately
 * from those states.
 */
package com.ralderio.fieldsense.view

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ralderio.fieldsense.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

class MenuButton private constructor(context: Context) : LinearLayout(context) {

    private var enabledState = MenuButtonState()
    private var disabledState = MenuButtonState()

    /**
     * This starts as the view's own default object. After setStates replaces enabledState, the
     * identity check in the click listener fails until setFeatureEnabled(true) runs again, which
     * create() does.
     */
    private var currentState = enabledState

    init {
        inflate(context, R.layout.menu_button, this)
    }

    /**
     * headerRes, descriptionRes and cardBackgroundColor default to -1, so the Builder's matching
     * setters need to be called before create() applies a state.
     */
    private fun setState(state: MenuButtonState) {
        currentState = state

        context?.let {
            findViewById<TextView>(R.id.header).text = it.getString(state.headerRes)
            findViewById<TextView>(R.id.description).text = it.getString(state.descriptionRes)

            findViewById<FloatingActionButton>(R.id.fab)
                .backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(it, state.primaryColor))

            findViewById<FloatingActionButton>(R.id.fab).setImageDrawable(
                ContextCompat.getDrawable(it, state.fabIcon)
            )

            // The icon tint is always white, whatever the state.
            findViewById<FloatingActionButton>(R.id.fab).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(it, R.color.md_white_1000))

            val bgColor = ContextCompat.getColor(it, state.cardBackgroundColor)
            findViewById<CardView>(R.id.card).setCardBackgroundColor(bgColor)
            findViewById<CardView>(R.id.card).setBackgroundColor(bgColor)
            findViewById<CardView>(R.id.card).cardElevation = state.cardElevation
            findViewById<CardView>(R.id.card).alpha = state.cardAlpha
        }
    }

    /**
     * Only stores the two states; nothing on screen changes until setFeatureEnabled is called.
     */
    fun setStates(enabled: MenuButtonState, disabled: MenuButtonState) {
        this.enabledState = enabled
        this.disabledState = disabled
    }

    fun setClickListener(callback: (View) -> Unit) {
        // The callback receives the fab, not the clicked card. The check uses ===, so a disabled
        // state with the same values as the enabled one still blocks clicks.
        this.findViewById<CardView>(R.id.card).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Clicks are only forwarded while the enabled state is shown
                if (currentState === enabledState) {
                    callback.invoke(findViewById<FloatingActionButton>(R.id.fab))
                }
            }
        })
    }

    fun setFeatureEnabled(enabled: Boolean) =
        setState(if (enabled) enabledState else disabledState)

    fun setLoading(loading: Boolean) {
        // Entering loading animates elevation from 8 to 0 over 500 ms, and leaving it animates
        // from 0 to 8. Either way this ignores the state's cardElevation.
        val elevation = if (loading) 8f else 0f
        val toElevation = if (!loading) 8f else 0f
        ObjectAnimator.ofFloat(findViewById<CardView>(R.id.card),
            "cardElevation",
            elevation, toElevation).apply {
            duration = 500L
        }.start()

        findViewById<ConstraintLayout>(R.id.content).visibility =
            if (loading) View.INVISIBLE else View.VISIBLE
        findViewById<ProgressBar>(R.id.progress).visibility =
            if (loading) View.VISIBLE else View.INVISIBLE

        // This sets isEnabled on the outer layout, not on the card that carries the click
        // listener.
        isEnabled = !loading
    }

    /**
     * The fields are vars so the Builder can change the same objects in place.
     */
    data class MenuButtonState(
        @ColorRes var primaryColor: Int = R.color.white,
        @DrawableRes var fabIcon: Int = R.drawable.add,
        @StringRes var headerRes: Int = -1,
        @StringRes var descriptionRes: Int = -1,
        var cardElevation: Float = 0F,
        var cardAlpha: Float = 1f,
        @ColorRes var cardBackgroundColor: Int = -1
    )

    open class Builder(context: Context) {
        /**
         * The view is created at once so withClickListener can attach to it directly. After
         * create(), the view holds these same state objects, so later setter calls change them
         * without redrawing.
         */
        private val button = MenuButton(context)
        /**
         * No Builder method changes this, so create() always applies the enabled state.
         */
        private var featureEnabled: Boolean = true

        private var enabledState = MenuButtonState()
        private var disabledState = MenuButtonState()

        /**
         * Each call returns the same view instance.
         */
        open fun create(): MenuButton {
            button.setStates(enabledState, disabledState)
            button.setFeatureEnabled(featureEnabled)
            return button
        }

        open fun withHeader(
            @StringRes enabledStringRes: Int,
            @StringRes disabledStringRes: Int
        ): Builder =
            apply {
                enabledState.headerRes = enabledStringRes
                disabledState.headerRes = disabledStringRes
            }

        open fun withDescription(
            @StringRes enabledStringRes: Int,
            @StringRes disabledStringRes: Int
        ): Builder =
            apply {
                enabledState.descriptionRes = enabledStringRes
                disabledState.descriptionRes = disabledStringRes
            }

        open fun withCardElevation(enabled: Float, disabled: Float): Builder =
            apply {
                enabledState.cardElevation = enabled
                disabledState.cardElevation = disabled
            }

        open fun withCardAlpha(enabled: Float, disabled: Float): Builder =
            apply {
                enabledState.cardAlpha = enabled
                disabledState.cardAlpha = disabled
            }

        open fun withPrimaryColor(
            @ColorRes enabled: Int,
            @ColorRes disabled: Int
        ): Builder = apply {
            enabledState.primaryColor = enabled
            disabledState.primaryColor = disabled
        }

        open fun withBackgroundColor(
            @ColorRes enabled: Int,
            @ColorRes disabled: Int
        ): Builder = apply {
            enabledState.cardBackgroundColor = enabled
            disabledState.cardBackgroundColor = disabled
        }

        open fun withFabIcon(
            @DrawableRes enabled: Int,
            @DrawableRes disabled: Int
        ): Builder =
            apply {
                enabledState.fabIcon = enabled
                disabledState.fabIcon = disabled
            }

        open fun withClickListener(callback: (View) -> Unit): Builder =
            apply {
                button.setClickListener(callback)
            }
    }
}
