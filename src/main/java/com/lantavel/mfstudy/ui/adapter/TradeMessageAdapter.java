/*
 * Binds trade messages into a banner carousel, one page per message with an avatar and a line of
 * text. The data list goes to the BannerAdapter base, which calls onCreateHolder and onBindView
 * for its items. The holder keeps only its root view, so each bind looks up the avatar and text
 * views by id. Inflation uses the constructor's context rather than the parent's.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_glide.ImageLoader;
import com.lantavel.mfstudy.model.bean.MessageBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class TradeMessageAdapter extends BannerAdapter<MessageBean.DataBean, TradeMessageAdapter.TradeMessageViewHolder> {

    private Context context;

    public TradeMessageAdapter(Context context, List<MessageBean.DataBean> data) {
        //设置数据
        super(data);
        this.context = context;
    }

    @Override
    public TradeMessageViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_trade_message, parent, false);
        return new TradeMessageViewHolder(view);
    }

    @Override
    public void onBindView(TradeMessageViewHolder holder, MessageBean.DataBean data, int position, int size) {
        ImageView avatarImage = holder.rootView.findViewById(R.id.iv_avatar);
        // The avatar is loaded from head_ico as a bitmap, with new_user as the placeholder image.
        ImageLoader.with(context)
                .asBitmap()
                .load(data.getHead_ico())
                .placeholder(R.mipmap.new_user)
                .into(avatarImage);

        // The text is the true name, a space, then the content. Null content blanks the text so a
        // reused view does not keep the old message.
        if (data.getContent() != null) {
            TextView messageText = holder.rootView.findViewById(R.id.tv_message);
            messageText.setText(data.getTrue_name() + " " + data.getContent());
        } else {
            TextView messageText = holder.rootView.findViewById(R.id.tv_message);
            messageText.setText("");
        }

    }

    public class TradeMessageViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        public TradeMessageViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }
}
