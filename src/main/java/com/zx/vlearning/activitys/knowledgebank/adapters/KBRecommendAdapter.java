/*
 * Shows recommended courses, each with a collapsible panel listing the users who recommended it,
 * with links to their notes, test results and feedback. bindView fills a course row through
 * ViewHolder and rebuilds the panel with one createView row per user. IListener serves both the
 * expand arrow and the count button and tells them apart by the clicked view. mStyle, fixed at
 * construction, is passed on to the note and test screens.
 */
package com.zx.vlearning.activitys.knowledgebank.adapters;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.KBFeekBackActivity;
import com.zx.vlearning.activitys.knowledgebank.KBNoteActivity;
import com.zx.vlearning.activitys.knowledgebank.KBStatisticsActivity;
import com.zx.vlearning.activitys.knowledgebank.KBTestResultActivity;
import com.zx.vlearning.activitys.knowledgebank.models.KBRecomUserModel;
import com.zx.vlearning.activitys.knowledgebank.models.KBRecommendModel;
import com.zx.vlearning.components.CircularImage;

import java.util.List;

public class KBRecommendAdapter extends CommonListAdapter {


	private BaseActivity mActivity;
	private LayoutInflater inflater;
	/**
	 * Style code forwarded to the note screen as a string and to the test result screen as an int.
	 */
	private int mStyle = 1;
	private BitmapManage bitmapManage;
	
	public KBRecommendAdapter(BaseActivity context, int style) {
		this.mActivity = context;
		this.mStyle = style;
		inflater = LayoutInflater.from(context);
		bitmapManage = BitmapManage.getInstance(mActivity);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row without a holder tag is treated as new: it is inflated against the parent without
		// being attached, and its views are looked up once.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_recommend, parent, false);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_recommond_name);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tv_item_recommond_desc);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_recommond_time);
			holder.btnCount = (Button) convertView.findViewById(R.id.btn_item_recommond_count);
			holder.llMore = (LinearLayout) convertView.findViewById(R.id.ll_item_recommond_more);
			holder.llMore.setVisibility(View.GONE);
			holder.ibtnMore = (ImageButton) convertView.findViewById(R.id.ibtn_item_recommond_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final KBRecommendModel model = (KBRecommendModel) list.get(position);
		holder.tvName.setText(model.getName());
		// The intro and date are wrapped in a font tag and parsed as HTML, so any markup inside
		// those values is interpreted too.
		holder.tvDesc.setText(Html.fromHtml("<font color='#1a1616'>简介: "+model.getIntro()+"</font>"));
		holder.tvTime.setText(Html.fromHtml("<font color='#1a1616'>时间: "+model.getDate()+"</font>"));
		// A recycled row may still hold another course's user rows or be expanded, so the panel is
		// emptied and collapsed and its arrow reset before it is refilled.
		holder.llMore.removeAllViews();
		holder.llMore.setVisibility(View.GONE);
		holder.ibtnMore.setImageResource(R.drawable.recom_manner_more_down_bg);
		List<KBRecomUserModel> models = model.getUserModels();
		// Adds one child row per recommending user; an empty user list leaves the panel empty.
		for(int i=0;i<models.size();i++){
			holder.llMore.addView(createView(model, models.get(i)));
		}
		// Both buttons get new listeners bound to this holder and course, replacing those set by
		// earlier binds of the row.
		holder.ibtnMore.setOnClickListener(new IListener(holder,model));
		holder.btnCount.setOnClickListener(new IListener(holder,model));
		return convertView;
	}
	/**
	 * Builds one user row: stores the user model as the view's tag, loads the avatar from the
	 * fixed host plus its path, and wires the note, test and feedback taps with both the course
	 * and the user captured.
	 */
	private View createView(final KBRecommendModel model,final KBRecomUserModel usermodel){
		View view = inflater.inflate(R.layout.item_recommend_list,null,false);
		CircularImage imgUser = (CircularImage) view.findViewById(R.id.iv_item_recommond_detail);
		TextView tvName = (TextView) view.findViewById(R.id.tv_item_recommond_detail_name);
		TextView tvDesc = (TextView) view.findViewById(R.id.tv_item_recommond_detail_desc);
		LinearLayout llNote = (LinearLayout) view.findViewById(R.id.ll_item_recommod_note);
		LinearLayout llTest = (LinearLayout) view.findViewById(R.id.ll_item_recommod_test);
		LinearLayout llFeedback = (LinearLayout) view.findViewById(R.id.ll_item_recommod_feedback);
		view.setTag(usermodel);
		bitmapManage.get("http://www.learning-host.example" + usermodel.getBrPic(), imgUser);
		tvName.setText(usermodel.getBrUserName());
		tvDesc.setText("简介: "+usermodel.getMemo());
		//笔记
		llNote.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,KBNoteActivity.class);
				intent.putExtra("userId", usermodel.getUserId());
				intent.putExtra("courseId", model.getId());
				// The style goes out as text here, while the test screen below receives it as an
				// int.
				intent.putExtra("courseType", String.valueOf(mStyle));
				mActivity.startActivity(intent);
			}
		});
		//测评
		llTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no exam id on the course, only a notice is shown. Otherwise the result
				// screen opens for this user's exam record, passing the style and the course's
				// exam type.
				if(StringUtil.isEmpty(model.getExamId())){
					AlertDialogUtil.showDialog(mActivity, "温馨提示", "没有评测！");
				}else{
					Intent intent = new Intent(mActivity, KBTestResultActivity.class);
					intent.putExtra("userTestId", usermodel.getUserExamId());
					intent.putExtra("style", mStyle);
					intent.putExtra("testType", model.getExamType());
					mActivity.startActivity(intent);
				}
			}
		});
		//评价
		llFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Feedback is opened for the recommending user, passing that user's id and the
				// user record's own id as the entity.
				Intent intent = new Intent(mActivity,KBFeekBackActivity.class);
				intent.putExtra("createUserId", usermodel.getUserId());
				intent.putExtra("entityId", usermodel.getId());
				mActivity.startActivity(intent);
				
			}
		});
		return view;
	}
	class IListener implements View.OnClickListener{
		ViewHolder holder;
		KBRecommendModel model;
		public IListener(ViewHolder holder,KBRecommendModel model){
			this.holder = holder;
			this.model = model;
		}
		@Override
		public void onClick(View v) {
			// The clicked view is compared by identity with the holder's views. The arrow toggles
			// the panel and swaps its down/up image, and the count button opens the statistics
			// screen for the course.
			if(v==holder.ibtnMore){//更多人
				if(holder.llMore.getVisibility()==View.VISIBLE){
					holder.llMore.setVisibility(View.GONE);
					holder.ibtnMore.setImageResource(R.drawable.recom_manner_more_down_bg);
				}else{
					holder.llMore.setVisibility(View.VISIBLE);
					holder.ibtnMore.setImageResource(R.drawable.recom_manner_more_up_bg);
				}
			}else if(v==holder.btnCount){//查看统计
				Intent intent = new Intent(mActivity,KBStatisticsActivity.class);
				intent.putExtra("courseId", model.getId());
				mActivity.startActivity(intent);
			}
		}
	}
	class ViewHolder {
		TextView tvName;
		TextView tvDesc;
		TextView tvTime;
		Button btnCount;
		LinearLayout llMore;
		ImageButton ibtnMore;
	}

}
