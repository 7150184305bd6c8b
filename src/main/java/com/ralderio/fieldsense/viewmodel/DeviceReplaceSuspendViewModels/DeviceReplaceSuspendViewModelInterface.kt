/*
 * Declares what a paging view model provides: it holds the page fragments, tracks the current
 * position and the allowed pager range, sets up Next and Back buttons for a position, and asks a
 * listener to advance or refresh.
 */
package com.ralderio.fieldsense.viewmodel.DeviceReplaceSuspendViewModels

import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import com.ralderio.fieldsense.view.fragments.weather.replace.PageFragmentInterface

interface DeviceReplaceSuspendViewModelInterface {

    val mutableFragments : MutableLiveData<List<Fragment>>
    val fragments: LiveData<List<Fragment>>
    var fragmentList: MutableList<PageFragmentInterface>
    var completed: Boolean
    var shouldDismiss: Boolean
    var position: Int
    var pagerMin: Int
    /**
     * The replace callbacks set this to position + defaultPageMax, and pagerMin to position + 1,
     * once a request finishes.
     */
    var pagerMax: Int
    var listener: DeviceReplaceSuspendViewModelInterfaceCallbacks?

    fun reset()
    fun addToFragmentList(list: List<PageFragmentInterface>)
    fun handleNextButton(button: Button, position: Int)
    fun handleBackButton(button: Button, position: Int)
    fun handleNextButtonPressed(viewPager: ViewPager)

    interface DeviceReplaceSuspendViewModelInterfaceCallbacks {
        fun goToNext()
        fun update()
    }

}
