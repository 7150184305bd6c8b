/*
 * A horizontal time slider over a shared WeatherNetworkViewModel: the dates it publishes become a
 * RecyclerView of tick cells, and scrolling turns a running pixel total into a snapshot index that
 * is written back to the view model. onCreate must fetch the view model before onCreateView
 * registers its observers. The sensor type sets both the cell width fraction and indexOffset, and
 * the scroll, snap and bind code all read these. Index math depends on xPosition, the shared
 * offset and the RecyclerView's width.
 */
package com.ralderio.fieldsense.view.fragments.weather.network

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.weather.NetworkSensorType
import com.ralderio.fieldsense.view.utils.semiBoldFont
import com.ralderio.fieldsense.viewmodel.WeatherNetworkViewModel
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import kotlin.math.max

class TimeSlideFragment : Fragment() {
    /**
     * Scoped to the host activity, so other fragments of that activity that use the same class
     * share this instance.
     */
    private lateinit var viewModel: WeatherNetworkViewModel
    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Running sum of horizontal scroll deltas in pixels, reset to the last date's position in
     * setupSlider.
     */
    private var xPosition = 0
    /**
     * Small pixel nudge for snapping, written by calculateXOffset whenever the adapter creates a
     * holder.
     */
    private var offset = 0
    private var timeFormatter: DateTimeFormatter = DateTimeFormat.shortTime()
    /**
     * Number of cells between the index taken from xPosition and the one snapped to or passed to
     * the view model as the second index; 5 by default and 0 for the 24h types.
     */
    private var indexOffset = 5

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_network_time_slide, container, false)
        recyclerView = rootView.findViewById(R.id.network_time_slide_pager)

        recyclerView.isHapticFeedbackEnabled = true

        activity?.let {
            viewModel.currentSnapshotDates.observe(viewLifecycleOwner, Observer { dates ->
                if (dates.isNotEmpty()) {
                    setupSlider(dates)
                }
            })

            viewModel.sensorType.observe(viewLifecycleOwner, Observer { type ->
                // Adjust width accordingly based on sensor type
                // Adjust the offset so it aligns
                when (type) {
                    NetworkSensorType.AIRTEMP_24h, NetworkSensorType.SOILTEMP_24h -> {
                        setSliderTargetWidth(getMinWidth(type))
                        indexOffset = 0
                    }
                    else -> {
                        // The target window spans six cells, e.g. 6 × 0.05 = 0.3 of the width.
                        setSliderTargetWidth(6 * getMinWidth(type))
                        indexOffset = 5
                    }
                }
                // Notify RecycleView to force redraw
                recyclerView.adapter?.notifyDataSetChanged()
            })
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Once scrolling stops, align to the computed cell, shifted left by
                    // indexOffset.
                    snap(getIndexFromXPosition() - indexOffset)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dx is signed, so scrolling back lowers the total.
                xPosition += dx
                val current = viewModel.getCurrentSnapshotIndex().value
                val nextIndex = getIndexFromXPosition()
                if (current != nextIndex) {
                    // Passes both the raw index and the one shifted by indexOffset.
                    viewModel.setCurrentSnapshotDate(nextIndex, nextIndex - indexOffset)
                }
            }
        })
        return rootView
    }

    private fun getMinWidth(sensorType: NetworkSensorType?): Float{
        return when(sensorType){
            NetworkSensorType.AIRTEMP_24h, NetworkSensorType.SOILTEMP_24h -> 0.04f
            else -> 0.05f
        }
    }

    /**
     * Width of one cell in pixels, e.g. 1000 px × 0.05 = 50 px; this is 0 before layout.
     */
    private fun getViewWidth(): Int {
        return (recyclerView.width * getMinWidth(viewModel.sensorType.value)).toInt()
    }

    private fun getXOffset(): Int {
        return offset
    }

    /**
     * Keeps a pixel nudge from the cell width's fraction, e.g. 54.3 gives 0.3 × 10 = 3. A fraction
     * above one half gives 0.5 − fraction, which is between −0.5 and 0 and truncates to 0.
     */
    private fun calculateXOffset(value: Double) {
        val fractional = value - Math.floor(value)
        offset = if (fractional > 0.5) {
            ((.5 - fractional)).toInt()
        } else {
            (fractional * 10).toInt()
        }
    }

    private fun snap(index: Int) {
        mLayoutManager.scrollToPositionWithOffset(index, getXOffset())
    }

    /**
     * A new adapter and layout manager are made on every dates update, and the slider then jumps
     * to the last date.
     */
    private fun setupSlider(dates: List<DateTime>) {
        recyclerView.adapter = TimeSlideRecycleAdapter(dates.toMutableList())
        mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = mLayoutManager
        xPosition = getXPositionFromIndex(dates.size - 1)
        snap(getIndexFromXPosition())
    }

    /**
     * Rounds to the nearest cell, e.g. 260 / 50 = 5.2 gives 5; a zero width returns 0 to avoid
     * dividing by zero.
     */
    private fun getIndexFromXPosition(): Int {
        return if (getViewWidth() > 0) {
            Math.round(xPosition / getViewWidth().toDouble()).toInt()
        } else 0
    }

    private fun getXPositionFromIndex(index: Int): Int {
        return (index * getViewWidth()) + getXOffset()
    }

    /**
     * Centres the target window on the middle guideline, e.g. 0.3 puts the guides at 0.35 and
     * 0.65.
     */
    private fun setSliderTargetWidth(percent: Float) {
        val guidelineStart: Guideline = rootView.findViewById(R.id.guideline_network_time_slide_target_start) as Guideline
        val guidelineEnd: Guideline = rootView.findViewById(R.id.guideline_network_time_slide_target_end) as Guideline

        run {
            val layoutParams = guidelineStart.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.guidePercent = 0.5f - percent / 2
            guidelineStart.layoutParams = layoutParams
        }

        val layoutParams = guidelineEnd.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.guidePercent = 0.5f + percent / 2
        guidelineEnd.layoutParams = layoutParams
    }

    inner class TimeSlideRecycleAdapter(private val dates: MutableList<DateTime>) :
        RecyclerView.Adapter<MyViewHolder>() {

        private val datesCount: Int
            get() = dates.size

        override fun getItemCount(): Int {
            // Padding cells are added to the real dates and have no date of their own.
            return datesCount + viewModel.getPadding()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val mView =
                LayoutInflater.from(parent.context).inflate(R.layout.fragment_time_slide_page, null, false)
            // Cells are at least the sensor type's minimum fraction wide, e.g. 100 items give
            // 0.01, so 0.05 is used.
            val defaultPercent = (1f / itemCount)
            val width =
                parent.width * max(defaultPercent, getMinWidth(viewModel.sensorType.value))
            // Updates the fragment-wide offset that snap later uses.
            calculateXOffset(width.toDouble())
            val layoutParams = RecyclerView.LayoutParams(Math.round(width), ViewGroup.LayoutParams.MATCH_PARENT)
            mView.layoutParams = layoutParams
            return MyViewHolder(mView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Figure out the current date to use for padding
            val currDateIndex = position - viewModel.getPadding() / 2

            // Reset the start label and tick before binding
            holder.view.findViewById<TextView>(R.id.fragment_time_slide_label_start).apply {
                visibility = TextView.VISIBLE
                this.text = ""
            }
            holder.view.findViewById<View>(R.id.fragment_time_slide_tick_start).visibility = TextView.INVISIBLE

            if (currDateIndex in 0 until datesCount) {
                val date = dates[currDateIndex].toLocalDateTime()
                // Only times on the full hour get a visible label and the darker tick.
                val isHour = date.minuteOfHour == 0

                holder.view.findViewById<TextView>(R.id.fragment_time_slide_label_end).apply {
                    visibility = if (isHour) TextView.VISIBLE else TextView.INVISIBLE
                    this.text = if (isHour) timeFormatter.print(date.toDateTime()) else ""
                }

                val tick: View = holder.view.findViewById(R.id.fragment_time_slide_tick_end)
                tick.visibility = TextView.VISIBLE
                tick.setBackgroundColor(
                    ContextCompat.getColor(
                        holder.view.context,
                        if (isHour) R.color.md_grey_800 else R.color.md_grey_500
                    )
                )

                // The first date also marks the time ten minutes earlier on its leading edge; its
                // text is set even when the label is hidden.
                if (currDateIndex == 0) {
                    val prev = date.minusMinutes(10)
                    holder.view.findViewById<TextView>(R.id.fragment_time_slide_label_start).run {
                        visibility = if (prev.minuteOfHour == 0) TextView.VISIBLE else TextView.INVISIBLE
                        this.text = timeFormatter.print(prev.toDateTime())
                    }
                    val startTick: View = holder.view.findViewById(R.id.fragment_time_slide_tick_start)
                    startTick.visibility = TextView.VISIBLE
                    startTick.setBackgroundColor(
                        ContextCompat.getColor(
                            holder.view.context,
                            if (prev.minuteOfHour == 0) R.color.md_grey_800 else R.color.md_grey_500
                        )
                    )
                }
            }else {
                holder.view.findViewById<TextView>(R.id.fragment_time_slide_label_end).apply {
                    visibility = TextView.INVISIBLE
                    this.text = ""
                }



                val tick: View = holder.view.findViewById(R.id.fragment_time_slide_tick_end)
                tick.visibility = TextView.INVISIBLE
            }
        }
    }

    /**
     * The semi-bold typeface is applied once when the holder is built, not on every bind.
     */
    inner class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view){
        init {
            view.findViewById<TextView>(R.id.fragment_time_slide_label_end).typeface = semiBoldFont
            view.findViewById<TextView>(R.id.fragment_time_slide_label_start).typeface = semiBoldFont
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment is not attached, so the lateinit viewModel is always set before
        // onCreateView uses it.
        if(activity != null){
            viewModel = ViewModelProviders.of(activity!!).get(WeatherNetworkViewModel::class.java)
        } else {
            throw Exception("Invalid Activity")
        }
    }

    companion object {
        val TAG = TimeSlideFragment::class.java.simpleName
    }
}
