/*
 * Completion callback for a replace request: stores the Boolean result, marks the flow for
 * dismissal, refreshes it, narrows the pager range and animates to page next.
 */
package com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels

import androidx.viewpager.widget.ViewPager
import java.util.Date

internal class ReplaceViewModelReplaceInlinedLetLambda1 (private val retireSince: Date,
                                         private val deviceId: String,
                                         private val viewModel: ReplaceViewModel,
                                         private val viewPager: ViewPager,
                                         private val next: Int) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        viewModel.completed = it
        viewModel.shouldDismiss = true
        viewModel.updateFlow()
        // With position 3 and defaultPageMax 2, the range becomes pages 4 to 5.
        viewModel.pagerMin = viewModel.position + 1
        viewModel.pagerMax = viewModel.position + (viewModel.defaultPageMax )
        viewPager.setCurrentItem(next, true)
    }

}
