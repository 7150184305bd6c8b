/*
 * Handles the result of looking up a replacement device id. With an id it sends the replace call,
 * and without one it records failure. Both paths then end the flow the same way as the single-step
 * replace callback.
 */
package com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels

import androidx.viewpager.widget.ViewPager
import com.ralderio.fieldsense.repository.service.TychoClient
import java.util.Date

internal class ReplaceViewModelReplaceInlinedLetLambda2 (private val claimedSince: Date,
                                      private val replacementLabel: String,
                                      private val retireSince: Date,
                                      private val deviceId: String,
                                      private val viewModel: ReplaceViewModel,
                                      private val viewPager: ViewPager,
                                      private val next: Int) : (String?, Int?, Throwable?) -> Unit {

    override fun invoke(replacementId: String?, code: Int?, error: Throwable?) {
        // Only the null check on replacementId picks the branch; code and error do not change
        // which path runs.
        if (replacementId != null)
            // The result of replaceDevice arrives as the Boolean it, which becomes completed.
            TychoClient().replaceDevice(deviceId,
                    replacementId, claimedSince, retireSince) {
                viewModel.completed = it
                viewModel.shouldDismiss = true
                viewModel.updateFlow()
                viewModel.pagerMin = viewModel.position + 1
                viewModel.pagerMax = viewModel.position + (viewModel.defaultPageMax )
                viewPager.setCurrentItem(next, true)
            }
        else {
            // Without an id the replace is never sent, so completed is forced to false before the
            // flow is dismissed.
            viewModel.completed = false
            viewModel.shouldDismiss = true
            viewModel.updateFlow()
            viewModel.pagerMin = viewModel.position + 1
            viewModel.pagerMax = viewModel.position + (viewModel.defaultPageMax )
            viewPager.setCurrentItem(next, true)
        }
    }

}
