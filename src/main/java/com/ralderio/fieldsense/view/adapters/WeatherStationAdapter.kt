/*
 * Fills an AdapterView from a mixed list. Each row inflates the same item layout. A WeatherStation
 * row shows its device name, with its label in parentheses when it has an alias. Any other entry
 * is shown as a String.
 */
package com.ralderio.fieldsense.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.ralderio.fieldsense.R
import com.ralderio.fieldsense.model.realm.WeatherStation

class WeatherStationAdapter(val context: Context, val objects: List<Any>) : BaseAdapter() {

    val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val myConvertView = inflater.inflate(R.layout.weather_station_list_item, parent, false)

        val item = getItem(position)
        // The safe cast gives null for non-station entries, which sends them to the String branch
        // below.
        val station = item as? WeatherStation

        if (station != null) {
            if (station.hasAlias()) {
                myConvertView.findViewById<TextView>(R.id.title_textview)
                        .text = (station.getDeviceName() + " (" + station.label + ")")  }
            else {
                myConvertView.findViewById<TextView>(R.id.title_textview).text = station.getDeviceName()
            }
        }
        else {
            // An entry that is neither a station nor a String casts to null, so the title text is
            // empty.
            myConvertView.findViewById<TextView>(R.id.title_textview).text = getItem(position) as? String
        }

        return myConvertView
    }

    override fun getItem(position: Int): Any {
        return objects[position]
    }

    override fun getCount(): Int {
        return  objects.size
    }

    override fun getItemId(position: Int): Long {
        return 1
    }
}
