/*
 * Shows short videos in a two-column staggered grid, with an optional notify header at position 0
 * and an optional footer at the end. getItemCount, getItemViewType and bindViewHolder must agree
 * on this layout: when notifyData is set, each video's data index is its adapter position minus
 * one. replaceData and addData keep only enabled items. Later code casts every entry of data to
 * ShortVideoBean.DataItem. Each video cell is sized from the item's own width and height before
 * its image is requested.
 */
package com.lantavel.mfstudy.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_common.util.DensityUtils
import com.lantavel.mfstudy.library_common.util.ScreenUtils
import com.lantavel.mfstudy.library_glide.ImageLoader
import com.lantavel.mfstudy.library_glide.RoundedCornersTransformation
import com.lantavel.mfstudy.model.bean.ShortVideoBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyBean

/**
 * Items are held as Any so the notify header and footer can share one list type with the video
 * items, but every entry in data is cast to ShortVideoBean.DataItem.
 */
class ShortVideoAdapter(context: Context, dataList: ArrayList<Any>, layoutResId: Int) : FooterBaseAdapter<Any>(context, dataList, layoutResId) {
    private val notifyViewType = 3

    private var notifyData: ShortVideoNotifyBean.DataBean? = null

    /**
     * Column width for two columns: the screen width less six px_1 margins, halved. For example, a
     * 1080 px screen with px_1 = 1 gives (1080 - 6) / 2 = 537. It is computed once, on first use.
     */
    private val itemWidth by lazy {
        val marginMiddle=context.resources.getDimension(R.dimen.px_1).toInt()
        (ScreenUtils.getScreenWidth(context)-marginMiddle*6)/2
    }

    /**
     * Center-crops the image, then rounds only the top-left and top-right corners by 8 dp. It is
     * built once and reused for every cell.
     */
    private val mation by lazy {
        val transformation1 = RoundedCornersTransformation(
                DensityUtils.dp2px(context, 8F), 0, RoundedCornersTransformation.CornerType.TOP_LEFT)
        val transformation2 = RoundedCornersTransformation(
                DensityUtils.dp2px(context, 8F), 0, RoundedCornersTransformation.CornerType.TOP_RIGHT)
        MultiTransformation<Bitmap>(CenterCrop(), transformation1, transformation2)
    }
    override fun bindItem(holder: ViewHolder, data: Any, position: Int) {
        bindDataItem(holder, data as ShortVideoBean.DataItem, position)
    }

    /**
     * Setting or clearing the header shifts every video row by one adapter position, so the whole
     * list is refreshed.
     */
    fun setNotifyData(bean:ShortVideoNotifyBean.DataBean?){
        notifyData=bean
        notifyDataSetChanged()
    }

    fun hasNotifyData():Boolean =notifyData!=null

    /**
     * Returns a window of at most 50 items around position, which is a data index rather than an
     * adapter position. With fewer than 50 items it returns the adapter's own list, not a copy.
     * With 100 items, position 30 gives indices 5 to 54. Position 90 gives 65 to 99, only 35
     * items. Any position up to 24 gives 0 to 49.
     */
    fun getItemsAround(position: Int):ArrayList<ShortVideoBean.DataItem>{
        val allData=data as ArrayList<ShortVideoBean.DataItem>
        if (allData.size < 50){
            return allData
        }

        val tempResult = ArrayList<ShortVideoBean.DataItem>()
        if (position > 24){
            tempResult.addAll(allData.subList(position - 25, minOf(position + 25, allData.size)))
        }else{
            tempResult.addAll(allData.subList(0, 50))
        }
        return tempResult
    }

    /**
     * Drops items whose isEnable is false. addData applies the same filter but appends instead of
     * clearing first.
     */
    override fun replaceData(dataList:ArrayList<Any>) {
        data.clear()
        val tempList=dataList as ArrayList<ShortVideoBean.DataItem>
        tempList.forEach {
            if (it.isEnable()) {
                data.add(it)
            }
        }
        notifyDataSetChanged()
    }

    override fun addData(dataList:ArrayList<Any>) {
        val tempList=dataList as ArrayList<ShortVideoBean.DataItem>
        tempList.forEach {
            if (it.isEnable()) {
                data.add(it)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Changes only the first item with a matching id, and an empty argument leaves that field
     * unchanged. The adapter is not notified, so rows already on screen show the new values only
     * once they are rebound.
     */
    fun updateItemStatus(id:String,replies:String,likes:String,isLike:String){
        for(item in data as ArrayList<ShortVideoBean.DataItem>){
            if (item.id==id){
                if (!TextUtils.isEmpty(replies)){
                    item.replies=replies
                }
                if (!TextUtils.isEmpty(likes)) {
                    item.likes = likes
                }
                if (!TextUtils.isEmpty(isLike)) {
                    item.is_like = isLike
                }

                break
            }
        }
    }


    /**
     * Sets the cell width to itemWidth and the height from the item's aspect ratio in integer
     * math, capped at 1.3 times the width. With itemWidth 500, a 1000 × 800 item gives 400. A 1000
     * × 2000 item gives 1000, which is capped to 650. Glide is then asked for an image of exactly
     * that size.
     */
    protected fun bindDataItem(holder: ViewHolder, data: ShortVideoBean.DataItem, position: Int){
        val layoutContent: ImageView =holder.findView(R.id.lLayout_content)
        val frameParams=layoutContent.layoutParams

        frameParams.width=itemWidth
        val temp=itemWidth*data.height!!.toInt()
        val height=temp/data.width!!.toInt()
        if (height >(itemWidth*1.3)){
            frameParams.height=(itemWidth*1.3).toInt()
        }else{
            frameParams.height=height
        }

        layoutContent.layoutParams=frameParams
       ImageLoader.with(context).load(data.logo)
               .apply(RequestOptions.bitmapTransform(mation).override(frameParams.width,frameParams.height))
               .placeholder(R.mipmap.ic_un_login)
               .into(holder.findView(R.id.lLayout_content))
        holder.setText(R.id.tv_title, data.title ?: "")
    }

    /**
     * Fills the header with the message count and the sender's avatar; count must not be null.
     */
    private fun bindNotifyBean(holder:ViewHolder,data: ShortVideoNotifyBean.DataBean){
        holder.setText(2131297106,"${data.count!!}条新消息")
        val avatar=holder.findView<ImageView>(2131296620)
        ImageLoader.with(context)
                .load(data.avatar)
                .into(avatar)
    }

    override fun bindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            if (getItemViewType(position) == notifyViewType){
                notifyData?.apply {
                    bindNotifyBean(holder,this)
                    itemClickListener?.apply {
                        holder.itemView.setOnClickListener {
                            // A header click reports notifyData itself, with position 0.
                            itemClickListener!!.onItemClick(notifyData,0)
                        }
                    }
                    itemLongClickListener?.apply {
                    }
                }
            }else if(getItemViewType(position) == footerViewType) {
                //底部Footer
                itemClickListener?.apply {
                }
                itemLongClickListener?.apply {
                }
            }else if(getItemViewType(position) == normalViewType) {
                //常规条目
                var tempPos=position
                // With a header present, adapter position 1 is data index 0. The click handlers
                // below capture this shifted index too.
                if (notifyData != null){
                    tempPos--
                }
                val item=data[tempPos]
                bindDataItem(holder,item as ShortVideoBean.DataItem,tempPos)

                itemClickListener?.apply {
                    holder.itemView.setOnClickListener {
                        itemClickListener!!.onItemClick(data[tempPos] ,tempPos)
                    }
                }
                itemLongClickListener?.apply {
                    // The long-press listener is cast to OnItemLongPressListener, and its result
                    // decides whether the long press is consumed.
                    holder.itemView.setOnLongClickListener {
                        (itemLongClickListener!! as OnItemLongPressListener).onItemLongClick(data[tempPos] ,tempPos)
                    }
                }
            }
        }

    }

    /**
     * Video count plus one for the header and one for the footer; for example, 10 videos with both
     * give 12 rows.
     */
    override fun getItemCount(): Int {
        var count=data.size
        if (notifyData!=null){
            count++
        }
        return if (footerEnabled)
            count + 1
        else
            count
    }

    /**
     * The header and footer inflate their own layouts, while normal rows keep this.layoutId.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var layoutId=this.layoutId
        when(viewType){
            notifyViewType->{
                layoutId=R.layout.layout_audio_waveview
            }
            footerViewType->{
                //底部Footer
                layoutId=R.layout.item_simple_course
            }
            else->{
                //常规条目
            }
        }
        val itemView = inflater?.inflate(layoutId, parent, false)
        return ViewHolder(itemView!!)
    }

    /**
     * Must agree with getItemCount: the footer is the last row, at data.size, or at data.size +
     * 1 when the header takes position 0.
     */
    override  fun getItemViewType(position: Int): Int {
        if (notifyData != null) {
            if (position == 0) {
                return notifyViewType
            } else if (footerEnabled &&  position == data.size+1) {
                return footerViewType
            }else {
                return normalViewType
            }
        }
        if (footerEnabled &&  position == data.size) {
            return footerViewType
        }
        return normalViewType
    }

    /**
     * In a staggered grid, the header and footer take the full row width instead of one column.
     */
    override  fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val layoutParams = holder.itemView.layoutParams

        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val position = holder.getLayoutPosition()
            if (getItemViewType(position) == footerViewType) {
                layoutParams.isFullSpan = true
            } else if (getItemViewType(position) == notifyViewType) {
                layoutParams.isFullSpan = true
            }
        }
    }

}
