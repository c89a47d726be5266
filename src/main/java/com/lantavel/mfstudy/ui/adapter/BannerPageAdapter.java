/*
 * Supplies ViewPager pages for advert banners; each page is an inflated item_fm_banner whose image
 * Glide loads from the item's content. With more than one banner the page count is
 * Integer.MAX_VALUE and positions wrap onto the list by modulo, which gives an endless pager; a
 * single banner gives one page. Pages removed in destroyItem are kept in a queue and reused by
 * instantiateItem before any new view is inflated. Taps report the banner and the raw pager
 * position to an optional listener.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.model.bean.AdvertBean;

import java.util.LinkedList;
import java.util.List;

public class BannerPageAdapter extends PagerAdapter {

    private Context context;
    private List<AdvertBean.AdvertItemBean> banners;
    private int pageCount;

    /**
     * Holds the views detached by destroyItem, which instantiateItem reuses oldest first. The
     * queue has no size limit.
     */
    private LinkedList<View> recycledViews = new LinkedList<>();

    private OnItemClickListener clickListener;

    public BannerPageAdapter(Context context, List<AdvertBean.AdvertItemBean> banners) {
        this.context = context;
        this.banners = banners;
        // A null or empty list gives no pages, so instantiateItem is never reached with such a list.
        if (this.banners == null || this.banners.isEmpty()) {
            pageCount = 0;
        } else if (this.banners.size() > 1) {
            // More than one banner pages endlessly
            pageCount = Integer.MAX_VALUE;
        } else {
            pageCount = 1;
        }
    }

    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {

        protected PageViewHolder() {
            super(null);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final AdvertBean.AdvertItemBean item;
        if (pageCount == 1) {
            item = banners.get(position);
        } else {
            // With 3 banners, page 7 shows banners.get(7 % 3), which is banners.get(1).
            item = banners.get(position % banners.size());
        }
        // The click listener receives the raw pager position, not the list index; with several
        // banners it can be far above the list size.
        final int pos = position;
        View itemView;
        if (recycledViews.size() == 0) {
            // The view is inflated without a parent because container.addView attaches it below,
            // so the layout_ attributes on the XML root are not applied.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_fm_banner, null, false);
        } else {
            itemView = recycledViews.removeFirst();
        }
        RequestOptions requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(context, 4.0F)));
        Glide.with(context)
                .load(item.getContent())
                .apply(requestOptions)
                .into((ImageView) itemView.findViewById(R.id.iv_banner));
        // The listener is replaced on every instantiation, so a reused view reports its new banner
        // rather than the one it showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(item, pos);
                }
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are matched by identity, because instantiateItem returns the view itself as the
        // page key.
        return view == object;
    }

}
