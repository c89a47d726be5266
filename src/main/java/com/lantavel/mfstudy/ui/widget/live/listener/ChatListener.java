package com.lantavel.mfstudy.ui.widget.live.listener;

import com.bokecc.sdk.mobile.live.pojo.ChatMessage;

import java.util.ArrayList;

/**
 * Chat events of the live room, forwarded by LiveVideoView from the SDK listener. The calls may
 * arrive off the UI thread.
 */
public interface ChatListener {
    /**
     * 公告
     */
    void onAnnouncement(boolean publish, String content);

    /**
     * 历史聊天
     */
    void onHistoryChatMessage(ArrayList<ChatMessage> messages);

    /**
     * 禁言
     */
    void onBanChat(int banChatType);

    /**
     * 解除禁言
     */
    void onUnBanChat(int allowChatType);

    /**
     * 聊天消息状态
     */
    void onChatMessageStatus(String status);

    /**
     * 广播消息
     */
    void onBroadcastMsg(String message);

    /**
     * 公共聊天
     */
    void onPublicChatMessage(ChatMessage chatMessage);

    /**
     * 被禁言用户自己发出的消息
     */
    void onSilenceUserChatMessage(ChatMessage chatMessage);
}
