/*
 * Nested RecyclerView adapters that turn site names, timestamps, rain totals and warning records
 * into list rows. Each adapter keeps its data in a public var and inflates one row layout per
 * item. Its ViewHolder looks up the row's views once, and onBindViewHolder fills them and attaches
 * click listeners. A tap passes the row's value to a stored callback lambda, which callers replace
 * through the setter function of the same name. Several adapters then call notifyDataSetChanged,
 * so every visible row is bound again. Colours and Glide loads use the application context from
 * MyAppliction.AppContext rather than the row's own context.
 */
package com.example.dengxiaoqing.hydrologyweather.Adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.example.dengxiaoqing.hydrologyweather.CustomView.MarqueeTextView
import com.example.dengxiaoqing.hydrologyweather.Model.RainWarningModel
import com.example.dengxiaoqing.hydrologyweather.Model.SiteListModel
import com.example.dengxiaoqing.hydrologyweather.Model.WeatherWarningModel
import com.example.dengxiaoqing.hydrologyweather.Model.siteRainModel
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Utils.CommonUtils
import com.example.dengxiaoqing.hydrologyweather.Utils.warningImageUrl

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap

/**
 * Holds no state of its own and only groups the adapters, so each nested adapter is created and
 * used on its own.
 */
class SiteFragmentAdapter {

    //region 时间列表适配器
    class SearchRecAdapter(mlist: List<String>) : RecyclerView.Adapter<SearchRecAdapter.MHolder>() {
        // 默认选中最后一项
        var clickIndex: Int = mlist.size - 1
        /**
         * Every entry must be text in the yyyy-MM-dd HH:mm:ss form, because onBindViewHolder
         * parses it. With an empty list, clickIndex starts at -1, so no row is highlighted.
         */
        var list: List<String> = mlist
        /**
         * Gets the full timestamp string of the tapped row. Until the itemClickUnit setter assigns
         * a callback, a tap only moves the highlight.
         */
        var itemClickUnit: (String) -> Unit = { _ -> }

        override fun onBindViewHolder(holder: MHolder, position: Int) {
            // Only the row whose position equals clickIndex gets the highlight colours. With five
            // timestamps, clickIndex starts at 4, so the last row is highlighted on first display.
            if (clickIndex == position) {
                holder.strongItemCard.setCardBackgroundColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.topHoutClickBg))
                holder.siteStrongTimeItemTv.setTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.white))
            } else {
                holder.strongItemCard.setCardBackgroundColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.topHourBg))
                holder.siteStrongTimeItemTv.setTextColor(ContextCompat.getColor(MyAppliction.AppContext, R.color.black))
            }
            // parse throws ParseException for text that does not match the full pattern. The
            // second formatter keeps only the clock part, so an entry whose time part is 14:30:00
            // shows 14:30:00.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val format1 = SimpleDateFormat("HH:mm:ss")
            val date = format.parse(list[position])
            holder.siteStrongTimeItemTv.text = format1.format(date)
            // The text and the card both get the same listener, so a tap anywhere on the row
            // selects it. The callback sees the value before clickIndex changes, and
            // notifyDataSetChanged rebinds every row, which clears the old highlight and colours
            // only the new one.
            holder.siteStrongTimeItemTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(list[position])
                    clickIndex = position
                    notifyDataSetChanged()
                }
            })
            holder.strongItemCard.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(list[position])
                    clickIndex = position
                    notifyDataSetChanged()
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MHolder {
            return MHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_mapstrong, parent, false))
        }

        /**
         * Replaces the stored click callback; calling it with no argument puts back a lambda that
         * does nothing.
         */
        fun itemClickUnit(itemClickDoing: (String) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class MHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            /**
             * The !! throws if the view is null; onCreateViewHolder always passes a freshly
             * inflated view. The layout must hold both ids, or assigning a missing view to these
             * non-null fields fails.
             */
            var siteStrongTimeItemTv: TextView = itemView!!.findViewById(R.id.siteStrongTimeItemTv)
            var strongItemCard: CardView = itemView!!.findViewById(R.id.strongItemCard)
        }
    }
    //endregion

    //region 超警戒站点显示适配器
    class exceedSiteRecAdapter(mlist: HashMap<String, List<String>>, nameList: List<String>) : RecyclerView.Adapter<exceedSiteRecAdapter.exceedHolder>() {
        /**
         * Maps each display name to the list of strings that a tap on that name hands to the
         * callback.
         */
        var list: HashMap<String, List<String>> = mlist
        /**
         * Sets the row order and the labels; the map itself has no usable order here.
         */
        var myName: List<String> = nameList
        var itemClickUnit: (List<String>) -> Unit = { _ -> }

        /**
         * The row count comes from the map, but labels come from myName by position. So myName
         * needs at least as many entries as the map has keys, and a tapped name missing from the
         * map makes the !! lookup throw NullPointerException.
         */
        override fun onBindViewHolder(holder: exceedHolder, position: Int) {
            holder.siteListTv.text = myName[position]
            holder.siteListTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(list[myName[position]]!!)
                    notifyDataSetChanged()
                }

            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): exceedHolder {
            return exceedHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_yuzhidialog, parent, false))
        }

        fun itemClickUnit(itemClickDoing: (List<String>) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class exceedHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var siteListTv: TextView = itemView!!.findViewById(R.id.siteListTv)
        }
    }
    //endregion


    //region  所有站点显示适配器
    class AllSiteRecAdapter(mlist: List<SiteListModel.OBean>) : RecyclerView.Adapter<AllSiteRecAdapter.AllHolder>() {

        /**
         * Each bean becomes one row; taps hand the whole bean to the callback.
         */
        var list: List<SiteListModel.OBean> = mlist
        var itemClickUnit: (SiteListModel.OBean) -> Unit = { _ -> }

        override fun onBindViewHolder(holder: AllHolder, position: Int) {
            // The address and the site name are joined with no separator, and serverType 2 adds
            // the literal suffix. For example, addr "A" and siteName "B" with serverType 2 give
            // "AB(排)".
            var names = list[position].addr + list[position].siteName
            if (list[position].serverType == 2) {
                names = names + "(排)"
            }
            holder.siteListTv.text = names
            holder.siteListTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(list[position])
                    notifyDataSetChanged()
                }
            })
            // The marquee text and the surrounding layout both forward the tap, so the whole row
            // is clickable.
            holder.ItemSiteLay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(list[position])
                    notifyDataSetChanged()
                }
            })
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllHolder {

            return AllHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sitealllist, parent, false))
        }

        fun itemClickUnit(itemClickDoing: (SiteListModel.OBean) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class AllHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var siteListTv: MarqueeTextView = itemView!!.findViewById(R.id.siteListTv)
            var ItemSiteLay: RelativeLayout = itemView!!.findViewById(R.id.ItemSiteLay)
        }
    }

    /**
     * Rows come from the rain list in its given order. The display name of each row is found by
     * looking up that row's site key in the siteInfo map. A null list gives zero rows.
     */
    class siteCountRainRecAdapter(list: List<siteRainModel>?, siteInfo: HashMap<String, SiteListModel.OBean>) : RecyclerView.Adapter<siteCountRainRecAdapter.AllHolder>() {
        var list: List<siteRainModel>? = list
        var mySiteInfoMap: HashMap<String, SiteListModel.OBean>? = siteInfo
        var itemClickUnit: (String) -> Unit = { _ -> }

        override fun onBindViewHolder(holder: AllHolder, position: Int) {
            // bean ends up null when the list or the map is null, or when the site has no entry in
            // the map. Each later step handles that null without throwing.
            val siteRain = if (list != null) list!![position] else null
            val bean: SiteListModel.OBean? = if (mySiteInfoMap != null) mySiteInfoMap!![siteRain?.site] else null
            // There are four outcomes. Addr "A", siteName "B", serverType 2 gives "AB(排)". The
            // same bean with another serverType gives "AB". With no addr, the result is "B(排)" or
            // "B". With no bean, the text is set to null and the row shows an empty name.
            if (bean?.addr != null) {
                if (bean?.serverType == 2) {
                    holder.item_nameTv.text = bean?.addr + bean?.siteName + "(排)"
                } else {
                    holder.item_nameTv.text = bean?.addr + bean?.siteName
                }
            } else {
                if (bean != null && bean.serverType == 2) {
                    holder.item_nameTv.text = bean.siteName + "(排)"
                } else {
                    holder.item_nameTv.text = bean?.siteName
                }
            }
            // Every occurrence of the literal place name is removed from direction, and the
            // remainder is shown. A null direction or bean leaves the field empty.
            holder.item_positionTv.text = bean?.direction?.replace("通州", "")
            // The rank is one-based, so the first row shows 1 and the tenth shows 10.
            holder.item_rainIdTv.text = (position.plus(1)).toString()
            // sumYl is turned into a string before formatting, so a missing row or value reaches
            // keepDecimals as the text "null"; it is formatted to one decimal place.
            holder.item_rainNumberTv.text = CommonUtils.keepDecimals("${siteRain?.sumYl}", 1).toString()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllHolder {
            return AllHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_countrain, parent, false))
        }

        fun itemClickUnit(itemClickDoing: (String) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            // getItemCount reports zero for a null list, so onBindViewHolder is never asked for a
            // position in a missing list.
            return if (list == null) 0 else list!!.size
        }

        class AllHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var item_rainIdTv: TextView = itemView!!.findViewById(R.id.item_rainIdTv)
            var item_positionTv: TextView = itemView!!.findViewById(R.id.item_positionTv)
            var item_nameTv: MarqueeTextView = itemView!!.findViewById(R.id.item_nameTv)
            var item_rainNumberTv: TextView = itemView!!.findViewById(R.id.item_rainNumberTv)
        }
    }

    //endregion


    //region sp雨量阈值适配器
    class yuzhiRecAdapter(mlist: HashMap<String, List<String>>, nameList: List<String>) : RecyclerView.Adapter<yuzhiRecAdapter.yuzhiHolder>() {
        /**
         * Same contract as exceedSiteRecAdapter: names from myName label the rows, and a tap
         * passes that name's list from the map. The !! lookup throws if the name is not a key.
         */
        var list: HashMap<String, List<String>> = mlist
        var myName: List<String> = nameList
        var itemClickUnit: (List<String>) -> Unit = { _ -> }

        override fun onBindViewHolder(holder: yuzhiHolder, position: Int) {
            holder.siteListTv.text = myName[position]
            holder.siteListTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(list[myName[position]]!!)
                    notifyDataSetChanged()
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): yuzhiHolder {
            return yuzhiHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_yuzhidialog, parent, false))
        }

        fun itemClickUnit(itemClickDoing: (List<String>) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class yuzhiHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var siteListTv: TextView = itemView!!.findViewById(R.id.siteListTv)
        }
    }
    //endregion


    //region sp降雨强度阈值适配器
    class rainStrongDialogcAdapter(mlist: List<String>) : RecyclerView.Adapter<rainStrongDialogcAdapter.rainStrongHolder>() {
        /**
         * Rows show each string unchanged. A tap on the text or the card passes that string to the
         * callback and redraws all rows.
         */
        var list: List<String> = mlist
        var itemClickUnit: (String) -> Unit = { _ -> }

        override fun onBindViewHolder(holder: rainStrongHolder, position: Int) {
            holder.siteListTv.text = list[position]
            holder.siteListTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(list[position])
                    notifyDataSetChanged()
                }
            })
            holder.strongItemCard.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(list[position])
                    notifyDataSetChanged()
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): rainStrongHolder {
            // item_yuzhidialog must also contain strongItemCard here. The other adapters that
            // inflate it look up only siteListTv, but this holder fails on creation without the
            // card.
            return rainStrongHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_yuzhidialog, parent, false))
        }

        fun itemClickUnit(itemClickDoing: (String) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class rainStrongHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var siteListTv: TextView = itemView!!.findViewById(R.id.siteListTv)
            var strongItemCard: CardView = itemView!!.findViewById(R.id.strongItemCard)
        }
    }
    //endregion

    //region 超警戒站点显示适配器【GIS_模拟】
    class liveSiteRecAdapter(nameList: List<String>) : RecyclerView.Adapter<liveSiteRecAdapter.exceedHolder>() {

        /**
         * Only displays the names. No listener is bound, so rows do not react to taps.
         */
        var myName: List<String> = nameList
        var itemClickUnit: (List<String>) -> Unit = { _ -> }

        override fun onBindViewHolder(holder: exceedHolder, position: Int) {
            holder.siteListTv.text = myName[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): exceedHolder {
            return exceedHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rainwarning, parent, false))
        }

        fun itemClickUnit(itemClickDoing: (List<String>) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return myName.size
        }

        class exceedHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var siteListTv: TextView = itemView!!.findViewById(R.id.siteListTv)
        }
    }
    //endregion

    //region 超警戒站点显示适配器【模拟】
    class liveWarningRecAdapter(nameList: ArrayList<String>) : RecyclerView.Adapter<liveWarningRecAdapter.exceedHolder>() {

        /**
         * Labels come from the names, but the tap result depends only on the row position.
         */
        var myName: List<String> = nameList
        var itemClickUnit: (List<String>) -> Unit = { _ -> }

        override fun onBindViewHolder(holder: exceedHolder, position: Int) {
            holder.siteListTv.text = myName[position]
            holder.siteListTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Position 0 sends two fixed messages, and positions 1 and 2 send one each.
                    // Any later row shows the "无站点超出" toast and does not call the callback.
                    if (position == 0) {
                        val data = arrayListOf<String>()
                        data.add("凉水河管理所(TZ1014) 站点1小时累计降水量达到(5.5)mm,超出1小时雨量阈值(5mm)警戒线")
                        data.add("潞城(651205) 站点1小时累计降水量达到(10.1)mm,超出1小时雨量阈值(5mm)警戒线")
                        itemClickUnit(data)
                    } else if (position == 1) {
                        val data1 = arrayListOf<String>()
                        data1.add("潞城(651205) 站点3小时累计降水量达到(10.1)mm,超出1小时雨量阈值(10mm)警戒线")
                        itemClickUnit(data1)
                    } else if (position == 2) {
                        val data2 = arrayListOf<String>()
                        data2.add("潞城(651205) 站点6小时累计降水量达到(20.1)mm,超出1小时雨量阈值(20mm)警戒线")
                        itemClickUnit(data2)
                    } else {
                        CommonUtils.showToast("无站点超出")
                    }
                }
            })

        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): exceedHolder {
            return exceedHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_warning, parent, false))
        }

        fun itemClickUnit(itemClickDoing: (List<String>) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return myName.size
        }

        class exceedHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var siteListTv: TextView = itemView!!.findViewById(R.id.siteListTv)
        }
    }
    //endregion

    //region 雨量告警适配器
    class rainWarningAdapter(nameList: MutableList<RainWarningModel.OBean.ListBean>) : RecyclerView.Adapter<rainWarningAdapter.exceedHolder>() {

        /**
         * Holds the same list object the caller passed in, not a copy. Changes made through
         * clearData or addData are visible to the caller, and the reverse also holds.
         */
        var myWarningList: MutableList<RainWarningModel.OBean.ListBean> = nameList
        var itemClickUnit: (RainWarningModel.OBean.ListBean) -> Unit = { _ -> }

        override fun onBindViewHolder(holder: exceedHolder, position: Int) {
            // Shows only the content text. A tap passes the whole bean and does not redraw the
            // list.
            holder.siteListTv.text = myWarningList[position].content
            holder.siteListTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(myWarningList[position])
                }

            })

        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): exceedHolder {
            return exceedHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_rainwarning, parent, false))
        }

        /**
         * Empties the list without telling the RecyclerView. Calling it just before addData gives
         * one redraw, which shows only the new warnings.
         */
        fun clearData() {
            myWarningList.clear()
        }

        fun addData(warningList: List<RainWarningModel.OBean.ListBean>) {
            // New warnings are added after the existing ones, so without clearData the list keeps
            // growing and may hold duplicates.
            myWarningList.addAll(warningList)
            notifyDataSetChanged()
        }

        fun itemClickUnit(itemClickDoing: (RainWarningModel.OBean.ListBean) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return myWarningList.size
        }

        class exceedHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var siteListTv: TextView = itemView!!.findViewById(R.id.siteListTv)
        }
    }
    //endregion


    //region 图片显示适配器
    class AllWarningAdapter(mlist: List<WeatherWarningModel.OBean>) : RecyclerView.Adapter<AllWarningAdapter.AllHolder>() {

        /**
         * Each row is only an image, and tapping it passes the matching bean to the callback.
         */
        var list: List<WeatherWarningModel.OBean> = mlist
        var itemClickUnit: (WeatherWarningModel.OBean) -> Unit = { _ -> }

        override fun onBindViewHolder(holder: AllHolder, position: Int) {
            holder.imgSiteWarnning.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(list[position])
                    // Redrawing every row runs the Glide load again for each visible image.
                    notifyDataSetChanged()
                }
            })

            // The image URL is the server's image path plus the file name that imageFileName derives
            // from signImg.
            Glide.with(MyAppliction.AppContext).load(warningImageUrl(list[position].signImg)).into(holder.imgSiteWarnning)

        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AllHolder {

            return AllHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_imagewarning, parent, false))
        }

        fun itemClickUnit(itemClickDoing: (WeatherWarningModel.OBean) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return list.size
        }

        class AllHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var imgSiteWarnning: ImageView = itemView!!.findViewById(R.id.imgSiteWarnning)
        }
    }
    //endregion


    //region popspinner的recycle
    class popSiteRecAdapter(nameList: List<String>) : RecyclerView.Adapter<popSiteRecAdapter.exceedHolder>() {

        var myName: List<String> = nameList
        var itemClickUnit: (String) -> Unit = { _ -> }

        /**
         * A tap on the text or the surrounding layout passes the displayed string to the callback.
         * No selection is kept and the list is not redrawn.
         */
        override fun onBindViewHolder(holder: exceedHolder, position: Int) {
            holder.popItemTv.text = myName[position]
            holder.popItemTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(myName[position])
                }

            })
            holder.popItemLay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    itemClickUnit(myName[position])
                }
            })
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): exceedHolder {
            return exceedHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_spinner, parent, false))
        }

        fun itemClickUnit(itemClickDoing: (String) -> Unit = { _ -> }) {
            itemClickUnit = itemClickDoing
        }

        override fun getItemCount(): Int {
            return myName.size
        }

        class exceedHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
            var popItemTv: TextView = itemView!!.findViewById(R.id.popItemTv)
            var popItemLay: RelativeLayout = itemView!!.findViewById(R.id.popItemLay)

        }
    }
    //endregion
}
