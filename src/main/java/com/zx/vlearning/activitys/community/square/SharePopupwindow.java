/*
 * Presents a share panel over a translucent backdrop and sends one post, described by the
 * constructor arguments, either to an in-app chat screen or to WeChat, WeChat Moments or QZone
 * through ShareSDK. onClick routes each button. The two in-app choices start SharetoChatActivity
 * with a type extra of 1 or 2. The external choices build Platform.ShareParams whose link is made
 * from targetType, targetId and the current time. ShareSDK reports back through the
 * PlatformActionListener methods, which wrap the outcome as a Message code and hand it through
 * UIHandler to handleMessage; that method shows a toast and closes the panel only on success.
 */
package com.zx.vlearning.activitys.community.square;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zx.vlearning.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class SharePopupwindow extends PopupWindow implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {

	private TextView tvChat = null;
	private TextView tvWeixin = null;
	private TextView tvFriend = null;
	private TextView tvQQZone = null;
	private TextView tvSina = null;
	private TextView tvCircle = null;
	private Button btnCancel = null;

	private View view = null;
	private Context context = null;
	/**
	 * Formats the current time to the minute for the share link's date parameter; every share
	 * method reuses this one instance.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	private String targetId;
	private String targetType;
	private String imgUrl;
	private String userName;
	private String content;
	/**
	 * Display time placed in the shared text when targetType is "5"; it is not part of the link.
	 */
	private String time;

	public SharePopupwindow(Context context, String targetId,
			String targetType, String imgUrl, String userName, String content,
			String time) {
		super(context);
		this.context = context;
		this.targetId = targetId;
		this.targetType = targetType;
		this.imgUrl = imgUrl;
		this.userName = userName;
		this.content = content;
		this.time = time;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.share_popwindow, null);
		tvChat = (TextView) view.findViewById(R.id.tv_share_chat);
		tvWeixin = (TextView) view.findViewById(R.id.tv_share_wechat);
		tvFriend = (TextView) view.findViewById(R.id.tv_share_friend);
		tvQQZone = (TextView) view.findViewById(R.id.tv_share_qqzone);
		tvSina = (TextView) view.findViewById(R.id.tv_share_sina);
		tvCircle = (TextView) view.findViewById(R.id.tv_share_circle);
		btnCancel = (Button) view.findViewById(R.id.btn_share_cancel);

		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置背景颜色
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 点击弹出内容区域以上时关闭窗口
		view.setOnTouchListener(new View.OnTouchListener() {
			// Closes the panel when a finger lifts above the top of pop_layout, that is, on the
			// dimmed area. Returning true consumes every touch on the root view, including touches
			// inside the content.
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		tvChat.setOnClickListener(this);
		tvWeixin.setOnClickListener(this);
		tvFriend.setOnClickListener(this);
		tvQQZone.setOnClickListener(this);
		tvSina.setOnClickListener(this);
		tvCircle.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both in-app choices pass the same extras, and the type value 1 or 2 tells
		// SharetoChatActivity which destination was picked. The chat branch dismisses the panel,
		// while the circle branch leaves it open.
		if (v == tvChat) {
			Intent intent = new Intent(context, SharetoChatActivity.class);
			intent.putExtra("targetId", targetId);
			intent.putExtra("targetType", targetType);
			intent.putExtra("imgUrl", imgUrl);
			intent.putExtra("userName", userName);
			intent.putExtra("content", content);
			// 1与聊天圈区分
			intent.putExtra("type", 1);
			context.startActivity(intent);
			SharePopupwindow.this.dismiss();
		} else if (v == tvWeixin) {
			shareToWechat();
		} else if (v == tvFriend) {
			shareToWechatFriends();
		} else if (v == tvQQZone) {
			shareToQQZone();
		} else if (v == tvSina) {
			Toast.makeText(context, "开发中...", Toast.LENGTH_SHORT).show();
		} else if (v == tvCircle) {
			Intent intent = new Intent(context, SharetoChatActivity.class);
			intent.putExtra("targetId", targetId);
			intent.putExtra("targetType", targetType);
			intent.putExtra("imgUrl", imgUrl);
			intent.putExtra("userName", userName);
			intent.putExtra("content", content);
			// 2与聊天圈区分
			intent.putExtra("type", 2);
			context.startActivity(intent);
		} else if (v == btnCancel) {
			SharePopupwindow.this.dismiss();
		}

	}

	private void shareToSinaWeibo() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText("来自童学圈的分享");
		sp.setUrl("http://www.schoolcircle.example/shareDetail" + "?type=" + targetType
				+ "&entityId=" + targetId + "&date=" + df.format(new Date()));
		Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
		sina.setPlatformActionListener(this);
		// 执行图文分享
		sina.share(sp);
	}

	private void shareToQQZone() {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(""); // 标题
		// The link always carries type, entityId and a date stamp to the minute, so two shares of
		// one post within the same minute produce the same URL.
		sp.setTitleUrl("http://www.schoolcircle.example/shareDetail" + "?type="
				+ targetType + "&entityId=" + targetId + "&date="
				+ df.format(new Date())); // 标题跳转网页
		// targetType must not be null here. Type "5" shares a name, time and content block; any
		// other type shares the content as a title plus the sharer's name.
		if (targetType.equals("5")) {
			sp.setText("姓名:" + userName + "\n" + "时间:" + time + "\n内容:"
					+ content);
		} else {
			sp.setText("标题:" + content + "\n分享人:" + userName);
		}
		sp.setImageUrl("http://static.oschina.net/uploads/space/2014/1227/151146_GSrY_1251841.png");
		sp.setSite(""); // 网站
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(this);
		qzone.share(sp);
	}

	private void shareToWechat() {
		Platform.ShareParams weixin = new Platform.ShareParams();
		if (targetType.equals("5")) {
			weixin.setText("姓名:" + userName + "\n" + "时间:" + time + "\n内容:"
					+ content);
		} else {
			weixin.setText("标题:" + content + "\n分享人:" + userName);
		}
		weixin.setImageUrl("http://static.oschina.net/uploads/space/2014/1227/151146_GSrY_1251841.png");
		// 分享网页
		weixin.setUrl("http://www.schoolcircle.example/shareDetail" + "?type="
				+ targetType + "&entityId=" + targetId + "&date="
				+ df.format(new Date()));
		// SHARE_WEBPAGE makes WeChat send a link card built from the text, image and url set
		// above.
		weixin.setShareType(Platform.SHARE_WEBPAGE);
		// Unlike the other share methods, this lookup passes the context to ShareSDK.
		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		wechat.setPlatformActionListener(this);
		wechat.share(weixin);
	}

	private void shareToWechatFriends() {
		Platform.ShareParams sp = new Platform.ShareParams();
		if (targetType.equals("5")) {
			// Moments receives the description as its title rather than as text.
			sp.setTitle("姓名:" + userName + "\n" + "时间:" + time + "\n内容:" + content);
		} else {
			sp.setTitle("标题:" + content + "\n分享人:" + userName);
		}
		sp.setImageUrl("http://static.oschina.net/uploads/space/2014/1227/151146_GSrY_1251841.png");
		sp.setUrl("http://www.schoolcircle.example/shareDetail" + "?type=" + targetType
				+ "&entityId=" + targetId + "&date=" + df.format(new Date()));
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
		wechatMoments.setPlatformActionListener(this);
		wechatMoments.share(sp);
	}

	/**
	 * Each callback only packs the result. arg1 is the outcome code that handleMessage reads (1
	 * complete, 2 error, 3 cancel), arg2 is the action, and obj is the platform or, for errors,
	 * the throwable.
	 */
	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable throwable) {
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = throwable;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Only code 1 dismisses the panel, so after a failure or a cancel the panel stays open for
	 * another target.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		switch (msg.arg1) {
		case 1:
			text = "分享成功....";
			dismiss();
			break;
		case 2:
			text = "分享失败....";
			break;
		case 3:
			text = "分享取消....";
			break;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		return false;
	}
}
