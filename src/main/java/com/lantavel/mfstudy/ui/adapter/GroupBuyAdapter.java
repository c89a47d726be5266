/*
 * Binds group-buy entries into banner pages: name, sales count, original price, group size with
 * group price, selling-point tags and teacher icons. Tag and teacher views are rebuilt on every
 * bind. One click listener reports the entry and its position to an optional OnItemClickListener.
 */
package com.lantavel.mfstudy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.model.bean.CourseGuessBean;
import com.lantavel.mfstudy.model.bean.GroupBuyBean;
import com.lantavel.mfstudy.ui.widget.TeacherIconView;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class GroupBuyAdapter extends BannerAdapter<GroupBuyBean.DataBean, GroupBuyAdapter.GroupBuyBeanViewHolder> {

    private Context context;
    /**
     * Optional and set after construction; taps do nothing while it is null.
     */
    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public GroupBuyAdapter(Context context, List<GroupBuyBean.DataBean> datas) {
        super(datas);
        this.context = context;
    }

    //    创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public GroupBuyAdapter.GroupBuyBeanViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated with parent for layout params but not attached, since the RecyclerView behind
        // the banner adds it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_buy, parent, false);
        return new GroupBuyAdapter.GroupBuyBeanViewHolder(view);
    }

    public class GroupBuyBeanViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public GroupBuyBeanViewHolder(@NonNull View view) {
            super(view);
            itemView = view;
        }

    }

    @Override
    public void onBindView(GroupBuyBeanViewHolder holder, final GroupBuyBean.DataBean data, final int position, int size) {
//        初始化原价、标签、等
        if (data.getName() != null) {
            ((TextView) holder.itemView.findViewById(com.hb.dialog.R.id.tv_title)).setText(data.getName());
        } else {
            ((TextView) holder.itemView.findViewById(com.hb.dialog.R.id.tv_title)).setText("");
        }

        // An empty or null sale falls back to zero, and "12" gives "12人已拼团".
        if (!TextUtils.isEmpty(data.getSale())) {
            ((TextView) holder.itemView.findViewById(R.id.tv_progress)).setText(data.getSale() + "人已拼团");
        } else {
            ((TextView) holder.itemView.findViewById(R.id.tv_progress)).setText("0人已拼团");
        }

        if (!TextUtils.isEmpty(data.getSell_price())) {
            ((TextView) holder.itemView.findViewById(R.id.tv_original_price)).setText("原价￥" + data.getSell_price());
        } else {
            ((TextView) holder.itemView.findViewById(R.id.tv_original_price)).setText("");
        }

        // Only the group size has a fallback; the group price is appended as it is, so num "3" and
        // price "99" give "3人团￥99".
        if (!TextUtils.isEmpty(data.getNum())) {
            ((TextView) holder.itemView.findViewById(R.id.tv_group)).setText(data.getNum() + "人团￥" + data.getSpell_price());
        } else {
            ((TextView) holder.itemView.findViewById(R.id.tv_group)).setText("0人团￥" + data.getSpell_price());
        }


        List<String> tags = data.getSelling_point_tags();
        LinearLayout tagLayout = holder.itemView.findViewById(R.id.lv_tag);
        // Both branches clear the layout first, so a reused page keeps no tags from its previous
        // entry.
        if (tags == null || tags.size() <= 0) {
            tagLayout.removeAllViews();
        } else {
            tagLayout.removeAllViews();

            for (String tag : tags) {
                // Inflated with no parent, so its layout params are set by hand below.
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_category_tag, null, false);
                textView.setText(tag);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // This right margin is in pixels, not dp.
                layoutParams.rightMargin = 10;
                textView.setLayoutParams(layoutParams);
                tagLayout.addView(textView);
            }

        }

        // Teachers use the same clear-then-rebuild step, with one TeacherIconView per teacher
        // showing head icon and name.
        List<CourseGuessBean.Teacher> teachers = data.getTeachers();
        LinearLayout teacherLayout = holder.itemView.findViewById(R.id.lv_teahcer);
        if (teachers == null || teachers.size() <= 0) {
            teacherLayout.removeAllViews();
        } else {
            teacherLayout.removeAllViews();

            for (CourseGuessBean.Teacher teacher : teachers) {

                TeacherIconView teacherIconView = new TeacherIconView(context);
                teacherIconView.setTeacher(teacher.getHead_ico(), teacher.getName());

                teacherLayout.addView(teacherIconView);
            }

        }


        // Also set on the tag and teacher layouts, so taps there report the same entry and
        // position.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(data, position);
                }
            }
        };
        holder.itemView.setOnClickListener(onClickListener);
        tagLayout.setOnClickListener(onClickListener);
        teacherLayout.setOnClickListener(onClickListener);

    }


}
