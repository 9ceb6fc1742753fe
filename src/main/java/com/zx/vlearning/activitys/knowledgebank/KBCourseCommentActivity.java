/*
 * Shows paged comments by one user on one course, with the course name as a fixed list header, and
 * lets the viewer add, reply to and delete comments. onCreate reads the course id, type, name and
 * user id from the intent, then builds the views and loads page 1. Top-level comments and replies
 * are both written in ReplyCommentActivity, started with request code 10; when it returns result
 * code 10, the list reloads from page 1. The inner Adapter binds CommentListModel rows, starts
 * replies itself and deletes comments through the server, removing the row on success.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.model.CommentListModel;
import com.zx.vlearning.activitys.community.square.ReplyCommentActivity;
import com.zx.vlearning.components.FaceView;

import java.text.ParseException;
import java.util.List;

/**
 * 
 * 课件评论activity
 * 
 */
public class KBCourseCommentActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Log tag for request failures and date-parse errors.
	 */
	private final String TAG = "KBCourseCommentActivity";
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;
	private RefreshListView listView = null;
	private Adapter adapter = null;

	private String courseId = null;
	/**
	 * Course category. The entity type sent with new comments is this value plus one, so 1 becomes
	 * 2.
	 */
	private int courseType = 0;
	private String courseName = null;
	/**
	 * Whose comments are listed; it is passed straight into the list query.
	 */
	private String userId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		// 课件参数
		Intent intent = this.getIntent();
		if (intent != null) {
			courseId = intent.getStringExtra("courseId");
			courseType = intent.getIntExtra("courseType", 1);
			courseName = intent.getStringExtra("courseName");
			userId = intent.getStringExtra("userId");
		}

		pageIndex = 1;
		initViews();
		initEvents();

		loadData();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("评论");
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("| 编辑");
		
		// Header row holding the course name on one line, cut with an ellipsis when too long,
		// placed above the comment rows.
		TextView tv = new TextView(this);
		tv.setHeight(80);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(20, 0, 20, 0);
		tv.setTextSize(20);
		tv.setText(courseName);
		tv.setGravity(Gravity.CENTER_VERTICAL);

		listView = (RefreshListView) findViewById(R.id.list_view);
		listView.setBackgroundColor(getResources().getColor(R.color.background));
		listView.addHeaderView(tv);
		adapter = new Adapter(this);
		listView.setAdapter(adapter);
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		// 设置更新数据的回调
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadData();
			}
		});
		listView.setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex++;
				loadData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Any view other than the back button is the edit button, which starts a top-level comment
		// with level "1" and an empty parentId.
		if (v == ibtnLeft) {
			finish();
		} else {
			Intent intent1 = new Intent(KBCourseCommentActivity.this,
					ReplyCommentActivity.class);
			intent1.putExtra("entityId", courseId);
			intent1.putExtra("parentId", "");
			intent1.putExtra("level", "1");
			intent1.putExtra("entityType", courseType + 1);
			startActivityForResult(intent1, 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 10 from the reply screen triggers a page 1 reload, which replaces the rows
		// through changeDatas.
		if (resultCode == 10) {
			pageIndex = 1;
			loadData();
		}
	}

	/**
	 * 加载列表
	 */
	private void loadData() {
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}
		HttpParam param = new HttpParam();
		param.setType("GET");
		// The query string is built by concatenation. page_size uses the inherited PAGE_SIZE,
		// which success compares against to decide on the footer.
		param.setUrl("http://www.studyhub.example/common/commonService.jws?"
				+ "listMyComment&userId=" + userId + "&entityId=" + courseId +"&page_no="
				+ pageIndex + "&page_size=" + PAGE_SIZE);
		ModelTask task = new ModelTask(param, this, CommentListModel.class,
				1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				List<CommentListModel> datas = (List<CommentListModel>) value;
				if (pageIndex == 1) {
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}
				// A page of at least PAGE_SIZE rows keeps the "more" footer; a shorter page hides
				// it.
				if (datas.size() >= PAGE_SIZE) {
					listView.showFooterMore();
				} else {
					listView.hiddenFooter();
				}
			}

			@Override
			public void update(int process) {

			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Rolling back the footer's increment lets the next tap retry the same page.
				if (pageIndex > 1) {
					pageIndex--;
					listView.showFooterMore();
				}
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	private class Adapter extends CommonListAdapter {
		private Context mContext = null;
		private LayoutInflater layoutInflater = null;
		private BitmapManage bitmapManage = null;
		/**
		 * A single holder field is reused across binds; it points at the holder of the row
		 * currently being bound.
		 */
		private ViewHolder holderView = null;

		public Adapter(Context context) {
			mContext = context;
			layoutInflater = LayoutInflater.from(mContext);
			bitmapManage = BitmapManage.getInstance(mContext);
		}

		@Override
		public View bindView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled view without a tag is inflated again, so every row below has a
			// ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				holderView = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.item_comment_more, parent, false);
				holderView.ibtnIcon = (CircleImageView) convertView
						.findViewById(R.id.iv_item_comment_more_icon);
				holderView.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_comment_more_name);
				holderView.btnReply = (Button) convertView
						.findViewById(R.id.btn_item_comment_more_reply);
				holderView.tvTime = (TextView) convertView
						.findViewById(R.id.tv_item_comment_time);
				holderView.tvDel = (TextView) convertView
						.findViewById(R.id.tv_item_comment_del);
				holderView.tvContent = (TextView) convertView
						.findViewById(R.id.tv_item_comment_content);
				convertView.setTag(holderView);
			} else {
				holderView = (ViewHolder) convertView.getTag();
			}

			final CommentListModel model = (CommentListModel) list
					.get(position);

			bitmapManage.get("http://www.studyhub.example"
					+ model.getUserPhoto(), holderView.ibtnIcon);
			// Level "1" rows are top-level comments and can be replied to. Other rows read as
			// "replier 回复 author: reply text" and have no reply button.
			if (model.getLevel().equals("1")) {
				holderView.tvName.setText(model.getUserName());
				holderView.btnReply.setVisibility(View.VISIBLE);
			} else {
				holderView.tvName.setText(new StringBuilder().append(
						model.getReplyUserFullName()).append(" 回复  ")
						.append(model.getUserName()).append(": ")
						.append(model.getReplyContent()).toString());
				holderView.btnReply.setVisibility(View.GONE);
			}
			// If the date cannot be parsed, createTime stays 0 and friendlyTime receives "0".
			long createTime = 0;
			try {
				createTime = StringUtil.DateToLong("yyyy-MM-dd HH:mm:ss",
						model.getCreatedDate());

			} catch (ParseException e) {
				LogUtil.e(TAG, e.getMessage());
			}
			String time = StringUtil.friendlyTime(createTime + "");
			holderView.tvTime.setText(time);
			holderView.tvContent.setText(FaceView
					.formatImage(model.getContent(),mContext));// 显示表情
			// Listeners are set on every bind, because recycled views still carry the listeners of
			// an earlier row.
			holderView.btnReply
					.setOnClickListener(new ReplyClickListener(mContext, model));
			holderView.tvDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is captured at bind time and later used to remove the row once the
					// server confirms the delete.
					delComment(position, model);
				}
			});
			return convertView;
		}

		/**
		 * Starts a second-level reply to the given comment, using that comment's id as parentId.
		 */
		class ReplyClickListener implements View.OnClickListener {
			private Context context = null;
			private CommentListModel model = null;

			public ReplyClickListener(Context context, CommentListModel model) {
				this.context = context;
				this.model = model;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						ReplyCommentActivity.class);
				// The context is cast to Activity to get a result back. It is the activity passed
				// to the Adapter constructor, so the reply screen's result code 10 reaches
				// onActivityResult.
				intent.putExtra("level", "2");
				intent.putExtra("entityId", courseId);
				intent.putExtra("parentId", model.getId());
				intent.putExtra("entityType", courseType + 1);
				((Activity) context).startActivityForResult(intent, 10);
			}
		}

		/**
		 * Holds a row's child views so that bindView avoids repeated findViewById calls on
		 * recycled rows.
		 */
		class ViewHolder {
			CircleImageView ibtnIcon;
			TextView tvName, tvTime, tvDel, tvContent;
			Button btnReply;
			LinearLayout commentLayout;
		}

		/**
		 * 删除评论
		 */
		private void delComment(final int position, CommentListModel model) {
			HttpParam param = new HttpParam();
			param.setType("GET");
			param.setUrl("http://www.studyhub.example/common/commonService.jws?"
					+ "deleteComment&&id=" + model.getId());
			// No model class is given here, and setNeedShowDialog asks the task to show a dialog
			// while the delete runs.
			ModelTask task = new ModelTask(param, mContext, null, 3);
			task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
				
				@Override
				public void update(int process) {
					
				}
				
				@Override
				public void success(Object value) {
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					// Removes the row at the position captured at bind time, then redraws the
					// list.
					adapter.list.remove(position);
					adapter.notifyDataSetChanged();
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
