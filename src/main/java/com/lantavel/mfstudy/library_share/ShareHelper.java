/*
 * Sends webpage or file shares to WeChat, QQ, Qzone and Weibo through each platform's SDK or a
 * system send intent, using one process-wide instance. For webpage shares, share() is the entry
 * point. When an image URL is given and the target is WeChat or Weibo, it first loads that image
 * through ImageLoader as a Bitmap on an Rx stream, then hands the bitmap to shareWebpageToWeChat
 * or shareToWeibo; QQ targets get the URL itself. File shares go straight to shareFileToWeChat or
 * shareFileToQQ, and the latter turns the path into a Uri with getFileUri.
 */
package com.lantavel.mfstudy.library_share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lantavel.mfstudy.library_common.util.BitmapUtils;
import com.lantavel.mfstudy.library_glide.ImageLoader;
import com.lantavel.mfstudy.library_net.rx.SchedulerTransformer;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

/**
 * @desc 分享, 有webpage分享，有文件分享 (文件分享时需配置FileProvider)
 */
public class ShareHelper {
    /**
     * Volatile so that a thread reading a non-null reference outside the lock sees a fully built
     * object.
     */
    private static volatile ShareHelper instance;

    private ShareHelper() {
    }

    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                // Checked again under the lock because two threads can both pass the first check,
                // and only the first to enter creates the instance.
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 分享
     *
     * @param channel    分享渠道
     * @param title      分享标题
     * @param summary    分享内容描述
     * @param ImgUrl     分享的图片url
     * @param bitmap     webpage分享时的缩略图
     * @param url        分享网页url
     * @param listener   分享回调
     */
    public void share(final Activity activity, final ShareChannel channel,
                      final String title, final String summary, final String ImgUrl,
                      final Bitmap bitmap, final String url, final IUiListener... listener) {
        // A non-empty ImgUrl selects the branch that loads or forwards that image. With a null or
        // empty ImgUrl, the caller's bitmap is used as the thumbnail and QQ targets get an empty
        // image URL.
        if (!TextUtils.isEmpty(ImgUrl)) {

            // WeChat and Weibo take thumbnail bytes rather than a URL, so for WX, Moments and WB
            // the image is fetched and turned into a Bitmap first. Every other channel falls to
            // the else branch, which passes the URL on.
            if (channel == ShareChannel.WX || channel == ShareChannel.Moments || channel == ShareChannel.WB) {
                // 加载分享图片作为缩略图
                Observable.create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(final ObservableEmitter<Bitmap> emitter) {
                        // centerCrop with override(200, 200) asks for a 200x200 square. For
                        // example, an 800x600 image is scaled to about 267x200 and the middle 200
                        // pixels of its width are kept.
                        ImageLoader.with(activity)
                                .load(ImgUrl)
                                .centerCrop()
                                .override(200, 200)
                                .into(new CustomTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        // The drawable becomes a Bitmap that is emitted once, and
                                        // then the stream completes, so the subscriber shares
                                        // exactly once for a successful load.
                                        Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                                        emitter.onNext(bitmap);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        // On a failed load, the caller's bitmap parameter is
                                        // emitted instead, so the share still goes out with that
                                        // fallback thumbnail. If the parameter is null, RxJava 2
                                        // turns the null item into an error, which lands in the
                                        // error consumer below.
                                        emitter.onNext(bitmap);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                        // A cleared load also emits the caller's bitmap, but does
                                        // not complete the stream.
                                        emitter.onNext(bitmap);
                                    }
                                });
                    }
                })
                        .compose(new SchedulerTransformer<Bitmap>())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap compressBitmap) {
                                // The subscriber runs after the load finishes, and a share is only
                                // sent when the activity passed in is non-null.
                                if (activity != null) {
                                    // Only WX, Moments and WB reach this branch, so anything that
                                    // is not a WeChat scene here is WB and goes to Weibo.
                                    if (channel == ShareChannel.WX || channel == ShareChannel.Moments) {
                                        shareWebpageToWeChat(activity, url, title, summary, compressBitmap, channel);
                                    }else{
                                        shareToWeibo(activity, url, title, summary, compressBitmap);
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            // Stream errors are swallowed, so nothing is shared and nothing is
                            // reported.
                            @Override
                            public void accept(Throwable throwable) {

                            }
                        });
            } else {
                // Here the channel is QQ, QZone or null. Only the first element of the listener
                // varargs is used, and a null or empty array passes null.
                if (activity != null) {
                    if (listener != null && listener.length > 0) {
                        shareToQQ(activity, listener[0], url, title, summary, ImgUrl, channel);
                    }else{
                        shareToQQ(activity, null, url, title, summary, ImgUrl, channel);
                    }
                }
            }
        } else {
            // Without an image URL there is no asynchronous step, and the caller's bitmap is
            // passed through unchanged.
            if (channel == ShareChannel.WX || channel == ShareChannel.Moments) {
                shareWebpageToWeChat(activity, url, title, summary, bitmap, channel);
            }else{
                if (channel == ShareChannel.WB) {
                    shareToWeibo(activity, url, title, summary, bitmap);
                }else{
                    // Same listener choice as above: the first element, or null when none was
                    // given.
                    if (listener != null && listener.length > 0) {
                        shareToQQ(activity, listener[0], url, title, summary, "", channel);
                    }else{
                        shareToQQ(activity, null, url, title, summary, "", channel);
                    }
                }
            }
        }
    }

    /**
     *
     * @param context 上下文
     * @param url 分享网页url
     * @param title 分享标题
     * @param summary 分享内容描述
     * @param bitmap webpage分享时的缩略图
     * @param channel 分享渠道
     * */
    public void shareWebpageToWeChat(Context context, final String url, final String title,
                                     final String summary, @Nullable Bitmap bitmap, ShareChannel channel) {

        // The scene sets where the webpage lands: WX goes to a chat session and Moments to the
        // timeline. Any other channel returns before the message or the SDK object is built.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        if(channel == ShareChannel.WX){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else if(channel == ShareChannel.Moments){
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }else{
            return;
        }

        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = title;
        msg.description = summary;
        msg.thumbData = BitmapUtils.compressToSize(bitmap, 32); // 设置缩略图

        // The type prefix separates webpage requests from other transaction ids that share the
        // same timestamp form.
        req.transaction = generateTransactionId("webpage");
        req.message = msg;
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);

        // Each call creates a fresh IWXAPI, so the app id is registered on it before the request
        // is sent.
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    /**
     * 分享到qq
     *
     * @param targetUrl 需要跳转的url
     * @param title     分享标题
     * @param summary   分享内容描述
     * @param imgUrl    分享的图片url
     * @param channel   分享渠道
     */
    public void shareToQQ(final Activity activity, @Nullable final IUiListener listener,
                          String targetUrl, String title, String summary, String imgUrl, ShareChannel channel) {

        // A new Tencent instance is created on every call from the application context, so nothing
        // is carried over from a previous share.
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        Bundle params = new Bundle();

        // QQ and QZone build similar bundles but differ in the image. QQ takes a single imageUrl
        // string plus appName, while QZone takes a one-element string list under the same key. For
        // any other channel, nothing is sent.
        if(channel == ShareChannel.QQ){
            params.putInt("req_type", 1);

            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("targetUrl", targetUrl);
            params.putString("imageUrl", imgUrl);
            // appName is read from this module's app_name string resource.
            params.putString("appName", activity.getString(R.string.app_name));

            mTencent.shareToQQ(activity, params, listener);
        }else{
            if(channel == ShareChannel.QZone){
                ArrayList<String> thumbs = new ArrayList<>();
                // The list holds the single image URL, which is an empty string when share() was
                // called without one.
                thumbs.add(imgUrl);

                params.putInt("req_type", 1);
                params.putString("title", title);
                params.putString("summary", summary);
                params.putString("targetUrl", targetUrl);
                params.putStringArrayList("imageUrl", thumbs);

                mTencent.shareToQzone(activity, params, listener);
            }
        }
    }

    /**
     * 把分享内容发送给微博
     *
     * @param activity     Activity
     * @param mainUrl      分享跳转的地址
     * @param title        分享标题。
     * @param description  分享内容描述
     * @param bitmap       分享图标
     */
    public void shareToWeibo(final Activity activity, String mainUrl,
                             String title, String description, Bitmap bitmap) {

        //1、创建微博实例
        WbSdk.install(activity, new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", ""));
        WbShareHandler shareHandler = new WbShareHandler(activity);
        // 2、注册到微博客户端
        shareHandler.registerApp();
        //3、创建多媒体（网页）消息对象
        WebpageObject mediaObject = new WebpageObject();
        //4、设置网页分享的对象，设置分享的消息模型
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // 设置缩略图
        if (bitmap != null) {
            // Only a non-null bitmap is used. It is scaled to exactly 64x64 without keeping its
            // aspect ratio (the 200x200 thumbnail from share() shrinks to 64x64) and then
            // compressed to PNG. With null, thumbData stays unset.
            mediaObject.thumbData = BitmapUtils.compressToPng(Bitmap.createScaledBitmap(bitmap, 64, 64, true), true);
        }
        mediaObject.actionUrl = mainUrl;
        mediaObject.defaultText = "星河学堂";
        // 设置Webpage消息参数
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.mediaObject = mediaObject;
        //5、发送消息
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * <p>
     * 分享文件到微信好友，Note，这不是单纯分享网址。
     * </p>
     */
    public void shareFileToWeChat(Context context, String filePath, String title, String summary) {
        WXFileObject fileObject = new WXFileObject();
        // 10 * 1024 * 1024 = 10485760 bytes is the content length limit set on the file object.
        fileObject.setContentLengthLimit(10 * 1024 * 1024);
        fileObject.filePath = filePath;

        WXMediaMessage mediaMessage = new WXMediaMessage(fileObject);
        mediaMessage.title = title;
        mediaMessage.description = summary;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Unlike the webpage share, the transaction here is bare milliseconds, the same form
        // generateTransactionId returns for a null type.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;

        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    /**
     * <p>
     * 分享文件到QQ好友，Note，这不是单纯分享网址。
     * </p>
     */
    public void shareFileToQQ(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // On API 24 and above, getFileUri returns a FileProvider content Uri, so the authority it
        // names must be declared in the manifest, or FileProvider.getUriForFile throws.
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, filePath));
        intent.setType("*/*");//此处可发送多种文件
        // FLAG_ACTIVITY_NEW_TASK lets this start work when the context passed in is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the intent to one package means only activities of that app can receive it.
        intent.setPackage("com.tencent.mobileqq");

        // When no activity in that package handles the intent, resolveActivity returns null and
        // the method returns without doing anything.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Android 7.0(API 24)及以上通过FileProvider获取文件uri
     */
    @NonNull
    private Uri getFileUri(Context context, String filePath) {
        Uri uri;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 24) {
            uri = FileProvider.getUriForFile(context, "com.lantavel.mfstudy.fileprovider", new File(filePath));
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        return uri;
    }

    //唯一标识 req类中transaction字段，生成， 来区分分享时的请求
    private String generateTransactionId(@Nullable String type) {
        // A null type gives bare milliseconds, for example 1234 becomes "1234". Otherwise the type
        // is prefixed, for example "webpage" with 1234 gives "webpage1234".
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }
}
