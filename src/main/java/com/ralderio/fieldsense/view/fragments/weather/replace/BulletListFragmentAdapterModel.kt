/*
 * Shows BulletItem values as bullet_list_item rows and forwards row taps to an optional listener.
 * The adapter is created with this model and filled from the constructor list. bindViews fills
 * each row, and onViewClicked passes the tapped item on.
 */
package com.ralderio.fieldsense.view.fragments.weather.replace

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.view.utils.regularFont
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.gelostech.genericrecycleradapter.RecyclerViewAdapter

class BulletListFragmentAdapterModel (var context: Context, items: List<BulletItem>, override var listener: ListFragmentAdapterModelInterfaceCallbacks? = null) :
		ListFragmentAdapterModelInterface {
	override var adapter: RecyclerViewAdapter = RecyclerViewAdapter(R.layout.bullet_list_item, this)

	/**
	 * Runs after adapter is set, because Kotlin runs initialisers and init blocks in declaration
	 * order.
	 */
	init {
		adapter.addItems(items)
	}

	override fun bindViews(view: View, item: Any, position: Int) {
		// Any item that is not a BulletItem throws ClassCastException here.
		val item = item as BulletItem

		view.findViewById<TextView>(R.id.bullet_textview).typeface = semiBoldFont
		view.findViewById<TextView>(R.id.bullet_textview).text = item.bullet
		
		view.findViewById<TextView>(R.id.textView).typeface = regularFont
		view.findViewById<TextView>(R.id.textView).text = item.text
		
		// A null color skips the call and leaves the view's current color.
		item.backgroundColor?.let { view.findViewById<CardView>(R.id.bullet_cardview).setCardBackgroundColor(it) }
		item.textColor?.let { view.findViewById<TextView>(R.id.textView).setTextColor(it) }
	}

	override fun onViewClicked(view: View, item: Any) {
		// With no listener set, the tap is ignored.
		listener?.itemClicked(item)
	}

}
