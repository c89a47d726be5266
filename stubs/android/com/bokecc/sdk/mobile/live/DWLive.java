// Stand-in for the CC live SDK's DWLive (com.bokecc.sdk.mobile.live), which no registry here
// serves: the live room session. startLogin answers the login listener: a LoginInfo with a room id
// logs in (the room, viewer, template and publish state are built from it), one without fails with
// a DWLiveException. start plays the room into the DWLivePlayer and reports onInitFinished and
// PlayStatus.PLAYING; a public chat message sent comes back through onPublicChatMessage. All
// callbacks are posted on the main thread.
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.QualityInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DWLive {
    public enum PlayMode {
        VIDEO, SOUND
    }

    public enum PlayStatus {
        PREPARING, PLAYING
    }

    private static final DWLive INSTANCE = new DWLive();

    private final Handler main = new Handler(Looper.getMainLooper());
    private DWLiveListener listener;
    private Context context;
    private DWLiveLoginListener loginListener;
    private LoginInfo loginInfo;
    private volatile RoomInfo roomInfo;
    private Viewer viewer;
    private DWLivePlayer player;
    private PlayMode playMode = PlayMode.VIDEO;
    private int playSource;
    private boolean playing;

    private DWLive() {
    }

    public static DWLive getInstance() {
        return INSTANCE;
    }

    public synchronized void setDWLivePlayParams(DWLiveListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public synchronized void setDWLiveLoginParams(DWLiveLoginListener loginListener, LoginInfo loginInfo) {
        this.loginListener = loginListener;
        this.loginInfo = loginInfo;
    }

    public synchronized void setDWLivePlayer(DWLivePlayer player) {
        this.player = player;
    }

    public synchronized void startLogin() {
        final DWLiveLoginListener target = loginListener;
        LoginInfo info = loginInfo;
        if (info == null || TextUtils.isEmpty(info.getRoomId())) {
            roomInfo = null;
            viewer = null;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onException(new DWLiveException("login needs a room id"));
                    }
                }
            });
            return;
        }
        final RoomInfo room = new RoomInfo(info.getRoomId(), info.getRoomId());
        final Viewer me = new Viewer(info.getUserId(), info.getViewerName());
        roomInfo = room;
        viewer = me;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onLogin(new TemplateInfo(true), me, room, new PublishInfo(true));
                }
            }
        });
    }

    /** Plays the room; before a successful login it reports onException instead. */
    public synchronized void start(Surface surface) {
        final DWLiveListener target = listener;
        if (roomInfo == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onException(new DWLiveException("start before login"));
                    }
                }
            });
            return;
        }
        playing = true;
        if (player != null) {
            if (surface != null) {
                player.setSurface(surface);
            }
            player.play(playMode == PlayMode.VIDEO);
        }
        final int source = playSource;
        final List<QualityInfo> qualities = new ArrayList<>();
        qualities.add(new QualityInfo(0, "原画"));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onInitFinished(source, qualities);
                    target.onLiveStatus(PlayStatus.PLAYING);
                }
            }
        });
    }

    public synchronized void stop() {
        playing = false;
        if (player != null) {
            player.stop();
        }
    }

    /** Ends the session: stops playing and forgets the listeners, the player and the login. */
    public synchronized void onDestroy() {
        stop();
        main.removeCallbacksAndMessages(null);
        listener = null;
        context = null;
        loginListener = null;
        loginInfo = null;
        roomInfo = null;
        viewer = null;
        player = null;
    }

    public synchronized void changePlayMode(Surface surface, PlayMode mode) {
        if (mode != null) {
            playMode = mode;
        }
        if (playing && player != null) {
            if (surface != null) {
                player.setSurface(surface);
            }
            player.play(playMode == PlayMode.VIDEO);
        }
    }

    public synchronized void changePlaySource(int source) {
        playSource = source;
        if (playing && player != null) {
            player.play(playMode == PlayMode.VIDEO);
        }
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /** The room's announcement; the stand-in room has none. */
    public String getAnnouncement() {
        return "";
    }

    /** Asks for a practice's statistics; the stand-in room publishes no practice, so none come. */
    public void getPracticeStatis(String practiceId) {
    }

    /** Sends a message to the room's public chat; it comes back through onPublicChatMessage. */
    public synchronized void sendPublicChatMsg(String message) {
        final DWLiveListener target = listener;
        if (roomInfo == null || viewer == null || TextUtils.isEmpty(message)) {
            return;
        }
        final ChatMessage chatMessage = new ChatMessage(viewer.getId(), viewer.getName(), message,
                new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
        main.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPublicChatMessage(chatMessage);
                }
            }
        });
    }
}
