package com.lantavel.mfstudy.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.IPlayer;
import com.lantavel.mfstudy.model.bean.ShortVideoBean;
import com.lantavel.mfstudy.ui.adapter.BaseVideoListAdapter;
import com.lantavel.mfstudy.ui.adapter.ShortVideoPlayerAdapter;

import java.util.List;

/**
 * Full-screen short videos paged vertically, one per page. One PlayerController plays the page
 * that is showing, in a loop: its SurfaceView moves into that page's container, and the page's
 * cover hides once the first frame is drawn. A tap on the page pauses or resumes.
 */
public class ShortVideoPlayerView extends FrameLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ShortVideoPlayerAdapter adapter;
    private PlayerController playerController;
    private SurfaceView surfaceView;

    /**
     * The page being played, -1 before the first.
     */
    private int playingPosition = -1;
    /**
     * The page to play as soon as its view is laid out, -1 for none.
     */
    private int pendingPosition = -1;
    /**
     * The page that holds the surface and the tap listener. Its cover is shown again when another
     * page takes over.
     */
    private BaseVideoListAdapter.BaseHolder playingHolder;

    public ShortVideoPlayerView(Context context) {
        super(context);
        init();
    }

    public ShortVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        adapter = new ShortVideoPlayerAdapter(getContext());
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Without change animations a like refreshes the page in place, so the surface stays in it.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // On idle, PagerSnapHelper has settled one page fully in view. NO_POSITION can
                    // still come back while layout is in progress.
                    int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // Settling back onto the same page does not restart its video.
                    if (position != RecyclerView.NO_POSITION && position != playingPosition) {
                        playAt(position);
                    }
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                // The pending page is taken only once, by the first attach of its view.
                if (pendingPosition != -1 && recyclerView.getChildAdapterPosition(view) == pendingPosition) {
                    final int position = pendingPosition;
                    pendingPosition = -1;
                    // Played after this layout pass, once the page has its size.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            playAt(position);
                        }
                    });
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        surfaceView = new SurfaceView(getContext());
        playerController = new PlayerController(getContext());
        playerController.setSurfaceView(surfaceView);
        // With loop and autoplay set, setUrlSource alone starts playback and repeats it.
        playerController.setLoop(true);
        playerController.setAutoPlay(true);
        playerController.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // Only the current page's cover is hidden. A page that has lost the surface keeps
                // its cover.
                if (playingHolder != null) {
                    playingHolder.getCoverImage().setVisibility(INVISIBLE);
                }
            }
        });
    }

    /**
     * Moves the surface into the page at position and plays its video; a page without a video
     * URL is shown with its cover only.
     */
    private void playAt(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // The page has no bound view yet, so playback waits for the attach listener to retry it.
        if (!(holder instanceof BaseVideoListAdapter.BaseHolder)) {
            pendingPosition = position;
            return;
        }
        // The old page gets its cover back and loses its tap handler, so taps on it no longer
        // toggle the shared player.
        if (playingHolder != null) {
            playingHolder.getCoverImage().setVisibility(VISIBLE);
            playingHolder.itemView.setOnClickListener(null);
        }
        playingPosition = position;
        playingHolder = (BaseVideoListAdapter.BaseHolder) holder;

        // A view can have only one parent, so the surface is detached before it is added to the
        // new page.
        ViewGroup parent = (ViewGroup) surfaceView.getParent();
        if (parent != null) {
            parent.removeView(surfaceView);
        }
        // Index 0 puts the surface under the cover, which hides it until onRenderingStart.
        playingHolder.getContainer().addView(surfaceView, 0,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playingHolder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerController.isPlaying()) {
                    playerController.pause();
                } else {
                    playerController.start();
                }
            }
        });

        ShortVideoBean.DataItem item = adapter.getItem(position);
        if (item != null && item.isEnable()) {
            playerController.setUrlSource(item.getUrlSource());
        } else {
            // The surface now sits in this page, so the previous video is paused instead of
            // playing under its cover.
            playerController.pause();
        }
    }

    public void setOnShortVideoItemListener(ShortVideoPlayerAdapter.ItemActionListener listener) {
        adapter.setListener(listener);
    }

    /**
     * Shows the list starting at position (the first page when out of range) and plays it.
     */
    public void setData(List<ShortVideoBean.DataItem> dataList, int position) {
        adapter.setItems(dataList);
        // An out-of-range position falls back to page 0. The empty check follows, so an empty list
        // only clears the adapter.
        int start = position >= 0 && position < dataList.size() ? position : 0;
        if (dataList.isEmpty()) {
            return;
        }
        // Cleared so that the start page plays again even if it has the same index as before.
        playingPosition = -1;
        // Set before scrolling. scrollToPosition lays out later, and the attach listener then
        // plays the page.
        pendingPosition = start;
        layoutManager.scrollToPosition(start);
    }

    public void resume() {
        playerController.setForeground(true);
        playerController.start();
    }

    /**
     * While paused for the background, autoplay of a page still preparing is held back too.
     */
    public void pause() {
        playerController.setForeground(false);
        playerController.pause();
    }

    public void release() {
        playerController.release();
    }

    /**
     * isLike "0" removes a like and anything else adds one; the page is redrawn.
     */
    public void updateLikeState(String isLike, int position) {
        adapter.updateLikeState(isLike, position, true);
    }

    public ShortVideoBean.DataItem getItem(int position) {
        return adapter.getItem(position);
    }

    /**
     * Counts one more reply on the video with this id and returns its new reply count, or null
     * when no video has this id.
     */
    public String getRepliesById(String videoId) {
        int index = adapter.incrementRepliesById(videoId, true);
        // A negative index means no item has this id.
        if (index < 0) {
            return null;
        }
        ShortVideoBean.DataItem item = adapter.getItem(index);
        return item != null ? item.getReplies() : null;
    }
}
