package com.lantavel.mfstudy.ui.widget.live;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;

/**
 * Keeps the live screen's chat in step with its layout: the chat shows in portrait and hides in
 * landscape, where the player fills the screen, and it is told whether the soft keyboard is up.
 * updateLayout is meant to run on every global layout pass of the screen.
 */
public class LiveLayoutManager {

    /**
     * Held until release. After release, updateLayout and pause do nothing.
     */
    private Activity activity;
    private LiveChatInputView chatInputView;
    private boolean keyboardShowing = false;

    public LiveLayoutManager(Activity activity) {
        this.activity = activity;
    }

    public void setChatInputListener(LiveChatInputView chatInputView) {
        this.chatInputView = chatInputView;
    }

    public void updateLayout() {
        // This covers the time before setChatInputListener and after release.
        if (activity == null || chatInputView == null) {
            return;
        }
        int visibility = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? View.GONE : View.VISIBLE;
        // Set only on a change, since a visibility change itself causes another layout pass.
        if (chatInputView.getVisibility() != visibility) {
            chatInputView.setVisibility(visibility);
        }

        View decorView = activity.getWindow().getDecorView();
        Rect visibleFrame = new Rect();
        decorView.getWindowVisibleDisplayFrame(visibleFrame);
        // rootHeight is 0 before the first layout; the check below then reports no keyboard.
        int rootHeight = decorView.getRootView().getHeight();
        // The keyboard counts as up when it covers more than a quarter of the window.
        boolean showing = rootHeight > 0 && rootHeight - visibleFrame.bottom > rootHeight / 4;
        // For example, a 2000 px root whose visible frame ends at 1400 gives 600 > 500, so the
        // keyboard counts as up. The chat is told only when this changes, not on every layout
        // pass.
        if (showing != keyboardShowing) {
            keyboardShowing = showing;
            chatInputView.setInputShowing(showing);
        }
    }

    /**
     * Closes the keyboard when the screen leaves the foreground.
     */
    public void pause() {
        if (chatInputView != null) {
            chatInputView.hideInput();
        }
    }

    public void release() {
        // Dropping both references stops this manager from keeping the activity reachable.
        chatInputView = null;
        activity = null;
    }
}
