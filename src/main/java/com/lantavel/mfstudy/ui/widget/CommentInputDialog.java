/*
 * Bottom sheet that shows a video's comment list with a send bar pinned beneath it, and posts new
 * comments or replies through a CommentActionListener. The comment adapter's reply, expand and
 * like callbacks are routed here. A reply click stores the target comment and user, and every
 * later send passes them along until resetInput clears them. A scroll listener asks for the next
 * page when the list comes to rest on its last row. Reply clicks, and taps on or focus into the
 * input, check ApiManager's token first and call gotoLogin when it is empty.
 */
package com.lantavel.mfstudy.ui.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.mfstudy.App;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.net.ApiManager;
import com.lantavel.mfstudy.ui.adapter.ShortVideoCommentAdapter;

/**
 * @Description: 发表评论或者回复的弹窗
 */

public class CommentInputDialog extends BottomRecyclerDialog {

    private EditText inputEdit;
    private CommentActionListener listener;
    private String videoId;
    private ShortVideoCommentAdapter commentAdapter;
    private String replyToName;
    private String replyToId;
    private String replyToUid;

    /**
     * setupCommentList only wires paging and reply handling when the adapter is non-null; with
     * null the list has no adapter at all.
     */
    public CommentInputDialog(Activity activity, String title, boolean isCanCancel, int height, ShortVideoCommentAdapter adapter) {
        super(activity, title, isCanCancel, height);
        commentAdapter = adapter;
        setupCommentList();
    }

    @Override
    protected void initView() {
        super.initView();
        container.findViewById(R.id.bottomView).setVisibility(View.VISIBLE);
        // The input bar is 50dp high, spans the container's width (-1 is MATCH_PARENT) and is
        // anchored to its bottom edge.
        View bottomChatLayout = LayoutInflater.from(activity).inflate(R.layout.layout_input_chat, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, DensityUtils.dp2px(activity, 50.0F));
        params.gravity = Gravity.BOTTOM;
        container.addView(bottomChatLayout, params);
        inputEdit = (EditText) bottomChatLayout.findViewById(R.id.inputEdit);
        inputEdit.setHint(R.string.input_chat_hint);
        bottomChatLayout.findViewById(R.id.sendMessageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送评论或者回复
                if (null != listener && !TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
                    listener.onSendComment(videoId, inputEdit.getText().toString().trim(), replyToId, replyToUid);
                    // Only the text is cleared: replyToId and replyToUid stay set, so further
                    // sends keep going to the same comment until resetInput runs.
                    inputEdit.setText("");
                }
            }
        });
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //若token不存在，说明没有登录
                if (TextUtils.isEmpty(ApiManager.INSTANCE.getToken())) {
                    gotoLogin();
                }
            }
        });
        // Focus is checked as well as clicks, so reaching the field by focus alone still calls
        // gotoLogin when there is no token.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //若token不存在，说明没有登录
                if (TextUtils.isEmpty(ApiManager.INSTANCE.getToken())) {
                    gotoLogin();
                }
            }
        });

    }

    private void setupCommentList() {
        if (null != commentAdapter) {

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Set in onScrolled from the layout manager, and read once scrolling stops.
                private int lastVisiblePosition = 0;

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Paging needs more than 5 items and the last row visible at rest. With 20
                    // items, a last visible position of 19 gives 19 + 1 == 20 and calls
                    // onLoadMore; with 5 items it never fires.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && commentAdapter.getItemCount() > 5) {
                        if (lastVisiblePosition + 1 == commentAdapter.getItemCount()) {
                            //加载下一页
                            if (null != listener) {
                                listener.onLoadMore(videoId);
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                }
            });

            commentAdapter.setListener(new ShortVideoCommentAdapter.CommentActionListener() {

                @Override
                public void onReplyClick(String replyName, String commentId, String mem_uid) {
                    // Without a token, the reply target is left unchanged and gotoLogin is called
                    // instead.
                    if (!TextUtils.isEmpty(ApiManager.INSTANCE.getToken())) {
                        replyToName = replyName;
                        replyToId = commentId;
                        replyToUid = mem_uid;

                        inputEdit.setText("");
                        inputEdit.setHint("回复 " + replyToName + " :");
                    } else {
                        gotoLogin();
                    }
                }

                @Override
                public void onExpandReplies(String commentId, int position) {
                    if (null != listener) {
                        listener.onLoadReplies(videoId, commentId, position);
                    }

                }

                @Override
                public void onLikeClick(String commentId, String commentIdItem, int position) {
                    if (null != listener) {
                        // Only the first id is forwarded, always with type "-1"; commentIdItem is
                        // not passed on.
                        listener.onLikeComment(commentId, "-1", position);
                    }
                }
            });
            recyclerView.setAdapter(commentAdapter);
        }
    }

    /**
     * Drops the reply target, so the next send is a new comment, and restores the default hint.
     * replyToName is left as is because it is only read for the hint and is rewritten by the next
     * reply click.
     */
    public void resetInput() {
        replyToId = null;
        replyToUid = null;
        inputEdit.setText("");
        inputEdit.setHint(activity.getResources().getString(R.string.input_chat));

    }

    /**
     * Passed unchanged to onSendComment, onLoadReplies and onLoadMore, so it should be set before
     * any of those can fire.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates to App.Companion.initCache().
     */
    private void gotoLogin() {
        App.Companion.initCache();
    }

    public interface CommentActionListener {

        //发表新的评论或者回复
        //videoId 为视频ID,context 为回复内容,replyToId 为目标评论ID,replyToUid 为目标用户ID; 若 replyToId, replyToUid 为空，则表示发送新的评论
        void onSendComment(String videoId, String context, String replyToId, String replyToUid);

        //获取已有评论回复
        void onLoadReplies(String videoId, String commentId, int position);

        //点赞评论
        void onLikeComment(String commentId, String type, int position);

        void onLoadMore(String videoId);
    }


}
