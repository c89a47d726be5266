/*
 * Builds, in code, a 160dp scrolling text of the room's chat above an inflated input bar. Each
 * incoming message, announcement or broadcast becomes one line, added by appendLine, which posts
 * the append to the UI thread and then scrolls to the end. The send button and the keyboard's send
 * action both call sendMessage, which hands the trimmed text to the DWLive instance and closes the
 * keyboard. Ban and unban calls enable or disable the input and switch its hint.
 */
package com.lantavel.mfstudy.ui.widget.live;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.lantavel.mfstudy.R;
import com.lantavel.mfstudy.library_common.util.DensityUtils;
import com.lantavel.mfstudy.ui.widget.live.listener.ChatListener;

import java.util.ArrayList;

/**
 * The live room's chat under the player: the messages, announcements and broadcasts of the room,
 * and an input bar whose text is sent to the room's public chat. It is the ChatListener of the
 * LiveVideoView; those calls may come off the UI thread and are posted to it.
 */
public class LiveChatInputView extends LinearLayout implements ChatListener {

    private ScrollView messageScroll;
    private TextView messageText;
    private EditText inputEdit;

    /**
     * Whether the soft keyboard is up, as LiveLayoutManager measures it.
     */
    private boolean inputShowing = false;

    public LiveChatInputView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        messageScroll = new ScrollView(getContext());
        messageText = new TextView(getContext());
        messageText.setTextColor(Color.parseColor("#333333"));
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = DensityUtils.dp2px(getContext(), 12f);
        messageText.setPadding(padding, padding / 2, padding, padding / 2);
        messageScroll.addView(messageText);
        addView(messageScroll, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 160f)));

        // Inflated with this view as parent for its layout params but not attached, then added
        // below the message list.
        View inputBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_input_chat, this, false);
        addView(inputBar);
        inputEdit = (EditText) inputBar.findViewById(R.id.inputEdit);
        inputBar.findViewById(R.id.sendMessageView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    // Returning true consumes the send action; other actions get the default
                    // handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Blank text is not sent. The message shows once the room echoes it back.
     */
    private void sendMessage() {
        String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        DWLive.getInstance().sendPublicChatMsg(text);
        // The box is cleared as soon as the text is handed to the SDK, before any echo arrives.
        inputEdit.setText("");
        hideInput();
    }

    private void appendLine(final String line) {
        post(new Runnable() {
            @Override
            public void run() {
                // A newline goes only between lines, so the text never starts with an empty line.
                if (messageText.length() > 0) {
                    messageText.append("\n");
                }
                messageText.append(line);
                // The scroll is posted again so it runs after the text view has grown to hold the
                // new line.
                messageScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        messageScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    private void appendChat(ChatMessage chatMessage) {
        if (chatMessage != null) {
            // Joined with a full-width colon, so user A sending hi shows as A：hi. Null messages
            // are skipped.
            appendLine(chatMessage.getUserName() + "：" + chatMessage.getMessage());
        }
    }

    private void setChatEnabled(final boolean enabled) {
        post(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, since ban and unban calls may arrive off it.
                inputEdit.setEnabled(enabled);
                inputEdit.setHint(enabled ? "说点什么…" : "已被禁言");
            }
        });
    }

    /**
     * Closes the soft keyboard and takes the focus off the input.
     */
    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
        // Clearing focus after hiding the keyboard leaves no cursor in the input.
        inputEdit.clearFocus();
    }

    public boolean isInputShowing() {
        return inputShowing;
    }

    void setInputShowing(boolean inputShowing) {
        // Package-private, so only code in this package updates the flag.
        this.inputShowing = inputShowing;
    }

    @Override
    public void onAnnouncement(boolean publish, String content) {
        if (!TextUtils.isEmpty(content)) {
            // Only non-empty content is shown, prefixed with a bracketed tag.
            appendLine("【公告】" + content);
        }
    }

    @Override
    public void onHistoryChatMessage(ArrayList<ChatMessage> messages) {
        // A null history adds nothing. Otherwise each message goes through appendChat as one line,
        // in list order.
        if (messages == null) {
            return;
        }
        for (ChatMessage chatMessage : messages) {
            appendChat(chatMessage);
        }
    }

    @Override
    public void onBanChat(int banChatType) {
        // Every ban type disables the input the same way.
        setChatEnabled(false);
    }

    @Override
    public void onUnBanChat(int allowChatType) {
        setChatEnabled(true);
    }

    /**
     * The review state of sent messages; the chat shown here does not change with it.
     */
    @Override
    public void onChatMessageStatus(String status) {
    }

    @Override
    public void onBroadcastMsg(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Empty broadcasts, like empty announcements, add no line.
            appendLine("【广播】" + message);
        }
    }

    @Override
    public void onPublicChatMessage(ChatMessage chatMessage) {
        appendChat(chatMessage);
    }

    /**
     * A silenced user's own message, which only that user sees.
     */
    @Override
    public void onSilenceUserChatMessage(ChatMessage chatMessage) {
        appendChat(chatMessage);
    }
}
