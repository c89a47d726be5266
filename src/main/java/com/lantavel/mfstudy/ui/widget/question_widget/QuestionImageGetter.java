/*
 * Supplies images for Html.fromHtml. getDrawable returns an empty LevelListDrawable at once, and
 * Glide fills it in asynchronously. When loading finishes, the drawable is scaled to the
 * TextView's width and switched to the loaded level. The view's text is then set again so the
 * image span is laid out with its new bounds.
 */
package com.lantavel.mfstudy.ui.widget.question_widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lantavel.mfstudy.library_common.util.BitmapUtils;

public class QuestionImageGetter implements Html.ImageGetter {


    TextView textView;
    Context context;

    public QuestionImageGetter(TextView textView, Context context) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {

        final LevelListDrawable levelListDrawable = new LevelListDrawable();
        Glide.with(context).load(source).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                // The image is stored at level 1, and setLevel(1) below makes it the shown layer;
                // until then the drawable draws nothing.
                levelListDrawable.addLevel(1, 1, resource);
                // Height is scaled so the aspect ratio is kept: a 200x100 image in a
                // 600-pixel-wide view gets bounds 600x300. A view that has not been laid out has
                // width 0, which gives zero bounds.
                levelListDrawable.setBounds(0, 0, textView.getWidth(), textView.getWidth() * bitmap.getHeight() / bitmap.getWidth());
                levelListDrawable.setLevel(1);
                textView.invalidate();
                // Re-setting the same text makes the spans measure again, so the line height grows
                // to fit the image.
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        return levelListDrawable;
    }
}
