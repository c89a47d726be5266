// Stand-in for Tencent X5's document reader view (com.tencent.smtt.sdk.TbsReaderView): the X5
// release that registries serve (tbssdk 44286) no longer has the reader (its TbsReaderView
// constructor throws), and this class takes its place in the app. There is no reader engine here:
// preOpen answers that the file cannot be shown, so the screen keeps to its own web view; the rest
// of the X5 SDK comes from the registry.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** Whether the reader can show a file of this extension: never, without a reader engine. */
    public boolean preOpen(String fileExt, boolean downloadIfMissing) {
        return false;
    }

    public void openFile(Bundle params) {
    }

    public void onStop() {
    }
}
