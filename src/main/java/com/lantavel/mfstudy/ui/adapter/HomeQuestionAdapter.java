/*
 * Lists subject question entries with title, answered count and accuracy, plus a "more" row for
 * entries whose item flag is false. The view type is picked per entry, and the matching holder
 * binds it. Taps go to an optional HomeQuestionListener, either with the entry or as a more
 * request.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.model.bean.SubjectQuestionBean;

import java.util.ArrayList;

public class HomeQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<SubjectQuestionBean.DataBean> items;
    private LayoutInflater inflater;
    private HomeQuestionListener listener;
    /**
     * View type for normal entries; typeMore marks the more row.
     */
    private final int typeItem = 1;
    private final int typeMore = 2;

    public HomeQuestionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(HomeQuestionListener listener) {
        this.listener = listener;
    }


    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void setItems(ArrayList<SubjectQuestionBean.DataBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeItem:
                View view = inflater.inflate(R.layout.item_relate_keyword, parent, false);
                return new HomeQuestionViewHolder(view);
            // Any type other than typeItem gets the more layout.
            default:
                View more = inflater.inflate(R.layout.item_search_tag, parent, false);
                return new HomeMoreViewHolder(more);


        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemViewType only returns these two types, so every row is bound.
        switch (getItemViewType(position)) {
            case typeItem:
                ((HomeQuestionViewHolder) holder).bind(items.get(position), listener);
                break;
            case typeMore:
                ((HomeMoreViewHolder) holder).bind(listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {

        // isItem has three states: true or null gives an entry row, and only false gives the more
        // row.
        if (items.get(position).isItem() != null && !items.get(position).isItem()) {

            return typeMore;
        } else {
            return typeItem;
        }
    }

    private static class HomeQuestionViewHolder extends RecyclerView.ViewHolder {
        final View itemView;

        HomeQuestionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bind(final SubjectQuestionBean.DataBean item, final HomeQuestionListener listener) {
            // Missing fields fall back to an empty title, a count of 0 and 0%, and right_percent
            // "85" shows "正确率 85%".
            if (item != null) {
//                标题（title）
                ((TextView) itemView.findViewById(R.id.tv_name)).setText(item.getTitle() != null ? item.getTitle() : "");
//                做题总数（do_points）
                ((TextView) itemView.findViewById(R.id.tv_do)).setText(
                        !TextUtils.isEmpty(item.getDo_points()) ? "做题总数" + item.getDo_points() : "做题总数0"
                );
//                正确率（right_percent）
                ((TextView) itemView.findViewById(R.id.tv_test)).setText(
                        !TextUtils.isEmpty(item.getRight_percent()) ? "正确率 " + item.getRight_percent() + "%" : "正确率 0%"
                );

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
            }
        }
    }

    private static class HomeMoreViewHolder extends RecyclerView.ViewHolder {
        final View itemView;

        HomeMoreViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * The more row has no data to show; it only forwards taps to onMoreClick.
         */
        public void bind(final HomeQuestionListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
        }
    }

    /**
     * onItemClick gets the tapped entry, while onMoreClick takes no arguments.
     */
    public interface HomeQuestionListener {
        void onItemClick(SubjectQuestionBean.DataBean item);

        void onMoreClick();
    }
}
