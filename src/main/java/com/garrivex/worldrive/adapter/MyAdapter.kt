/*
 * Binds a list of City to rows that show the city name and a flag image, and reports taps through
 * onItemClicked with the row position and country name. HomeActivity uses that position to index
 * the same list it passed in, so the two must stay in step.
 */
package com.garrivex.worldrive.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garrivex.worldrive.R
import com.garrivex.worldrive.data.City

class MyAdapter(
    val context: Context,
    private var cityList: List<City> = ArrayList(),
    val onItemClicked: (Int, String) -> Unit
) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.city_selection_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val city = cityList[position]
        holder.cityNameTV.text = city.name
        // The listener captures the position at bind time and is replaced whenever the holder is
        // rebound.
        holder.citySelectionItemContainerLL.setOnClickListener {
            onItemClicked.invoke(
                position,
                city.countryName
            )
        }
        // Flag drawables are named after the country
        val resourceId: Int =
            context.resources.getIdentifier(city.countryName, "drawable", context.packageName)
        holder.citySelectionItemFlagIV.setImageResource(resourceId)
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    /**
     * Views are looked up once per holder, so binding does not search the row again.
     */
    class MyViewHolder(cityListView: View) : RecyclerView.ViewHolder(cityListView) {
        var cityNameTV: TextView = cityListView.findViewById(R.id.citySelectionItemNameTV)
        var citySelectionItemFlagIV: ImageView =
            cityListView.findViewById(R.id.citySelectionItemFlagIV)
        var citySelectionItemContainerLL: LinearLayout =
            cityListView.findViewById(R.id.citySelectionItemContainerLL)
    }


}
