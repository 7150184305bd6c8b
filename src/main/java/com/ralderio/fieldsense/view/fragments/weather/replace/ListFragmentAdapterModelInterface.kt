/*
 * Lets a list page own a generic RecyclerViewAdapter whose rows it binds itself, plus a listener
 * for item clicks.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import com.gelostech.genericrecycleradapter.OnViewBindListener
import com.gelostech.genericrecycleradapter.RecyclerViewAdapter

interface ListFragmentAdapterModelInterface : OnViewBindListener {
    var adapter: RecyclerViewAdapter
    var listener: ListFragmentAdapterModelInterfaceCallbacks?
}
