/*
 * Shows one section of weather analysis items as a row of cards in a RecyclerView, with a card
 * layout chosen for each item. getItemViewType sorts each item as locked (its feature is not
 * enabled in DigitalStore), inactive (the item is not valid) or a kind picked by its class.
 * onCreateViewHolder inflates the layout and holder for that kind, and onBindViewHolder sends the
 * holder to the bind method for that item type. Each bind method fills in text, colours and
 * indicator widths, then calls configureBasicCardView to set up the card's click and margin.
 * onBindViewHolder casts holders directly, so its checks must pick the same holder kind that
 * getItemViewType chose.
 */
package com.ralderio.fieldsense.view.fragments.weather.data

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.analysis.FungusAnalysis
import com.ralderio.fieldsense.model.analysis.HeatAnalysis
import com.ralderio.fieldsense.model.analysis.IAnalysisItem
import com.ralderio.fieldsense.model.analysis.IAnalysisItemBase
import com.ralderio.fieldsense.model.analysis.ISowingAnalysis
import com.ralderio.fieldsense.model.analysis.PestAnalysis
import com.ralderio.fieldsense.model.analysis.SowingAnalysis
import com.ralderio.fieldsense.model.analysis.SprayingAnalysis
import com.ralderio.fieldsense.repository.stores.DigitalStore
import com.ralderio.fieldsense.utils.DisplayUtils
import com.ralderio.fieldsense.utils.roundTo
import com.ralderio.fieldsense.view.utils.boldFont
import com.ralderio.fieldsense.view.utils.lightFont
import com.ralderio.fieldsense.view.utils.regularFont

import java.util.Locale

import kotlin.math.max
import kotlin.math.min

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * Adapter for a single AnalysisSection. activity supplies strings, colours and dp conversion, and
 * sectionNumber is passed back with each card click so the listener knows which section the tap
 * came from. mListener may be null, and then clicks do nothing.
 */
class AnalysisSectionRecyclerAdapter(
    private val activity: Activity,
    private var section: AnalysisSection,
    private val sectionNumber: Int,
    private val mListener: AnalysisDataListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The integers here are the values returned from getItemViewType and read back in
     * onCreateViewHolder. The two states that do not depend on item type use negative values,
     * which keeps them apart from the analysis kinds.
     */
    enum class ViewType(val type: Int) {
        LOCKED(-2),
        INACTIVE(-1),
        SOWING(0),
        PEST(1),
        HEAT(2),
        SPRAYING(3)
    }

    /**
     * Any viewType that matches none of the listed branches, INACTIVE included, falls through to
     * the inactive layout. Layouts are inflated with attachToRoot false because RecyclerView
     * attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return if (viewType == ViewType.LOCKED.type) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_analysis_locked_list_item, parent, false)
            LockedAnalysisItemViewHolder(view)
        } else if (viewType == ViewType.SOWING.type) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_analysis_sowing_list_item, parent, false)
            SowingAnalysisItemViewHolder(view)
        } else if (viewType == ViewType.PEST.type) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_analysis_pest_list_item, parent, false)
            PestAnalysisItemViewHolder(view)
        } else if (viewType == ViewType.HEAT.type) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_analysis_heat_list_item, parent, false)
            HeatAnalysisItemViewHolder(view)
        } else if (viewType == ViewType.SPRAYING.type) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_analysis_spraying_list_item, parent, false)
            SprayingAnalysisItemViewHolder(view)
        } else {
            view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_analysis_inactive_list_item, parent, false)
            InactiveAnalysisItemViewHolder(view)
        }
    }

    /**
     * Checks run in the same order as getItemViewType: locked is found by holder class, then
     * invalid items, then the item's class. FungusAnalysis gets a PEST view type in
     * getItemViewType, so it is bound into a PestAnalysisItemViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = section.items[position]
        if (holder is LockedAnalysisItemViewHolder) {
            bindLockedAnalysis(item, holder, position)
        } else if (!item.isValid()) {
            // The safe cast passes null when the item is not an IAnalysisItem.
            // bindInactiveAnalysis then clears the title and skips the date and click setup.
            bindInactiveAnalysis(item as? IAnalysisItem, holder as InactiveAnalysisItemViewHolder, position)
        } else if (item is SowingAnalysis) {
            bindSowingAnalysis(item, holder as SowingAnalysisItemViewHolder, position)
        } else if (item is HeatAnalysis) {
            bindHeatAnalysis(item, holder as HeatAnalysisItemViewHolder, position)
        } else if (item is SprayingAnalysis) {
            bindSprayingAnalysis(item, holder as SprayingAnalysisItemViewHolder, position)
        } else if (item is PestAnalysis) {
            bindPestAnalysis(item, holder as PestAnalysisItemViewHolder, position)
        } else if (item is FungusAnalysis) {
            bindFungusAnalysis(item, holder as PestAnalysisItemViewHolder, position)
        }
    }

    /**
     * Priority is feature lock, then validity, then class. For example, an invalid HeatAnalysis
     * whose feature key is disabled still shows as LOCKED. Any valid item that is not sowing, heat
     * or spraying, such as PestAnalysis or FungusAnalysis, gets PEST.
     */
    override fun getItemViewType(position: Int): Int {
        val item = section.items[position]
        if (!DigitalStore.instance.isFeatureEnabled(item.featureDigitalKey)) {
            return ViewType.LOCKED.type
        }
        if (!item.isValid()) {
            return ViewType.INACTIVE.type
        }
        return if (item is ISowingAnalysis) {
            return ViewType.SOWING.type
        } else if (item is HeatAnalysis) {
            return ViewType.HEAT.type
        } else if (item is SprayingAnalysis) {
            ViewType.SPRAYING.type
        } else{
            ViewType.PEST.type
        }

    }

    override fun getItemCount(): Int {
        return section.items.size
    }

    /**
     * Holders look up their views once and set fonts in init. Holders are reused across positions,
     * so bind methods only change content, never typefaces.
     */
    inner class LockedAnalysisItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val titleTextView = mView.findViewById<TextView>(R.id.analysis_locked_title_textview)
        val bottomTextView = mView.findViewById<TextView>(R.id.analysis_locked_bottom_textview)
        val cardView = mView.findViewById<CardView>(R.id.analysis_locked_cardview)

        init {
            titleTextView.typeface = regularFont
            bottomTextView.typeface = lightFont
        }
    }

    inner class InactiveAnalysisItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val title: TextView = mView.findViewById<TextView>(R.id.analysis_inactive_title)
        val startDate: TextView = mView.findViewById<TextView>(R.id.analysis_inactive_start_date)
        val card: CardView = mView.findViewById<CardView>(R.id.analysis_inactive_card)
        init {
            title.typeface = regularFont
            startDate.typeface = lightFont
        }
    }

    inner class SowingAnalysisItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView = mView.findViewById<ImageView>(R.id.analyse_list_item_imageview)
        val titleTextView = mView.findViewById<TextView>(R.id.analyse_list_item_title)
        val subtitleTextView = mView.findViewById<TextView>(R.id.analyse_list_item_subtitle)
        val contentCardView = mView.findViewById<CardView>(R.id.content_cardview)
        val indicatorLayout = mView.findViewById<CardView>(R.id.analyse_item_indicator_inner_cardview)

        init {
            titleTextView.typeface = boldFont
            subtitleTextView.typeface = lightFont
        }
    }

    inner class PestAnalysisItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageView = mView.findViewById<ImageView>(R.id.analyse_list_item_imageview)
        val titleTextView = mView.findViewById<TextView>(R.id.analyse_list_item_title)
        val subtitleTextView = mView.findViewById<TextView>(R.id.analyse_list_item_subtitle)
        val contentCardView = mView.findViewById<CardView>(R.id.content_cardview)
        val indicatorLayout = mView.findViewById<CardView>(R.id.analyse_item_indicator_inner_cardview)

        init {
            titleTextView.typeface = boldFont
            subtitleTextView.typeface = lightFont
        }
    }

    inner class HeatAnalysisItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val contentCardView = mView.findViewById<CardView>(R.id.content_cardview)
        val titleTextView = mView.findViewById<TextView>(R.id.analyse_list_item_title)
        val precipitationAmountTextView = mView.findViewById<TextView>(R.id.analyse_list_item_precipitation_amount_textview)
        val precipitationUnitTextView = mView.findViewById<TextView>(R.id.analyse_list_item_precipitation_unit_textview)
        val gddAmountTextView = mView.findViewById<TextView>(R.id.analyse_list_item_gdd_amount_textview)
        val gddUnitTextView = mView.findViewById<TextView>(R.id.analyse_list_item_gdd_unit_textview)

        init {
            titleTextView.typeface = boldFont

            precipitationAmountTextView.typeface = boldFont
            precipitationUnitTextView.typeface = regularFont
            gddAmountTextView.typeface = boldFont
            gddUnitTextView.typeface = regularFont
        }
    }


    /**
     * The three condition cards start out light gray. bindSprayingAnalysis recolours only the
     * conditions that are present on the item.
     */
    inner class SprayingAnalysisItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val contentCardView = mView.findViewById<CardView>(R.id.content_cardview)
        val titleTextView = mView.findViewById<TextView>(R.id.analyse_list_item_title)
        val windCardView = mView.findViewById<CardView>(R.id.wind_cardview)
        val precipitationCardView = mView.findViewById<CardView>(R.id.precipitation_cardview)
        val evaporationCardView = mView.findViewById<CardView>(R.id.evaporation_cardview)

        init {
            titleTextView.typeface = boldFont
            windCardView.setCardBackgroundColor(activity.getColor(R.color.gray_light))
            precipitationCardView.setCardBackgroundColor(activity.getColor(R.color.gray_light))
            evaporationCardView.setCardBackgroundColor(activity.getColor(R.color.gray_light))
        }
    }


    /**
     * Sets up the click behaviour and leading margin shared by every card. When valid, the click
     * reports sectionNumber and the position captured at bind time. When not valid, the listener
     * is removed, so a recycled card stops reporting clicks. The cast requires the card's parent
     * to give it margin layout params.
     */
    private fun configureBasicCardView(cardView: CardView, position: Int, valid: Boolean) {
        if (valid) {
            cardView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(mView: View) {
                    mListener?.onCardClicked(sectionNumber, position)
                }
            })
        } else {
            cardView.setOnClickListener(null)
        }

        // Only the first card in the row gets a leading margin
        val layoutParams = cardView.layoutParams
        val marginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        if (position == 0) {
            marginLayoutParams.marginStart = DisplayUtils.dpToPx(activity, 12f)
        }
        // Assigning the params back makes the view request a new layout, so the margin change
        // takes effect.
        cardView.layoutParams = marginLayoutParams
    }


    /**
     * Locked cards show the item's title and an uppercase "PRO" label, formatted with the device
     * locale. They are still clickable, so a tap on a locked analysis reaches the listener.
     */
    private fun bindLockedAnalysis(item: IAnalysisItemBase?, holder: LockedAnalysisItemViewHolder, position: Int) {
        holder.titleTextView.text = item?.getTitle(activity)
        holder.bottomTextView.text = "Pro".toUpperCase(Locale.getDefault())
        configureBasicCardView(holder.cardView, position, true)
    }


    private fun bindInactiveAnalysis(item: IAnalysisItem?, holder: InactiveAnalysisItemViewHolder, position: Int) {
        holder.title.text = item?.getTitle(activity)
        item?.let {
            // The start of the valid period is moved to the device's default time zone before it
            // is printed in the medium date style. The resulting date is inserted into the
            // "active" format string.
            val dateInUTC = it.getValidPeriod().first.withZone(DateTimeZone.getDefault())
            holder.startDate.text = activity.getString(R.string.weather_data_analysis__active_formatted,
                    DateTimeFormat.mediumDate().print(dateInUTC))

            // Among inactive items, only FungusAnalysis gets a white card and a click handler.
            // Every other inactive card has its click listener removed.
            if (item is FungusAnalysis) {
                holder.card.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                configureBasicCardView(holder.card, position, true)
            } else {
                configureBasicCardView(holder.card, position, false)
            }

        }
    }

    private fun bindSowingAnalysis(item: SowingAnalysis, holder: SowingAnalysisItemViewHolder, position: Int) {
        holder.imageView.setImageResource(item.getImageRes())
        holder.titleTextView.text = item.getTitle(activity)
        holder.subtitleTextView.text = item.getSubtitle(activity)

        configureBasicCardView(holder.contentCardView, position, true)

        val indicatorLayout = holder.indicatorLayout
        // The indicator colour comes from the sowing state's colour resource.
        indicatorLayout.setCardBackgroundColor(ContextCompat.getColor(activity, item.sowingState.colorRes))
        val layoutParams = holder.indicatorLayout.layoutParams as ConstraintLayout.LayoutParams
        // The indicator width is a fraction of its constraint. When the current temperature is at
        // or above the crop's optimal value, the fraction is stable divided by stability, clamped
        // to 0.01–0.999. For example, 3/4 gives 0.75 and 6/4 is capped at 0.999. When the
        // temperature is below optimal or unknown, percent is used, capped at 0.999 but with no
        // lower floor.
        layoutParams.matchConstraintPercentWidth = item.currentTemperature?.let {
            if (it >= item.cropSowing.optimalTemperature) {
                max(min(item.stable / item.cropSowing.stability, 0.999f), 0.01f)
            } else {
                min(item.percent, 0.999f)
            }
        } ?: min(item.percent, 0.999f)

        indicatorLayout.layoutParams = layoutParams
    }

    private fun bindPestAnalysis(item: PestAnalysis, holder: PestAnalysisItemViewHolder, position: Int) {
        holder.imageView.setImageResource(item.getImageRes())
        holder.titleTextView.text = item.getTitle(activity)
        holder.subtitleTextView.text = item.getRiskString(activity)

        // The colour follows the risk of the current threshold. The bar width follows progress
        // toward the next threshold, with a floor of 0.01 so the bar stays visible; for example, a
        // progress of 0 draws at 0.01.
        val risk = item.currentThreshold.risk
        val progress = item.getProgressTowardsNextThreshold()

        configureBasicCardView(holder.contentCardView, position, true)

        val indicatorLayout = holder.indicatorLayout
        indicatorLayout.setCardBackgroundColor(ContextCompat.getColor(activity, risk.colorRes))
        val layoutParams = holder.indicatorLayout.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintPercentWidth = max(progress, 0.01f)
        indicatorLayout.layoutParams = layoutParams
    }

    /**
     * Works like bindPestAnalysis, but takes risk and progress straight from the fungus item
     * instead of from a threshold. It shares the pest holder and layout.
     */
    private fun bindFungusAnalysis(item: FungusAnalysis, holder: PestAnalysisItemViewHolder, position: Int) {
        holder.imageView.setImageResource(item.getImageRes())
        holder.titleTextView.text = item.getTitle(activity)
        holder.subtitleTextView.text = item.getRiskString(activity)

        val risk = item.currentRisk
        val progress = item.progress

        configureBasicCardView(holder.contentCardView, position, true)

        val indicatorLayout = holder.indicatorLayout
        indicatorLayout.setCardBackgroundColor(ContextCompat.getColor(activity, risk.colorRes))
        val layoutParams = holder.indicatorLayout.layoutParams as ConstraintLayout.LayoutParams
        // Only a lower bound of 0.01 is applied; progress is not capped above.
        layoutParams.matchConstraintPercentWidth = max(progress, 0.01f)
        indicatorLayout.layoutParams = layoutParams
    }

    /**
     * Rain is rounded to two decimals with roundTo. The GDD sum is truncated toward zero by toInt,
     * so 123.9 shows as "123". The title and GDD unit are not set here, so they keep what the
     * layout provides.
     */
    private fun bindHeatAnalysis(item: HeatAnalysis, holder: HeatAnalysisItemViewHolder, position: Int) {
        holder.precipitationAmountTextView.text = roundTo(item.accumulatedRain, 2)
        holder.precipitationUnitTextView.text = activity.getString(R.string.general__millimeter_unit)
        holder.gddAmountTextView.text = item.gddSum.toInt().toString()
        configureBasicCardView(holder.contentCardView, position, true)
    }

    private fun bindSprayingAnalysis(item: SprayingAnalysis, holder: SprayingAnalysisItemViewHolder, position: Int) {

        holder.titleTextView.text = item.getTitle(activity)

        // A condition that is present paints its card with its state's colour. A missing condition
        // leaves that card's current background unchanged.
        item.windCondition?.apply {
            holder.windCardView.setCardBackgroundColor(state.colorRes.let{activity.getColor(it)})
        }

        item.precipitationCondition?.apply {
            holder.precipitationCardView.setCardBackgroundColor(state.colorRes.let{activity.getColor(it)})
        }

        item.evaporationCondition?.apply {
            holder.evaporationCardView.setCardBackgroundColor(state.colorRes.let{activity.getColor(it)})
        }

        configureBasicCardView(holder.contentCardView, position, true)

    }
}
