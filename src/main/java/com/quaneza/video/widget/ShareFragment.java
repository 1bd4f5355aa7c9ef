/*
 * Shows a bottom sheet with two icons and, when one is tapped, closes it and sends WeChat a
 * webpage message carrying HttpEngine's share link, title and description. The message goes either
 * to a single chat or to the timeline. onCreateDialog builds and sizes the window, attaches the
 * click listener to both icons, and creates and registers the api object. shareToWeChat reads that
 * object, so it can only run after the dialog has been created. When a video with a non-empty name
 * was passed in, its name replaces ${name} in the share title.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaneza.video.R;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.VideoDetailActivity;

/**
 * The video comes through a constructor, so it does not survive recreation of the fragment by
 * the system; the context is then taken from the activity.
 */
@SuppressLint("ValidFragment")
public class ShareFragment extends DialogFragment {
    private Context context;
    private ImageView weixin;
    private ImageView weixinCircle;
    private VideoInfo mVideoInfo;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * These are the values callers pass as scene; shareToWeChat maps them to the SDK's own scene
     * constants, so they need not equal those constants.
     */
    public static final int WX_SCENE_SESSION = 0;// 分享到微信好友
    public static final int WX_SCENE_TIMELINE = 1;// 分享到微信朋友圈
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    public ShareFragment() {
    }
    public ShareFragment(Context context) {
        this.context = context;
    }
    public ShareFragment(VideoDetailActivity context,VideoInfo videoInfo) {
        this.context = context;
        this.mVideoInfo = videoInfo;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor, used when the system recreates the fragment, leaves context
        // null; the hosting activity is taken instead so createWXAPI later receives a non-null
        // context.
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_fragment);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        win.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        //设置弹框的宽度
        params.width = LayoutParams.MATCH_PARENT;
        //设置弹框的高度
        params.height = this.getActivity().getWindowManager().getDefaultDisplay().getHeight() * 3 / 14;
        win.setAttributes(params);
        initView(dialog);
        // IWXAPI是第三方app和微信通信的openapi接口
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);

        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
        return dialog;
    }
    private void initView(Dialog dialog) {
        weixin = (ImageView) dialog.findViewById(R.id.weixin);
        // Both icons share one listener, which branches on the tapped view's id.
        weixin.setOnClickListener(clickListener);
        weixinCircle = (ImageView) dialog.findViewById(R.id.weixin_circle);
        weixinCircle.setOnClickListener(clickListener);
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.weixin:
                    // The chat branch dismisses before sending and the timeline branch after; in
                    // both cases the dialog closes and shareToWeChat still uses the api object
                    // created in onCreateDialog.
                    getDialog().dismiss();
                    shareToWeChat(HttpEngine.SHARE_URL,ShareFragment.WX_SCENE_SESSION);
                    break;
                case R.id.weixin_circle:
                    shareToWeChat(HttpEngine.SHARE_URL,ShareFragment.WX_SCENE_TIMELINE);
                    getDialog().dismiss();
                    break;
            }

        }
    };


    /**
     * 将网页分享到微信好友或者朋友圈
     *
     * @param scene WX_SCENE_SESSION 微信好友，WX_SCENE_TIMELINE 微信朋友圈
     */
    public void shareToWeChat(String shareUrl, int scene) {

        // 构造网页对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        //标题，有视频名时替换其中的 ${name}
        if(mVideoInfo!=null &&  !"".equals(mVideoInfo.getName())){
            // A template such as "Watch ${name}" with the name "Cats" becomes "Watch Cats"; every
            // occurrence of the placeholder is replaced.
            msg.title = HttpEngine.SHARE_TITLE.replace("${name}", mVideoInfo.getName());
        }else{
            msg.title = HttpEngine.SHARE_TITLE;
        }
        //描述
        msg.description = HttpEngine.SHARE_DES;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction string, so requests made in
        // different milliseconds carry different transactions.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // 表示发送给朋友圈  WXSceneTimeline  表示发送给朋友  WXSceneSession
        if (scene == WX_SCENE_SESSION) {
            // A scene value other than the two constants skips both branches, so this method then
            // sets no scene on the request.
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (scene == WX_SCENE_TIMELINE) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }
}
