/*
 * Scroll view showing the user's live-course menu buttons, inflated from a layout. Clicks open the
 * matching activity. The comment and gift buttons both open `MyCommentActivity`, each with its own
 * type, entity type and title extras. The study circle model from the application supplies the
 * circle id sent with comments.
 */
package com.zx.vlearning.activitys.live.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.cyberway.frame.activity.BaseActivity;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.me.MyCommentActivity;
import com.zx.vlearning.activitys.live.MyApplyActivity;
import com.zx.vlearning.activitys.live.MyLiveActivity;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

public class CircleLiveMeView  extends ScrollView implements View.OnClickListener{

	private Activity mContext = null;  
	private Button myApplied,myLive,myMessage,comment,gift;
	private CircleListModel model;    //学习圈对象
	public CircleLiveMeView(Activity activity) {
		super(activity);
		mContext = activity;
		CustomApplication m =  (CustomApplication)activity.getApplication();
		this.model = m.getCircleListModel();
		LayoutInflater inflater = LayoutInflater.from(activity);
		initView(inflater);
		initEvent();
	}
	
	private void initEvent() {
		myApplied.setOnClickListener(this);
		myLive.setOnClickListener(this);
		comment.setOnClickListener(this);
		gift.setOnClickListener(this);
	}
	
	

	private void initView(LayoutInflater inflater) {
		// With this view as the root, the layout is attached to the scroll view and the returned
		// view is this view, so the lookups search it.
		View v = inflate(mContext, R.layout.circle_live_me, this);
		myApplied = (Button)v.findViewById(R.id.circle_live_my_applied);
		myLive = (Button)v.findViewById(R.id.circle_live_my_live);
		myMessage = (Button)v.findViewById(R.id.circle_live_my_message);
		comment = (Button)v.findViewById(R.id.circle_live_my_comment);
		gift = (Button)v.findViewById(R.id.circle_live_my_gift);
	}


	/**
	 * Buttons are matched by identity, and each branch returns, so one click starts at most one
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		if(v==myLive){
			Intent intent = new Intent(mContext, MyLiveActivity.class);
			mContext.startActivity(intent);
			return;
		}
		if(v==myApplied){
			start(MyApplyActivity.class);
			return;
		}
		
		// Only the comment branch passes the current study circle id; the gift branch sends no
		// circle.
		if(v==comment){
			Intent intent = new Intent(mContext, MyCommentActivity.class);
			intent.putExtra("type", 8);
			intent.putExtra("real_entity", 5);
			intent.putExtra("title", "评论");
			intent.putExtra("enityType", "comment");
			intent.putExtra("studyCircle", model.getId());
			mContext.startActivity(intent);
			return;
		}
		if(v==gift){
			Intent intent = new Intent(mContext, MyCommentActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("real_entity", 5);
			intent.putExtra("enityType", "Gift");
			intent.putExtra("title", "礼物");
			mContext.startActivity(intent);
			return;
		}
	}
	/**
	 * 开启新的acitivity
	 */
	private void start(Class<? extends BaseActivity> cl){
		// Starts the given activity from the hosting activity without extras.
		Intent intent = new Intent(mContext, cl);
		mContext.startActivity(intent);
	}

}
