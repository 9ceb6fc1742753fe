/*
 * Binds each community feed post (a SquareModel) into a reused row view and wires the row's
 * buttons to other screens and to server requests. bindView fills a ViewHolder with the author,
 * follow, favorite and praise state, inline comments, up to nine images in three-column rows, and
 * either the post's own content or a reshared post. It then attaches fresh IListener instances
 * that carry the row's model and position. IListener sends praise, favorite, follow and delete
 * requests through ModelTask; on success it changes the models in the adapter's list and calls
 * notifyDataSetChanged, so bindView redraws the rows from the updated models.
 */
package com.zx.vlearning.activitys.community.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.model.CommentModel;
import com.zx.vlearning.activitys.community.model.SquareModel;
import com.zx.vlearning.activitys.community.square.CommentActivity;
import com.zx.vlearning.activitys.community.square.ImagePagerActivity;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.community.square.SendGiftActivity;
import com.zx.vlearning.activitys.community.square.SharePopupwindow;
import com.zx.vlearning.activitys.knowledgebank.AddActivityActivity;
import com.zx.vlearning.activitys.knowledgebank.KBCourseDetailActivity;
import com.zx.vlearning.activitys.live.CircleLiveShowActivity;
import com.zx.vlearning.activitys.user.UserCenterActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区动态列表的Adapter
 */
public class SquareAdapter extends CommonListAdapter {

	private static final String TAG = "SquareAdapter";
	
	private Context mContext = null;
	private BitmapManage bitmapManage = null;
	private LayoutInflater layoutInflater = null;
	private LinearLayout.LayoutParams params = null;
	private CustomApplication application = null;
	/**
	 * Stored from the constructor but not read anywhere in this adapter.
	 */
	private String at = "";
	/**
	 * A value of 0 hides the favorite icon and the avatar in every bound row; any other value lets
	 * the ownership check in bindView decide whether the favorite icon shows.
	 */
	private int type;

	// 用于刷新列表中的关注状态
	private List<SquareModel> squareModels = null;

	/**
	 * @param mContext
	 * @param type 为0时隐藏收藏和头像
	 */
	public SquareAdapter(Context mContext,int type,String at) {
		this.mContext = mContext;
		this.type=type;
		this.at = at;
		layoutInflater = LayoutInflater.from(mContext);
		bitmapManage = BitmapManage.getInstance(mContext);
		// The context must be an Activity, because it is cast here to reach the CustomApplication
		// and cast again later to start screens; any other Context type throws ClassCastException.
		application = (CustomApplication) ((Activity) this.mContext).getApplication();
		// One full-width, wrap-height parameter object is reused for every inline comment TextView
		// added to a row.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view with no tag is treated like a missing one, so it is inflated again and
		// gets a new holder.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_square_view, parent, false);
			
			holder.imgIcon = (CircleImageView) convertView.findViewById(R.id.iv_item_square_view_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_square_view_name);
			holder.imgVip = (ImageView) convertView.findViewById(R.id.iv_item_square_view_vip);
			holder.tvConcert = (TextView) convertView.findViewById(R.id.tv_item_square_view_concert);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_item_square_view_time);
			holder.imgFocus = (ImageView) convertView.findViewById(R.id.iv_item_square_view_focus);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_square_view_content);
			holder.llComment = (LinearLayout) convertView.findViewById(R.id.ll_item_square_view_comment);
			holder.llGood = (LinearLayout) convertView.findViewById(R.id.ll_item_square_view_good);
			holder.llShare = (LinearLayout) convertView.findViewById(R.id.ll_item_square_view_share);
			holder.llSend = (LinearLayout) convertView.findViewById(R.id.ll_item_square_view_send);
			
			holder.tvComment = (TextView) convertView.findViewById(R.id.tv_item_square_view_comment);
			holder.tvGood = (TextView) convertView.findViewById(R.id.tv_item_square_view_good);
			holder.imgGood= (ImageView) convertView.findViewById(R.id.iv_item_square_view_good);
			holder.tvShare = (TextView) convertView.findViewById(R.id.tv_item_square_view_share);
			holder.tvSend = (TextView) convertView.findViewById(R.id.tv_item_square_view_send);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_square_view_talk);
			holder.llImg = (LinearLayout) convertView.findViewById(R.id.ll_img);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.ll_share_item_square);
			holder.tvShareContent = (TextView) convertView.findViewById(R.id.tv_item_share_content);
			holder.llShareImg = (LinearLayout) convertView.findViewById(R.id.ll_share_img);
			
			holder.llOtherShare = (LinearLayout) convertView.findViewById(R.id.ll_other_share);
			holder.tvOtherShareName = (TextView) convertView.findViewById(R.id.tv_item_square_share_name);
			holder.tvOtherShareIntroduction = (TextView) convertView.findViewById(R.id.tv_item_square_share_introduce);
			holder.tvOtherShareTime = (TextView) convertView.findViewById(R.id.tv_item_square_share_time);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Refreshed on each bind so the follow callback in IListener always works on the adapter's
		// current data.
		squareModels = list;

		final SquareModel model = (SquareModel) list.get(position);

		// Views hidden here are not made visible again below for type 0, so on that screen the
		// avatar and favorite icon stay hidden even when rows are recycled.
		if(type==0){
			holder.imgFocus.setVisibility(View.GONE);
			holder.imgIcon.setVisibility(View.GONE);
		}
		
		holder.tvComment.setText(model.getCommentNum());
		holder.tvGood.setText(model.getPraiseNum());
		holder.tvSend.setText(model.getGiftNum());
		
		bitmapManage.get("http://www.learning.example" + model.getUserPhoto(), holder.imgIcon);
		boolean followed = StringUtil.toBoolean(model.getFollowed());
		if (followed) {
			//已关注
			holder.tvConcert.setText("取消关注");
			// The text color and background change together with the label, so the follow button
			// looks different in the followed and unfollowed states.
			holder.tvConcert.setTextColor(Color.parseColor("#8dc153"));
			holder.tvConcert.setBackgroundResource(R.drawable.zx_others_btn_focus_normal);
			// Padding is set after setBackgroundResource because assigning a background drawable
			// can replace the view's padding with the drawable's own padding.
			holder.tvConcert.setPadding(5, 1, 5, 1);
			
		} else {
			holder.tvConcert.setText("加关注");
			holder.tvConcert.setTextColor(Color.WHITE);
			holder.tvConcert.setBackgroundResource(R.drawable.zx_others_btn_unfocus_normal);
			holder.tvConcert.setPadding(5, 1, 5, 1);
		}

		// 显示认证
		if (model.getVip().equals("0")) {
			holder.imgVip.setVisibility(View.GONE);
		} else {
			holder.imgVip.setVisibility(View.VISIBLE);
		}

		// 收藏
		boolean collected = StringUtil.toBoolean(model.getCollected());
		if (collected) {
			holder.imgFocus.setBackgroundResource(R.drawable.zx_square_icon_focus_hover);
		} else {
			holder.imgFocus.setBackgroundResource(R.drawable.zx_square_icon_focus_normal);
		}
		
		//点赞
        boolean isPrised =StringUtil.toBoolean(model.getPraised());

		// 更新点赞状态
		if (isPrised) {
			holder.imgGood.setSelected(true);
		} else {
			holder.imgGood.setSelected(false);
		}


		holder.tvName.setText(model.getUserName());
		
		//表情
		holder.tvContent.setText(FaceView.formatImage(model.getContent(), mContext));

		// The author cannot favorite their own post, so the icon is hidden for their own rows; for
		// other authors it is shown only when type is not 0.
		if (model.getUserId().equals(application.getUserModel().getId())) {
			holder.imgFocus.setVisibility(View.GONE);
		} else if (type != 0) {
			holder.imgFocus.setVisibility(View.VISIBLE);
		}

		/**
		 * 判断是否有评论
		 */
		holder.commentLayout.removeAllViews();
		if (model.getCommentModels().size() > 0) {
			holder.commentLayout.setVisibility(View.VISIBLE);
		} else {
			holder.commentLayout.setVisibility(View.GONE);
		}

		// 添加评论
		for (CommentModel commentModel : model.getCommentModels()) {
			TextView tvComment = new TextView(mContext);
			// Without a reply target a comment reads as "Name : text"; with one it reads as "Name
			// reply Target : text", and both names are colored through Html.fromHtml.
			if (StringUtil.isEmpty(commentModel.getReplyUserFullName())) {
				tvComment.setText(Html.fromHtml("<font color=#18a2aa>" + commentModel.getUserFullName() + "</font>" + " : "));
			} else {
				tvComment.setText(Html.fromHtml("<font color=#18a2aa>" + commentModel.getUserFullName() + "</font> " + "回复" + "  <font color=#18a2aa>"
						+ commentModel.getReplyUserFullName() + "</font>" + " : "));
			}
			
			//表情
			tvComment.append(FaceView.formatImage(commentModel.getContent(), mContext));
			
			tvComment.setGravity(Gravity.CENTER_VERTICAL);
			holder.commentLayout.addView(tvComment, params);
		}

		// If the date cannot be parsed, the error is logged and createTime stays 0, which is still
		// passed to friendlyTime.
		long createTime = 0;

		try {
			createTime = StringUtil.DateToLong("yyyy-MM-dd HH:mm:ss", model.getCreatedDate());

		} catch (ParseException e) {
			LogUtil.e(TAG, e.getMessage());
		}
		
		//判断是否是原创分享
		if(!StringUtil.isEmpty(model.getOriginal())&&model.getOriginal().equals("false")&&model.getSquareModel()!=null){
			// Circle names longer than 10 characters are cut to their first 10 characters plus an
			// ellipsis; for example, a 12-character name shows 10 characters followed by "...".
			if(model.getSquareModel().getStudyCircleName() != null  && model.getSquareModel().getStudyCircleName().length() > 10){
				holder.tvTime.setText(StringUtil.friendlyTime(String.valueOf(createTime))+"\t"+"分享来自"+" "+model.getSquareModel().getStudyCircleName().substring(0, 10)+"...");
			}else{
				holder.tvTime.setText(StringUtil.friendlyTime(String.valueOf(createTime))+"\t"+"分享来自"+" "+model.getSquareModel().getStudyCircleName());
			}
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.llImg.setVisibility(View.GONE);//文字图片隐藏
				if(!StringUtil.isEmpty(model.getSquareModel().getContent()))
				holder.tvShareContent.setText(FaceView.formatImage(model.getSquareModel().getContent(), mContext));
				else
					holder.tvShareContent.setText("");
				
				// An empty target type means the reshared item is a plain text or image post,
				// drawn inside shareLayout; a non-empty one means a course or activity card, drawn
				// in llOtherShare.
				String targetType=model.getSquareModel().getTargetType();
				
				//文字分享
				if(StringUtil.isEmpty(targetType)){
					
					/**
					 * 删除
					 */
					if (model.getUserId().equals(application.getUserModel().getId())) {
						// The delete label is appended to the time text only for the user's own
						// post; the time view gets its delete click listener under the same
						// condition further down.
						holder.tvTime.append("\t\t删除");
					}else{
						holder.tvTime.append("");
					}
					//其他分享
					holder.llOtherShare.setVisibility(View.GONE);
					//分享
					holder.shareLayout.setVisibility(View.VISIBLE);
					
					holder.llShareImg.measure(0, 0);
					
					if(model.getSquareModel().getImageModels().size() == 0){
						
						holder.llShareImg.setVisibility(View.GONE);
					}else{
						
						// Images are laid out in rows of 3 and capped at 9. For example, with 5
						// images, a new row starts at i=0 and at i=3, so the second row holds 2
						// images.
						LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						int width = DeviceUtil.getImgWidth();
						int margin = DeviceUtil.getImgMargin();
						LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, width);
						imageParams.setMargins(margin, 0, margin, margin);
						// A single list is shared by every ImageClick in this post. Each URL is
						// added in the same order as the index i, so a click opens the pager at
						// the tapped image with all of the post's URLs.
						ArrayList<String> imageList = new ArrayList<String>();
						int column = 3;
						holder.llShareImg.setVisibility(View.VISIBLE);
						holder.llShareImg.removeAllViews();
						LinearLayout layout = null;
						for(int i=0; i< model.getSquareModel().getImageModels().size(); i++){
							
							// 最多显示9张图片
							if(i > 8){
								break;
							}
							
							if(i % column == 0){
								layout = new LinearLayout(mContext);
								holder.llShareImg.addView(layout, llParams);
							}
							
							ImageView imageView = new ImageView(mContext);
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							
							bitmapManage.get("http://www.learning.example" + model.getSquareModel().getImageModels().get(i).getImgUrl(), imageView);
							imageList.add("http://www.learning.example" + model.getSquareModel().getImageModels().get(i).getImgUrl());
							
							imageView.setOnClickListener(new ImageClick(imageList, i));

							layout.addView(imageView, imageParams);
						}
						
						// When the last row is short, only one blank ImageView is added to it. For
						// 5 images the second row goes from 2 to 3 children; for 4 images it goes
						// from 1 to 2.
						if(layout.getChildCount() < column){
							ImageView imageView = new ImageView(mContext);
							layout.addView(imageView, imageParams);
						}
					}
                 //其他分享	
				}else{
					//其他分享
					holder.llOtherShare.setVisibility(View.VISIBLE);
					
					// The image container is hidden and emptied so images from a recycled row do
					// not show under the course card.
					holder.llShareImg.setVisibility(View.GONE);
					holder.shareLayout.setVisibility(View.GONE);
					holder.llShareImg.removeAllViews();
					
                    holder.tvOtherShareName.setText(model.getSquareModel().getName());
					holder.tvOtherShareIntroduction.setText("简介 : "+StringUtil.clearHtmlTag(model.getSquareModel().getIntroduction()));
					holder.tvOtherShareTime.setText("时间 : "+model.getSquareModel().getCreatedDate());	
				}
				
		}else{//原创分享	
			//其他分享
			holder.llOtherShare.setVisibility(View.GONE);
			
			// For an original post, the time text is rebuilt here, and the reshare container is
			// hidden so a recycled reshare row does not show through.
			holder.tvTime.setText("发布于 " + StringUtil.friendlyTime(String.valueOf(createTime)));
			
			/**
			 * 删除
			 */
			if (model.getUserId().equals(application.getUserModel().getId())) {
				holder.tvTime.append("\t\t删除");
			}else 
				if(isPrised){
					holder.tvTime.append("");
				}

			//分享
			holder.shareLayout.setVisibility(View.GONE);
			
			
			// This grid uses the post's own images and follows the same three-column, nine-image
			// rules as the reshare grid above.
			if(model.getImageModels().size() == 0){
				holder.llImg.setVisibility(View.GONE);
			}else{
				
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				int width = DeviceUtil.getImgWidth();
				int margin = DeviceUtil.getImgMargin();
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, width);
				imageParams.setMargins(margin, 0, margin, margin);
				ArrayList<String> imageList = new ArrayList<String>();
				int column = 3;
				holder.llImg.setVisibility(View.VISIBLE);
				holder.llImg.removeAllViews();
				LinearLayout layout = null;
				for(int i=0; i< model.getImageModels().size(); i++){
					
					// 最多显示9张图片
					if(i > 8){
						break;
					}
					
					if(i % column == 0){
						layout = new LinearLayout(mContext);
						holder.llImg.addView(layout, llParams);
					}
					
					ImageView imageView = new ImageView(mContext);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					bitmapManage.get("http://www.learning.example" + model.getImageModels().get(i).getImgUrl(), imageView);
					imageList.add("http://www.learning.example" + model.getImageModels().get(i).getImgUrl());
					
					imageView.setOnClickListener(new ImageClick(imageList, i));

					layout.addView(imageView, imageParams);
				}
				
				if(layout.getChildCount() < column){
					ImageView imageView = new ImageView(mContext);
					layout.addView(imageView, imageParams);
				}
			}
		
			
		}

		// Each clickable view gets its own listener holding this row's model and position,
		// replacing any listener left from the post the view showed before it was recycled.
		holder.imgIcon.setOnClickListener(new IListener(mContext, holder, model, position));
		holder.llComment.setOnClickListener(new IListener(mContext, holder, model, position));
		holder.llGood.setOnClickListener(new IListener(mContext, holder, model, position));
		holder.llShare.setOnClickListener(new IListener(mContext, holder, model, position));
		holder.llSend.setOnClickListener(new IListener(mContext, holder, model, position));
		holder.tvConcert.setOnClickListener(new IListener(mContext, holder, model, position));
		holder.imgFocus.setOnClickListener(new IListener(mContext, holder, model, position));
		holder.llOtherShare.setOnClickListener(new IListener(mContext, holder, model, position));

		/**
		 * 删除
		 */

		if (model.getUserId().equals(application.getUserModel().getId())) {
			// Only the user's own posts get a click handler on the time text, which opens the
			// delete dialog; other rows clear it so a recycled row cannot delete someone else's
			// post.
			holder.tvTime.setOnClickListener(new IListener(mContext, holder, model, position));
		} else {
			holder.tvTime.setOnClickListener(null);
		}
		

		// Clears any click listener left on the row view itself, so only the child views set above
		// handle taps.
		convertView.setOnClickListener(null);
		return convertView;
	}

	class ViewHolder {
		CircleImageView imgIcon;
		ImageView imgVip;
		TextView tvName, tvConcert, tvTime, tvContent, tvComment, tvGood, tvShare, tvSend,tvShareContent;
		LinearLayout llComment, llGood, llShare, llSend;
		LinearLayout commentLayout, llImg, shareLayout, llShareImg;
		ImageView imgFocus,imgGood;
		
		//转载
		LinearLayout llOtherShare;
		TextView tvOtherShareName;
		TextView tvOtherShareIntroduction;
		TextView tvOtherShareTime;

	}

	/**
	 * Identifies which button was tapped by comparing the clicked view with the holder's fields.
	 * Each action reads and writes the SquareModel captured at bind time.
	 */
	class IListener implements View.OnClickListener {
		Context context;
		ViewHolder holder;
		SquareModel model;
		int position;

		public IListener(Context context, ViewHolder holder, SquareModel model, int position) {
			this.context = context;
			this.holder = holder;
			this.model = model;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			//评论
			if (v == holder.llComment) {
				Intent intent = new Intent(context, CommentActivity.class);
				intent.putExtra("userPhoto", model.getUserPhoto());
				intent.putExtra("userName", model.getUserName());
				intent.putExtra("content", model.getContent());
				intent.putExtra("id", model.getId());
				// The CommentActivity receives the post's author photo, name, content and id, with
				// type set to 1.
				intent.putExtra("type", 1);
				((Activity) context).startActivity(intent);
			}
			
			//删除
			else if (v == holder.tvTime) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示").setMessage("是否删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						del(position, model);

					}

					/**
					 * 删除
					 */
					private void del(final int position, final SquareModel model) {
						// The delete is sent as a GET with the post id in the query string, and it
						// runs only after the user confirms in the dialog.
						HttpParam param = new HttpParam("GET");
						param.setUrl("http://www.learning.example" + "/sns/snsService.jws?" + "delete" + "&&id=" + model.getId());

						ModelTask mTask = new ModelTask(param, mContext, null, 3);
						mTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

							@Override
							public void update(int process) {
							}

							@Override
							public void success(Object value) {
								Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
								// The entry is removed by its model, and only after the
								// server reports success.
								list.remove(model);
								notifyDataSetChanged();

							}

							@Override
							public void fail(BaseTask.RemoteTaskException exception) {
								LogUtil.e(TAG, exception.getErrorMessage());
								Toast.makeText(mContext, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
							}
						});

						mTask.execute();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();

			} 
			
			//头像
			else if (v == holder.imgIcon) {
				// Tapping one's own avatar opens the user center; tapping another author's avatar
				// opens that author's page with their userId. Both are started for a result with
				// request code 10.
				if (model.getUserId().equals(application.getUserModel().getId())) {
					Intent intent = new Intent(context, UserCenterActivity.class);
					((Activity) context).startActivityForResult(intent, 10);
				} else {
					Intent intent = new Intent(context, OthersIndexActivity.class);
					intent.putExtra("userId", model.getUserId());
					((Activity) context).startActivityForResult(intent, 10);
				}
			} 
			
			//点赞
			else if (v == holder.llGood) {
				// Only a praised value of exactly "false" sends a praise (1); any other value
				// sends a cancel (2). The favorite and follow toggles below use the same test on
				// their own flags.
				if (model.getPraised().equals("false")) {
					prise("Praise", 1);
				} else {
					prise("Praise", 2);
				}

			} 
			//分享
			else if (v == holder.llShare) {
				String userPhotoUrl;
				String name;
				String content;
				String targetId;
				String shareTime;
				
				// For a reshare, the nested original post's photo, name, content, id and date are
				// shared; for an original post, the post's own values are used.
				if(model.getSquareModel() != null){
					userPhotoUrl = model.getSquareModel().getUserPhoto();
					name=model.getSquareModel().getUserName();
					content=model.getSquareModel().getContent();
					targetId=model.getSquareModel().getId();
					shareTime=model.getSquareModel().getCreatedDate();
				}else{
					userPhotoUrl = model.getUserPhoto();
					name=model.getUserName();
					content=model.getContent();
					targetId=model.getId();
					shareTime=model.getCreatedDate();
				}
				
                SharePopupwindow popwindow = new SharePopupwindow(context,targetId, "5", "http://www.learning.example" + userPhotoUrl,name,content,shareTime);
                popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			} 
			
			//赠送礼物
			else if (v == holder.llSend) {
				Intent intent = new Intent(context, SendGiftActivity.class);
				intent.putExtra("entityId", model.getId());
				// Passes the post id as the gift target, with entity type "1", the same entity
				// type that prise uses for posts.
				intent.putExtra("entityType", "1");
				((Activity) context).startActivityForResult(intent, 10);
			} 
			
			//关注||取消关注
			else if (v == holder.tvConcert) {
				if (model.getFollowed().equals("false")) {
					concert(1);
				} else {
					concert(0);
				}
			} 
			
			//收藏
			else if (v == holder.imgFocus) {
				if (model.getCollected().equals("false")) {
					prise("Favorite", 1);
				} else {
					prise("Favorite", 2);
				}
			} 
			//分享文档课程，视频课程，活动课程，直播课程事件
			else if(v == holder.llOtherShare){
				// Only reshare rows whose target type is non-empty show llOtherShare, so
				// getSquareModel is present whenever this branch can be reached from a bound row.
				String targetType=model.getSquareModel().getTargetType();
				String targetId=model.getSquareModel().getId();
				if(!StringUtil.isEmpty(targetType)){
					// Document and video courses both open the course detail screen; a video also
					// passes its course type. Unrecognised target types do nothing.
					if (targetType.equals("文档课程") ) {
						Intent intent = new Intent(context, KBCourseDetailActivity.class);
						intent.putExtra("courseId", targetId);
						context.startActivity(intent);
					} else if(targetType.equals("视频课程") ){
						Intent intent = new Intent(context, KBCourseDetailActivity.class);
						intent.putExtra("courseId", targetId);
						intent.putExtra("courseType", 2);
						context.startActivity(intent);
					}else if(targetType.equals("活动课程")){
						Intent intent = new Intent(context, AddActivityActivity.class);
						intent.putExtra("activityId", targetId);	
						context.startActivity(intent);
					}else if(targetType.equals("直播课程") ){
						Intent intent = new Intent(context, CircleLiveShowActivity.class);
						intent.putExtra("circleId", targetId);
						// The live screen also needs the id of the study circle currently held by
						// the application.
						intent.putExtra("studyCircleId", application.getCircleListModel().getId());
						context.startActivity(intent);
					}
				}
			}
		}

		/**
		 * 点赞or收藏
		 * @param recordType 操作类型 Favorite 收藏；Praise 点赞
		 * @param type  1 点赞or收藏；2 取消
		 */
		private void prise(final String recordType, final int type) {
			// Sends a POST with the post id, entity type "1", the record type and 1 or 2. Local
			// state changes only in success, so a failed request leaves the model as it was and
			// only shows the error.
			HttpParam param = new HttpParam("POST");
			param.setUrl("http://www.learning.example" + "/common/commonService.jws?" + "record");
			param.setParam("entityId", model.getId());
			param.setParam("entityType", "1");
			param.setParam("recordType", recordType);
			param.setParam("type", type + "");

			ModelTask mTask = new ModelTask(param, context, null, 3);
			mTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

				@Override
				public void update(int process) {
				}

				@Override
				public void success(Object value) {

					if (recordType.equals("Favorite")) {
						if (type == 1) {
							Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
							model.setCollected("true");
						} else {
							Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
							model.setCollected("false");
						}
					} else {

						if (type == 1) {
							Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
							// The count is updated locally instead of being fetched again; for
							// example, a praise count of "7" becomes "8" after praising and "6"
							// after cancelling.
							int num = StringUtil.toInt(model.getPraiseNum()) + 1;
							model.setPraiseNum(num + "");
							model.setPraised("true");
							
							// The application's tab bar status at index 0 is set to true after a
							// praise and to false after a cancel.
							application.setTabBarStatus(0, true);
							
						} else {
							Toast.makeText(context, "取消点赞成功", Toast.LENGTH_SHORT).show();
							int num = StringUtil.toInt(model.getPraiseNum()) - 1;
							model.setPraiseNum(num + "");
							model.setPraised("false");
                            
							application.setTabBarStatus(0, false);
						}
					}

					// Rebinds the rows so the icon, count and toast-confirmed state shown on
					// screen match the updated model.
					notifyDataSetChanged();
				}

				@Override
				public void fail(BaseTask.RemoteTaskException exception) {
					LogUtil.e(TAG, exception.getErrorMessage());
					Toast.makeText(context, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			mTask.setNeedShowDialog(true);
			mTask.execute();
		}

		// 关注
		private void concert(final int action) {
			HttpParam param = new HttpParam("GET");
			// action is 1 to follow and 0 to unfollow, as chosen in onClick from the followed
			// flag; the current study circle id is sent along with the author's id.
			param.setUrl("http://www.learning.example" + "/sns/snsService.jws?" + "follow" + "&&userId=" + model.getUserId() + "&studyCircle=" + application.getCircleListModel().getId() + "&action=" + action);

			ModelTask mTask = new ModelTask(param, context, null, 3);
			mTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

				@Override
				public void update(int process) {
				}

				@Override
				public void success(Object value) {

					// 刷新列表中同一用户的关注状态
					for (int i = 0; i < squareModels.size(); i++) {
						if (squareModels.get(i).getUserId().equals(model.getUserId())) {
							if (action == 0) {
								squareModels.get(i).setFollowed("false");
							} else {
								squareModels.get(i).setFollowed("true");
							}
						}
					}

					if (action == 0) {
						Toast.makeText(context, "取消关注成功!", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "关注成功!", Toast.LENGTH_SHORT).show();
					}

					notifyDataSetChanged();
				}

				@Override
				public void fail(BaseTask.RemoteTaskException exception) {
					LogUtil.e(TAG, exception.getErrorMessage());
					Toast.makeText(context, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			mTask.setNeedShowDialog(true);
			mTask.execute();
		}
	}

	/**
	 * Opens ImagePagerActivity with the post's image URL list and the index of the tapped image.
	 */
	class ImageClick implements View.OnClickListener {

		ArrayList<String> imageModeList;
		int position;

		public ImageClick(ArrayList<String> imageModeList, int positon) {
			this.imageModeList = imageModeList;
			this.position = positon;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("image_urls", imageModeList);
			intent.putExtra("image_index", position);
			mContext.startActivity(intent);
		}
	}

}
