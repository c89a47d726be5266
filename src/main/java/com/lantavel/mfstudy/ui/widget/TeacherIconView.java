/*
 * Inflates a layout into this LinearLayout and keeps its avatar image and name text. setTeacher
 * loads the avatar through Glide and sets the name.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantavel.mfstudy.R;

/**
 * A teacher's round avatar with the name under it.
 */
public class TeacherIconView extends LinearLayout {

    private ImageView avatarView;
    private TextView nameView;

    public TeacherIconView(Context context) {
        this(context, null);
    }

    public TeacherIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_teacher_icon_view, this, true);
        avatarView = findViewById(R.id.tiv_avatar);
        nameView = findViewById(R.id.tiv_name);
    }

    /**
     * A null or empty avatar url shows the default head.
     */
    public void setTeacher(String headIco, String name) {
        // Glide shows the default head while the image loads and again if the load fails. It then
        // puts the loaded image into the avatar view, and the request is tied to this view's
        // context.
        Glide.with(getContext())
                .load(headIco)
                .placeholder(R.mipmap.new_user)
                .error(R.mipmap.new_user)
                .into(avatarView);
        nameView.setText(name);
    }
}
