// Stand-in for the CC live SDK's DWLiveListener (com.bokecc.sdk.mobile.live), which no registry
// here serves: everything a live room reports. Every callback does nothing unless overridden. The
// stand-in DWLive makes onInitFinished, onLiveStatus, onPublicChatMessage and onException; the
// others are there for the app's listener to override.
package com.bokecc.sdk.mobile.live;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.QualityInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class DWLiveListener {
    public void onLiveStatus(DWLive.PlayStatus status) {
    }

    public void onLivePlayedTime(int playedTimeSeconds) {
    }

    public void onLivePlayedTimeException(Exception e) {
    }

    public void onNotification(String message) {
    }

    public void onInitFinished(int playSource, List<QualityInfo> qualityInfos) {
    }

    public void onHistoryChatMessage(ArrayList<ChatMessage> messages) {
    }

    public void onBanChat(int banChatType) {
    }

    public void onUnBanChat(int allowChatType) {
    }

    public void onChatMessageStatus(String status) {
    }

    public void onUserCountMessage(int userCount) {
    }

    public void onKickOut(int kickOutType) {
    }

    public void onStreamEnd(boolean isEnd) {
    }

    public void isPlayedBack(boolean isPlayedBack) {
    }

    public void onVoteStart(int voteId, int duration) {
    }

    public void onVoteResult(JSONObject result) {
    }

    public void onVoteStop() {
    }

    public void onBroadcastMsg(String message) {
    }

    public void onCustomMessage(String message) {
    }

    public void onInformation(String message) {
    }

    public void onAnnouncement(boolean publish, String content) {
    }

    public void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> messages) {
    }

    public void onPublicChatMessage(ChatMessage chatMessage) {
    }

    public void onSilenceUserChatMessage(ChatMessage chatMessage) {
    }

    public void onQuestion(Question question) {
    }

    public void onAnswer(Answer answer) {
    }

    public void onPublishQuestion(String questionId) {
    }

    public void onPrizeSend(int type, String nickName, String code) {
    }

    public void onRollCall(int duration) {
    }

    public void onSwitchVideoDoc(boolean switchVideoDoc) {
    }

    public void onSwitchSource(String message) {
    }

    public void onStartLottery(String publisherName) {
    }

    public void onStopLottery(String publisherName) {
    }

    public void onLotteryResult(boolean won, String lotteryCode, String joinType, String message) {
    }

    public void onPrivateChat(PrivateChatInfo info) {
    }

    public void onPrivateChatSelf(PrivateChatInfo info) {
    }

    public void onPracticePublish(PracticeInfo info) {
    }

    public void onPracticeStop(String practiceId) {
    }

    public void onPracticeClose(String practiceId) {
    }

    public void onPracticeSubmitResult(PracticeSubmitResultInfo result) {
    }

    public void onPracticStatis(PracticeStatisInfo info) {
    }

    public void onPracticRanking(PracticeRankInfo info) {
    }

    public void onQuestionnairePublish(QuestionnaireInfo info) {
    }

    public void onExeternalQuestionnairePublish(String title, String url) {
    }

    public void onQuestionnaireStop(String questionnaireId) {
    }

    public void onQuestionnaireStatis(QuestionnaireStatisInfo info) {
    }

    public void onPageChange(String oldDocId, String docId, int docWidth, int docHeight, int pageStep, int pageNum) {
    }

    public void onStatisticsParams(Map<String, String> params) {
    }

    public void onBanStream(String reason) {
    }

    public void onUnbanStream() {
    }

    public void onException(DWLiveException e) {
    }
}
