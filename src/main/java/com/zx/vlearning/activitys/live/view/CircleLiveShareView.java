/*
 * Shows a share panel at the bottom of the screen and reads the item's share data from the
 * launching Intent in onCreate. onClick sends each button tap to a target. The two in-app targets
 * start SharetoChatActivity and close the panel. The four external targets build a
 * Platform.ShareParams from shareId and hand it to a ShareSDK Platform, with this activity as the
 * listener. The listener callbacks put the outcome in a Message's arg1 and pass it through
 * UIHandler to handleMessage, which shows a toast. initView must run before initEvent, because
 * initEvent sets listeners on the buttons that initView looks up.
 */
package com.zx.vlearning.activitys.live.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyberway.frame.activity.BaseActivity;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.square.SharetoChatActivity;

import java.util.HashMap;

/**
 * 直播分享的popwindow类
 */
public class CircleLiveShareView extends BaseActivity implements View.OnClickListener, PlatformActionListener, Handler.Callback{
    private ImageButton chartRoom;//群聊分享
    private ImageButton studyGroup;//学圈分享
    private ImageButton weixin;//微信分享
    private ImageButton friendGroup;//微信朋友圈
    private ImageButton qzone;//qq空间
    private ImageButton sina;//新浪微博
    private ImageButton cancle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //弹出窗口大小
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(p); // 设置生效
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        
        this.setContentView(R.layout.circle_live_share_pop);
        
        //初始化参数
        shareUrl = getIntent().getStringExtra("shareUrl");
        // shareId comes from the "courseId" extra. It becomes the chat target id and the last part
        // of every external share link.
        shareId = getIntent().getStringExtra("courseId");
        content = getIntent().getStringExtra("content");
        userName = getIntent().getStringExtra("userName");
        imgUrl = getIntent().getStringExtra("imgUrl");
        initView();
        initEvent();
    }

    private void initEvent() {
        chartRoom.setOnClickListener(this);
        weixin.setOnClickListener(this);
        friendGroup.setOnClickListener(this);
        qzone.setOnClickListener(this);
        cancle.setOnClickListener(this);
        studyGroup.setOnClickListener(this);
        sina.setOnClickListener(this);
    }

    /**
     * These fields are copied from the launching Intent in onCreate; any extra that was not
     * supplied stays null.
     */
    private String shareUrl;
    private String shareId;
    private String content;
    private String userName;
    private String imgUrl;
    
    private void initView() {
        chartRoom = (ImageButton) findViewById(R.id.circle_live_share_chart);
        weixin = (ImageButton) findViewById(R.id.circle_live_share_weixin);
        friendGroup = (ImageButton) findViewById(R.id.circle_live_share_friendgroup);
        qzone = (ImageButton) findViewById(R.id.circle_live_share_qzone);
        sina = (ImageButton) findViewById(R.id.circle_live_share_sina);
        studyGroup = (ImageButton) findViewById(R.id.circle_live_share_study);
        cancle = (ImageButton) findViewById(R.id.circle_live_share_cancel);
    }

    @Override
    public void onClick(View v) {
        if(v == cancle){
            finish();
        }else if(v == chartRoom){
            // In-app chat share, type 1: it carries the id, image, user name and text, and the
            // panel finishes right after starting the chat screen.
            Intent intent = new Intent(this,SharetoChatActivity.class);
            intent.putExtra("targetId", shareId);
            intent.putExtra("imgUrl", imgUrl);
            intent.putExtra("userName", userName);
            intent.putExtra("content", content);
            intent.putExtra("type", 1);
            startActivity(intent);
            finish();
        }else if(v == studyGroup){
            // Type 2 sends only a full link, formed by putting the site host in front of the
            // relative shareUrl; the panel then finishes.
            Intent intent = new Intent(this, SharetoChatActivity.class);
            intent.putExtra("shareUrl", "http://www.app-host.example"+shareUrl);
            intent.putExtra("type", 2);
            startActivity(intent);
            finish();
        }else if(v == weixin){
            shareToWechat();
        }else if(v == sina){
            shareToSinaWeibo();
        }else if(v == friendGroup){
            shareToWechatFriends();
        }else if(v == qzone){
            shareToQQZone();
        }
    }

    /**
     * 分享到新浪微博
     */
    private void shareToSinaWeibo() {
        // Weibo gets the share link as both the post text and its url; no title or image is set.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("http://www.app-host.example/share/"+ shareId);
        sp.setUrl("http://www.app-host.example/share/"+ shareId);
        
        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
        sina.setPlatformActionListener(this); // 设置分享事件回调
        // 执行分享
        sina.share(sp);
    }



    /**
     * QQ空间分享
     */
    private void shareToQQZone() {
        // QZone takes the link through titleUrl and siteUrl, with a fixed caption and a fixed
        // remote image.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("");
        sp.setTitleUrl("http://www.app-host.example/share/"+ shareId);
        sp.setText("来自童学圈的分享");
        sp.setImageUrl("http://static.oschina.net/uploads/space/2014/1227/151146_GSrY_1251841.png");
        sp.setSite("");
        sp.setSiteUrl("http://www.app-host.example/share/"+ shareId);

        Platform qzone = ShareSDK.getPlatform (QZone.NAME);
        qzone.setPlatformActionListener(this);
        // 执行图文分享
        qzone.share(sp);
    }


    /**
     * 微信好友分享
     */
    private void shareToWechat() {
        Platform.ShareParams weixin = new Platform.ShareParams();
        weixin.setTitle("来自童学圈的分享");
        weixin.setImageUrl("http://static.oschina.net/uploads/space/2014/1227/151146_GSrY_1251841.png");
        weixin.setText("http://www.app-host.example/share/"+ shareId); 
        weixin.setUrl("http://www.app-host.example/share/"+ shareId);
        // SHARE_WEBPAGE has WeChat send a link card built from the title, image and url rather
        // than plain text.
        weixin.setShareType(Platform.SHARE_WEBPAGE);

        Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);        
        wechat.setPlatformActionListener(this); // 设置分享事件回调
        // 执行分享
        wechat.share(weixin);
    }


    /**
     * 微信朋友圈分享
     */
    private void shareToWechatFriends() {
        // Same parameters as the WeChat friend share, sent to the Moments platform instead.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("来自童学圈的分享");
        sp.setImageUrl("http://static.oschina.net/uploads/space/2014/1227/151146_GSrY_1251841.png");
        sp.setText("http://www.app-host.example/share/"+ shareId);
        sp.setUrl("http://www.app-host.example/share/"+ shareId);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(this); // 设置分享事件回调
        // 执行分享
        wechatMoments.share(sp);
    }



    @Override
    public void onCancel(Platform plat, int action) {
        // Cancel is coded as arg1 = 3, with the action code in arg2 and the platform in obj;
        // UIHandler delivers the message to handleMessage below.
        Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
    }



    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Message msg = new Message();
		// Success is coded as arg1 = 1; the result map res is not passed on.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
    }



    @Override
    public void onError(Platform plat, int action, Throwable t) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// Failure is coded as arg1 = 2, and obj holds the Throwable instead of the Platform;
		// handleMessage reads only arg1, so this does not matter there.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
    }



    @Override
    public boolean handleMessage(Message msg) {
        // Maps arg1 to the toast text: 1 is success, 2 is failure and 3 is cancel. Any other value
        // leaves text empty, and an empty toast is still shown.
        String text = "";
		switch (msg.arg1) {
			case 1: {
				text = "分享成功....";
			}
			break;
			case 2: {
				text = "分享失败....";
			}
			break;
			case 3: {
				text = "分享取消....";
			}
			break;
		}
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        return false;
    }
}
