/*
 * Binds advert items to the pages of a youth banner, passing each item's content value to Glide
 * for the image in an inflated item_banner layout. Taps are reported to an optional listener. The
 * banner library holds the data and calls onCreateHolder and onBindView, and this class only
 * inflates and fills the views.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.model.bean.AdvertBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<AdvertBean.AdvertItemBean, BannerImageAdapter.BannerViewHolder> {

    private Context context;
    /**
     * Null until setOnBannerClickListener is called, and taps are ignored while it is null. It is
     * read at click time, so setting it after binding still takes effect.
     */
    private OnItemClickListener clickListener;

    public BannerImageAdapter(Context context, List<AdvertBean.AdvertItemBean> datas) {
        super(datas);
        this.context = context;
    }

    public void setOnBannerClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false);
        BannerViewHolder holder = new BannerViewHolder(view);
        return holder;
    }

    @Override
    public void onBindView(BannerViewHolder holder, AdvertBean.AdvertItemBean data, int position, int size) {
        // The image is cropped to fill first, then its corners are rounded by 4 dp converted to
        // pixels, so the rounding applies to the cropped image.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(context, 4.0F)));
        Glide.with(context)
                .load(data.getContent())
                .apply(requestOptions)
                .into((ImageView) holder.rootView.findViewById(R.id.iv_banner));

        // A new listener is set on every bind. It replaces the one from the holder's previous
        // item, so a tap reports the item and position shown now.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(data, position);
                }
            }
        });
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
}
