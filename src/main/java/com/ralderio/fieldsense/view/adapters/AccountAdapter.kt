/*
 * Lists farms as cards showing name and role, highlights the farm whose id matches the stored auth
 * farm id, and reports card taps to the listener. onCreateViewHolder only ever builds
 * AccountViewHolder, so the cast in onBindViewHolder always holds.
 */
package com.ralderio.fieldsense.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.Farm
import com.ralderio.fieldsense.repository.persistence.preferences.Preferences
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.regularFont

/**
 * Assigning a new list to farms does not refresh the view on its own; a notify call has to follow.
 */
class AccountAdapter(private val activity: Activity, var farms: List<Farm>, private val listener: AccountRecylerViewListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflator = LayoutInflater.from(parent.context)
        return AccountViewHolder(inflator.inflate(R.layout.card_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return farms.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindAccountViewHolder(holder as AccountViewHolder, position)
    }

    private fun bindAccountViewHolder(holder: AccountViewHolder, position: Int) {
        val farm = farms[position]

        holder.nameTextView.text = farm.name
        // "admin" and "owner" get their own labels; any other role, null included, shows as user.
        holder.roleTextView.text = when (farm.role) {
            "admin" -> activity.getString(R.string.account__admin)
            "owner" -> activity.getString(R.string.account__owner)
            else -> activity.getString(R.string.account__user)
        }

        // Colours are set in both branches because a recycled holder would otherwise keep the
        // previous row's colours. The selected farm gets white text on the primary colour; the
        // others get dark gray on white.
        val selected = farm.farmId == Preferences.auth().farmId
        val textColor = ContextCompat.getColor(activity, if (selected) R.color.white else R.color.gray_dark)
        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity, if (selected) R.color.primary else R.color.white))
        holder.nameTextView.setTextColor(textColor)
        holder.roleTextView.setTextColor(textColor)

        // The listener is set again on each bind, so a recycled card reports its current farm.
        holder.cardView.setOnClickListener { listener.onCardViewClicked(farm) }
    }

    inner class AccountViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        val cardView = mView.findViewById<CardView>(R.id.cardview)
        val nameTextView = mView.findViewById<TextView>(R.id.left_textview)
        val roleTextView = mView.findViewById<TextView>(R.id.right_textview)

        /**
         * Fonts are set once per holder because they do not change from row to row.
         */
        init {
            nameTextView.typeface = boldFont
            roleTextView.typeface = regularFont
        }
    }
}
