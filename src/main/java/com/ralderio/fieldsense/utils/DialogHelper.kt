/*
 * Builds and shows the app's modal dialogs and a snackbar on top of the MaterialDialogs library,
 * giving them a shared font, text size and colour style. The four builders (showCustomDialog,
 * showCustomAdapterDialog, showCustomMultipleChoiceDialog and showInputDialog) return null while
 * the activity is finishing, take an unshown, pre-styled dialog from createCustomDialog, and fill
 * in title, message and content. They then set the corner radius, cancel rules and buttons from
 * CustomDialogButtonItem values, and call show() last. The error, no-network, upgrade and
 * impersonation helpers only choose strings, colours and callbacks, then pass them to
 * showCustomDialog or showInputDialog. showLoader repeats the text styling inline and adds a
 * progress layout.
 */
package com.ralderio.fieldsense.utils

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.internal.button.DialogActionButton
import com.afollestad.materialdialogs.internal.rtl.RtlTextView
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText

/**
 * Holds no state; every function lives in the companion object, so callers use
 * DialogHelper.showX(...) without an instance.
 */
class DialogHelper {
    companion object {
        /**
         * Creates the modal dialog and restyles the library's title, message and three action
         * button views, but does not show it. Callers must still set content and call show(). Each
         * lookup uses ?., so a view the layout lacks is skipped rather than failing.
         */
        private fun createCustomDialog(activity: Activity): MaterialDialog {
            val context: Context = activity

            val dialog = MaterialDialog(context, ModalDialog)
                .apply {
                    // The typeface and size set here stay on the view when a caller later assigns
                    // the title text with dialog.title(...), so styling before the text is known
                    // is enough.
                    @Suppress("DEPRECATION")
                    findViewById<RtlTextView>(R.id.md_text_title)?.apply {
                        setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))
                        typeface = boldFont
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    }

                    @Suppress("DEPRECATION")
                    findViewById<RtlTextView>(R.id.md_text_message)?.apply {
                        setTextColor(ContextCompat.getColor(context, R.color.md_grey_900))
                        typeface = regularFont
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    }

                    // All three action buttons get the same semi-bold 14sp style. Their colour is
                    // set later, per button, from CustomDialogButtonItem.colorRes.
                    findViewById<DialogActionButton>(R.id.md_button_positive)?.apply {
                        typeface = semiBoldFont
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }

                    findViewById<DialogActionButton>(R.id.md_button_negative)?.apply {
                        typeface = semiBoldFont
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }

                    findViewById<DialogActionButton>(R.id.md_button_neutral)?.apply {
                        typeface = semiBoldFont
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    }
                }

            return dialog
        }

        /**
         * Every parameter except activity is optional; a null title, message, layout or button
         * leaves that part out of the dialog. Returns the shown dialog so callers can read its
         * custom view or dismiss it, or null if nothing was shown.
         */
        fun showCustomDialog(
            activity: Activity,
            title: String? = null,
            message: String? = null,
            @LayoutRes customViewRes: Int? = null,
            customViewScrollable: Boolean = true,
            customViewHorizontalPadding: Boolean = false,
            positiveButton: CustomDialogButtonItem? = null,
            negativeButton: CustomDialogButtonItem? = null,
            neutralButton: CustomDialogButtonItem? = null,
            autoDismiss: Boolean = true,
            isCancelable: Boolean = true,
            isCanceledOnTouchOutside: Boolean = true
        ): MaterialDialog? {
            // Showing a dialog window for an activity that is already finishing would attach it to
            // a window that is going away, so no dialog is built at all.
            if (activity.isFinishing) {
                return null
            }

            val dialog = createCustomDialog(activity)

            title?.run {
                dialog.title(text = title)
            }
            message?.run {
                dialog.message(text = message)
            }
            // The custom view is added with no vertical padding. The caller chooses scrolling and
            // horizontal padding; by default it scrolls and has no horizontal padding.
            customViewRes?.run {
                dialog.customView(
                    viewRes = customViewRes,
                    scrollable = customViewScrollable,
                    noVerticalPadding = true,
                    horizontalPadding = customViewHorizontalPadding
                )
            }

            // Change the corner radius.
            dialog.cornerRadius(8f)

            // These two settings are independent: with the defaults both are true, so back press
            // and a tap outside the dialog each dismiss it.
            dialog.cancelable(isCancelable)
            dialog.cancelOnTouchOutside(isCanceledOnTouchOutside)

            // The colour is applied to the button view before positiveButton(...) sets its text
            // and click callback. colorRes is passed straight to updateTextColor, so it must hold
            // a resolved colour int, as showNoNetworkDialog supplies.
            positiveButton?.apply {
                dialog.findViewById<DialogActionButton>(R.id.md_button_positive)?.apply {
                    updateTextColor(colorRes)
                }
                dialog.positiveButton(text = positiveButton.title, click = positiveButton.callback)
            }

            negativeButton?.apply {
                dialog.findViewById<DialogActionButton>(R.id.md_button_negative)?.apply {
                    updateTextColor(colorRes)
                }
                dialog.negativeButton(text = negativeButton.title, click = negativeButton.callback)
            }

            neutralButton?.apply {
                dialog.findViewById<DialogActionButton>(R.id.md_button_neutral)?.apply {
                    updateTextColor(colorRes)
                }
                dialog.neutralButton(text = neutralButton.title, click = neutralButton.callback)
            }

            // With auto-dismiss off, pressing an action button runs its callback but leaves the
            // dialog open. Closing it is then up to the callback or the caller.
            if (!autoDismiss) {
                dialog.noAutoDismiss()
            }

            // show() comes after all configuration, so the dialog first appears already fully set
            // up.
            dialog.show()
            return dialog
        }

        /**
         * Same flow as showCustomDialog, but the body is a RecyclerView driven by the caller's
         * adapter instead of a layout resource. Item clicks and selection are the adapter's job.
         */
        fun showCustomAdapterDialog(
            activity: Activity,
            title: String? = null,
            message: String? = null,
            customAdapter: RecyclerView.Adapter<*>,
            positiveButton: CustomDialogButtonItem? = null,
            negativeButton: CustomDialogButtonItem? = null,
            neutralButton: CustomDialogButtonItem? = null,
            autoDismiss: Boolean = true,
            isCancelable: Boolean = true,
            isCanceledOnTouchOutside: Boolean = true
        ): MaterialDialog? {
            if (activity.isFinishing) {
                return null
            }

            val dialog = createCustomDialog(activity)

            title?.run {
                dialog.title(text = title)
            }
            message?.run {
                dialog.message(text = message)
            }

            // The adapter is attached as given; this helper adds no item click handling of its
            // own.
            dialog.customListAdapter(
                adapter = customAdapter,
            )

            // Change the corner radius.
            dialog.cornerRadius(8f)

            dialog.cancelable(isCancelable)
            dialog.cancelOnTouchOutside(isCanceledOnTouchOutside)

            positiveButton?.apply {
                dialog.findViewById<DialogActionButton>(R.id.md_button_positive)?.apply {
                    updateTextColor(colorRes)
                }
                dialog.positiveButton(text = positiveButton.title, click = positiveButton.callback)
            }

            negativeButton?.apply {
                dialog.findViewById<DialogActionButton>(R.id.md_button_negative)?.apply {
                    updateTextColor(colorRes)
                }
                dialog.negativeButton(text = negativeButton.title, click = negativeButton.callback)
            }

            neutralButton?.apply {
                dialog.findViewById<DialogActionButton>(R.id.md_button_neutral)?.apply {
                    updateTextColor(colorRes)
                }
                dialog.neutralButton(text = neutralButton.title, click = neutralButton.callback)
            }

            if (!autoDismiss) {
                dialog.noAutoDismiss()
            }

            dialog.show()
            return dialog
        }


        /**
         * Unlike the other builders, this offers only positive and negative buttons, with no
         * neutral one. indices is the initial checked set; for example, items [A, B, C] with
         * indices [0, 2] opens with A and C ticked.
         */
        fun showCustomMultipleChoiceDialog(
            activity: Activity,
            title: String? = null,
            message: String? = null,
            items: List<CharSequence>,
            indices: IntArray,
            positiveButton: CustomDialogButtonItem? = null,
            negativeButton: CustomDialogButtonItem? = null,
            autoDismiss: Boolean = true,
            isCancelable: Boolean = true,
            isCanceledOnTouchOutside: Boolean = true,
            listener: ((dialog: MaterialDialog, indices: IntArray, items: List<CharSequence>) -> Unit)?,
        ): MaterialDialog? {
            if (activity.isFinishing) {
                return null
            }

            val dialog = createCustomDialog(activity)

            title?.run {
                dialog.title(text = title)
            }
            message?.run {
                dialog.message(text = message)
            }

            // listener is passed to the library as the selection callback and receives the dialog,
            // the chosen indices and the matching items. A null listener means no callback fires
            // for the selection.
            dialog.listItemsMultiChoice(
                items = items,
                initialSelection = indices,
                selection = listener,
            )

            // Change the corner radius.
            dialog.cornerRadius(8f)

            dialog.cancelable(isCancelable)
            dialog.cancelOnTouchOutside(isCanceledOnTouchOutside)

            positiveButton?.apply {
                dialog.findViewById<DialogActionButton>(R.id.md_button_positive)?.apply {
                    updateTextColor(colorRes)
                }
                dialog.positiveButton(text = positiveButton.title, click = positiveButton.callback)
            }

            negativeButton?.apply {
                dialog.findViewById<DialogActionButton>(R.id.md_button_negative)?.apply {
                    updateTextColor(colorRes)
                }
                dialog.negativeButton(text = negativeButton.title, click = negativeButton.callback)
            }

            if (!autoDismiss) {
                dialog.noAutoDismiss()
            }

            dialog.show()
            return dialog
        }

        /**
         * Shows a dialog whose whole body is the analysis_info_layout view with its own button,
         * rather than the library's title, message and action buttons. It returns nothing, so the
         * caller cannot dismiss it directly.
         */
        fun showDigitalUpgradeDialog(activity: Activity, title: String? = "Unlock Feature", message: String) {
            val dialog = showCustomDialog(
                activity,
                customViewRes = R.layout.analysis_info_layout
            )

            // showCustomDialog returns null for a finishing activity, and then the ?. chain skips
            // all view setup.
            dialog?.getCustomView()?.apply {
                findViewById<TextView>(R.id.analysis_info_dialog_title).apply {
                    typeface = boldFont
                }
                findViewById<TextView>(R.id.analysis_info_dialog_title).text = title

                findViewById<TextView>(R.id.analysis_info_dialog_content).apply {
                    typeface = regularFont
                    textSize = 16f
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                }
                findViewById<TextView>(R.id.analysis_info_dialog_content).text = message

                // The layout's own button gets DialogUpgradeClickListener, which is given the
                // title, message and dialog.
                findViewById<Button>(R.id.analysis_info_dialog_button).setOnClickListener(
                    DialogUpgradeClickListener(title, message, dialog)
                )
            }
        }

        /**
         * A cancelable dialog with the unknown-error strings and only the caller's positive
         * button, which dismisses the dialog after its callback because auto-dismiss stays on.
         */
        fun showUnknownErrorDialog(activity: Activity, button: CustomDialogButtonItem): MaterialDialog? {
            val title = activity.getString(R.string.error_network__unknown_error_title)
            val message = activity.getString(R.string.error_network__unknown_error_message)

            return showCustomDialog(
                activity,
                title,
                message,
                positiveButton = button
            )
        }

        /**
         * Same shape as showUnknownErrorDialog, using the connection-timeout strings.
         */
        fun showRequestTimedOutDialog(activity: Activity, button: CustomDialogButtonItem): MaterialDialog? {
            val title = activity.getString(R.string.error_network__timeout_connection_title)
            val message = activity.getString(R.string.error_network__timeout_connection_message)

            return showCustomDialog(
                activity,
                title,
                message,
                positiveButton = button
            )
        }

        /**
         * Shows no network dialog
         * It has only one positive button
         */
        fun showNoNetworkDialog(
            activity: Activity,
            onPositive: ((dialog: MaterialDialog) -> Unit)?
        ): MaterialDialog? {
            val title = activity.getString(R.string.error_network__no_internet_connection_title)
            val message = activity.getString(R.string.error_network__no_internet_connection_message)
            val positiveAction = activity.getString(R.string.general__ok)
            // The colour is resolved to an int here because showCustomDialog hands colorRes
            // directly to updateTextColor.
            val positiveColor = ContextCompat.getColor(activity, R.color.md_black_1000)

            // Back press and outside taps are both disabled, so the OK button is the only way out.
            // It auto-dismisses after onPositive runs, and a null onPositive just closes the
            // dialog.
            return showCustomDialog(
                activity,
                title,
                message,
                isCancelable = false,
                isCanceledOnTouchOutside = false,
                positiveButton = CustomDialogButtonItem(
                    title = positiveAction,
                    colorRes = positiveColor,
                    callback = onPositive
                )
            )
        }

        /**
         * Asks for an email address in a non-cancelable input dialog. The typed text goes to
         * ImpersonateUserInputCallback, which is given the activity and onPositive. The OK button
         * has no callback of its own.
         */
        fun showImpersonateUserDialog(
            activity: Activity,
            onPositive: (String, String, Int) -> Unit
        ): MaterialDialog? {
            if (activity.isFinishing) {
                return null
            }

            val context: Context = activity

            val positiveAction = activity.getString(R.string.general__ok)
            val positiveActionColor = ContextCompat.getColor(context, R.color.primary)

            val negativeAction = activity.getString(R.string.general__cancel)
            val negativeActionColor = ContextCompat.getColor(context, R.color.gray)

            // InputType flags are OR-ed: TYPE_CLASS_TEXT with the email-address variation.
            return showInputDialog(
                activity,
                R.string.impersonate__email_title,
                inputHintRes = R.string.impersonate__email_hint,
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                inputCallback = ImpersonateUserInputCallback(activity, onPositive),
                positiveButton = CustomDialogButtonItem(
                    title = positiveAction,
                    colorRes = positiveActionColor
                ),
                negativeButton = CustomDialogButtonItem(
                    title = negativeAction,
                    colorRes = negativeActionColor,
                    callback = ImpersonateUserCancelAction
                )
            )
        }

        /**
         * Always non-cancelable and never auto-dismissed, so the dialog stays up until a button
         * callback or the input callback dismisses it. The title and hint are required string
         * resources; the message is optional.
         */
        fun showInputDialog(
            activity: Activity,
            @StringRes titleRes: Int,
            @StringRes messageRes: Int? = null,
            @StringRes inputHintRes: Int,
            inputType: Int,
            inputCallback: ((dialog: MaterialDialog, text: CharSequence) -> Unit)?,
            positiveButton: CustomDialogButtonItem? = null,
            negativeButton: CustomDialogButtonItem? = null,
        ): MaterialDialog? {
            if (activity.isFinishing) {
                return null
            }

            val dialog = createCustomDialog(activity)
                .apply {
                    // Red is only the default negative-button colour. If negativeButton is given,
                    // its colorRes is applied further down and replaces this red, so this step
                    // must stay before that one.
                    findViewById<DialogActionButton>(R.id.md_button_negative)?.apply {
                        updateTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.md_red_A700
                            )
                        )
                    }

                    title(titleRes)
                    messageRes?.run {
                        message(messageRes)
                    }
                    // The input callback receives the dialog and the current text; inputType
                    // controls the keyboard and the text handling of the field.
                    input(
                        hintRes = inputHintRes,
                        inputType = inputType,
                        callback = inputCallback
                    )

                    // Change the corner radius.
                    cornerRadius(8f)

                    // Turning off auto-dismiss keeps the dialog open when the input is checked and
                    // rejected. The callbacks decide when to close.
                    noAutoDismiss()

                    cancelable(false)
                    cancelOnTouchOutside(false)

                    positiveButton?.apply {
                        findViewById<DialogActionButton>(R.id.md_button_positive)?.apply {
                            updateTextColor(colorRes)
                        }
                        positiveButton(text = positiveButton.title, click = positiveButton.callback)
                    }

                    negativeButton?.apply {
                        findViewById<DialogActionButton>(R.id.md_button_negative)?.apply {
                            updateTextColor(colorRes)
                        }
                        negativeButton(text = negativeButton.title, click = negativeButton.callback)
                    }

                    // This runs after input(...) has added the edit text; the ?. skips recolouring
                    // if that view is not found.
                    findViewById<TextInputEditText>(R.id.md_input_message)
                        ?.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.md_grey_900
                            )
                        )
                }

            dialog.show()
            return dialog
        }

        /**
         * A non-cancelable progress dialog with no buttons; the caller must keep the returned
         * dialog and dismiss it when the work ends. It is built directly rather than through
         * createCustomDialog, so only the title and message styling is copied and no buttons are
         * styled.
         */
        fun showLoader(activity: Activity, title: String?, message: String? = null): MaterialDialog? {
            if (activity.isFinishing) {
                return null
            }

            val context: Context = activity

            val dialog = MaterialDialog(context, ModalDialog)
                .apply {
                    @Suppress("DEPRECATION")
                    findViewById<RtlTextView>(R.id.md_text_title)?.apply {
                        setTextColor(ContextCompat.getColor(context, R.color.md_black_1000))
                        typeface = boldFont
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    }

                    @Suppress("DEPRECATION")
                    findViewById<RtlTextView>(R.id.md_text_message)?.apply {
                        setTextColor(ContextCompat.getColor(context, R.color.md_grey_900))
                        typeface = regularFont
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    }
                }

            title?.run {
                dialog.title(text = title)
            }
            message?.run {
                dialog.message(text = message)
            }
            // Only cancelable(false) is set here, and no other code path closes the dialog, so the
            // caller's dismiss is the only way to remove it.
            dialog.cancelable(false)

            dialog.cornerRadius(8f)

            // The progress layout scrolls and uses horizontal padding, unlike showCustomDialog,
            // which passes no vertical padding.
            dialog.customView(
                viewRes = R.layout.dialog_progress_customview,
                scrollable = true,
                horizontalPadding = true,
            )

            dialog.show()
            return dialog
        }

        /**
         * Shows a snackbar on the given view with the regular font, white action text and a close
         * action. duration is passed through unchanged as a Snackbar duration value.
         */
        fun showCustomSnackBar(activity: Activity, view: View, text: CharSequence, duration: Int) {
            val snackBar = Snackbar.make(
                view, text,
                duration
            )
            // The text and action views are looked up by the Material snackbar ids and cast with
            // as?, so a missing view or a view of another type just skips that styling.
            val textView =
                snackBar.view.findViewById<View>(R.id.snackbar_text) as? TextView
            textView?.typeface = regularFont

            val buttonView =
                snackBar.view.findViewById<View>(R.id.snackbar_action) as? Button
            buttonView?.setTextColor(activity.getColor(R.color.white))
            // setAction makes the action visible with the close label. SnackBarCloseListener is
            // given this snackbar so its click handler can act on it.
            snackBar.setAction(activity.resources.getString(R.string.general__close), SnackBarCloseListener(snackBar))
            snackBar.show()
        }
    }
}
