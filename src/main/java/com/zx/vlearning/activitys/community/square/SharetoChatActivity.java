/*
 * Lists the places an item can be shared to and branches on the Intent's type extra. With type 1
 * it loads the current circle's chat groups as ChatModel rows and, after a confirmation dialog,
 * sends the item as a message to the chosen group. Any other type loads the user's study circles
 * as CircleListModel rows and opens ShareToCircleActivity with the item's extras plus the chosen
 * circle id. The same type value picks the request URL and model class in loadData, the cast in
 * success, and the row binding and click handling in ChatAdapter, so these branches must stay in
 * step.
 */
package com.zx.vlearning.activitys.community.square;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.model.ChatModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

/**
 * 分享到聊天限
 */
public class SharetoChatActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SharetoChatActivity";
	// 控件ID
	private TextView tvTitle = null;
	private Button btnRight = null;
	private TextView tvName = null;
	private RefreshListView listView = null;
	private ChatAdapter adapter = null;
	// 全局
	private CustomApplication application = null;
	
	// 网站推送过来的数据
	private String targetId;
	private String targetType;
	private String imgUrl;
	private String userName;
	private String content = "";
	
	// 是否为聊天列表
	private int type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share_to_chat);

		// Supplies the current circle id and user id used in the request URLs and in the sent
		// message.
		application = (CustomApplication) getApplication();
		
		Intent intent = getIntent();
		if (intent != null) {
			targetId = intent.getStringExtra("targetId");
			targetType = intent.getStringExtra("targetType");
			imgUrl = intent.getStringExtra("imgUrl");
			userName = intent.getStringExtra("userName");
			content = intent.getStringExtra("content");
			// type is 0 when the extra is absent, which takes the study-circle branch everywhere.
			type = intent.getIntExtra("type", 0);
		}
		
		initViews();
		initEvents();
		loadData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("发送到");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("取消");
		tvName = (TextView) findViewById(R.id.tv_share_to_chat_name);
		listView = (RefreshListView) findViewById(R.id.list_view);
		// The adapter receives type here, so it must be read from the Intent before initViews
		// runs.
		adapter = new ChatAdapter(this, type);
		listView.setAdapter(adapter);
		
		// The header label is set only for the study-circle list.
		if(type != 1){
			tvName.setText("我的童学圈");
		}
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents() {
		btnRight.setOnClickListener(this);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		
		// 异步线程
		HttpParam param = new HttpParam();
		param.setType("GET");
		// The loading header is cleared by showHeaderDone in both success and fail.
		listView.showHeaderLoading();
		
		ModelTask task = null;
		String url;
		// Type 1 queries chat groups of the current circle, otherwise circles of the current user;
		// both request only page 1 with a page size of 100.
		if(type == 1){
			url = "http://www.service.example/friendGroup/friendGroupService.jws?listPageable&&page_no=1&page_size=100&key=&studyCircle=";
			url += application.getCircleListModel().getId();
			task = new ModelTask(param, this, ChatModel.class, 1);
		}else{
			url = "http://www.service.example/studyCircle/studyCircleService.jws?list&&userId=";
			url += application.getUserModel().getId() + "&page_no=1&page_size=100&type=3&searchStr=";
			task = new ModelTask(param, this, CircleListModel.class, 1);
		}
		// The URL is put on param after the task is built but before execute is called.
		param.setUrl(url);
		
		
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				// Each cast matches the model class passed to the task for the same type above.
				if(type == 1){
					adapter.changeDatas((List<ChatModel>)value);
				}else{
					adapter.changeDatas((List<CircleListModel>)value);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
		task.execute();
	}
	
	private class ChatAdapter extends CommonListAdapter {
		
		private Context mContext;
		private LayoutInflater layoutInflater;
		/**
		 * Copy of the activity's type, fixed when the adapter is created and used by both bindView
		 * and ItemClickListener.
		 */
		int type;

		public ChatAdapter(Context context, int type) {
			mContext = context;
			this.type = type;
			layoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A recycled row is reused only if it carries a ViewHolder tag; otherwise the layout
			// is inflated and its views cached in a new holder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_chat_view, parent, false);
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.iv_item_chat_view);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_chat_view_name);
				holder.tvCount = (TextView) convertView.findViewById(R.id.tv_item_chat_view_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(type == 1){
				ChatModel model = (ChatModel) list.get(position);
				holder.tvName.setText(model.getGroupName());
				holder.tvCount.setText("(" + model.getGroupMenberNum() +"人)");
				
				// A new listener per bind captures this position's model; only the model matching
				// type is passed, the other is null.
				convertView.setOnClickListener(new ItemClickListener(model, null));
			}else{
				holder.imgIcon.setImageResource(R.drawable.zx_share_list_item_icon);
				CircleListModel model = (CircleListModel) list.get(position);
				holder.tvName.setText(model.getName());
				holder.tvCount.setText("(" + model.getMemberCount() +"人)");
				
				convertView.setOnClickListener(new ItemClickListener(null, model));
			}

			
			return convertView;
		}
		
		class ViewHolder {
			ImageView imgIcon;
			TextView  tvName;
			TextView  tvCount;
		}
		
		/**
		 * 列表的点击时间监听类
		 */
		class ItemClickListener implements View.OnClickListener {
			ChatModel chatModel;
			CircleListModel circleListModel;
			
			public ItemClickListener(ChatModel chatModel, CircleListModel circleListModel) {
				this.chatModel = chatModel;
				this.circleListModel = circleListModel;
			}

			@Override
			public void onClick(View v) {
				// Chat branch asks for confirmation first; only the positive button sends, and the
				// negative button just closes the dialog.
				if(type == 1){
					// 分享到聊天
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("提示")
					.setMessage("是否分享到该聊天室？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							share(chatModel.getId());
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				} else {
					// 分享到圈子
					Intent intent = new Intent(SharetoChatActivity.this, ShareToCircleActivity.class);
					intent.putExtra("targetId", targetId);
					intent.putExtra("targetType", targetType);
					intent.putExtra("studyCirleId", circleListModel.getId());
					intent.putExtra("imgUrl", imgUrl);
					intent.putExtra("userName", userName);
					intent.putExtra("content", content);
					startActivity(intent);
				}
				
			}
			
			/**
			 * 分享
			 */
			private void share(String targetIdString) {
				
				// 异步线程
				HttpParam param = new HttpParam();
				param.setType("POST");
				param.setUrl("http://www.service.example/message/messageService.jws?send");
				
				// For targetType "5" the message body is a share-detail link carrying targetId;
				// any other type sends the user name, a newline, and "简介 : " followed by the
				// content.
				if(targetType.equals("5")){
					param.setParam("content", "http://www.service.example/shareDetail?type=5&entityId=" + targetId);
				}else{
					param.setParam("content", userName + "\n" + "简介 : " + content);
				}
				
				param.setParam("mediaFile", "");
				param.setParam("msgType", "1");
				// The message is sent within the current circle, to the chat group id passed in,
				// with fixed msgType "1" and targetType "2".
				param.setParam("studyCircle", application.getCircleListModel().getId());
				param.setParam("targetId", targetIdString);
				param.setParam("targetType", "2");
				
				ModelTask task = new ModelTask(param, mContext, null, 3);
				task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
					@Override
					public void update(int process) {

					}

					@Override
					public void success(Object value) {
						Toast.makeText(mContext, "分享成功!", Toast.LENGTH_SHORT).show();
						// finish closes this destination list after a successful send; on failure
						// it stays open for another try.
						finish();
					}

					@Override
					public void fail(BaseTask.RemoteTaskException e) {
						LogUtil.e(TAG, e.getErrorMessage());
						Toast.makeText(mContext, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				});
				
				task.setNeedShowDialog(true);
				task.execute();
			}
			
		}
		
	}
	
	/**
	 * 取消
	 */
	@Override
	public void onClick(View v) {
		// The right title button, labelled cancel, just closes the list.
		if (v == btnRight) {
			finish();
		}
	}

}
