/*
 * Shows a paged list of PraiseModel items fetched from a remote service, with the intent's type
 * choosing one of three list queries. Tapping a row fetches its nested entries (comments, or
 * praise and gift records) and shows them beneath it. The shared pageIndex drives paging:
 * pull-to-refresh and a reply result reset it to 1, footer clicks raise it, and a failed later
 * page lowers it again. CommentAdapter binds each row and its nested entries, and IListener
 * toggles expansion through the item's isOpened flag. loadInnerData fills praiseModels and then
 * rebinds. Replies start ReplyCommentActivity, and deletes ask for confirmation and then reload
 * that row's nested list.
 */
package com.zx.vlearning.activitys.community.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zx.vlearning.activitys.community.model.PraiseModel;
import com.zx.vlearning.activitys.community.square.ReplyCommentActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;

import java.text.ParseException;
import java.util.List;

public class MyCommentActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "MyCommentActivity";
	private ImageButton ibtnLeft = null;
	private TextView tvTitle = null;
	private RefreshListView listView = null;
	private CustomApplication application = null;

	private CommentAdapter adapter = null;
	private LayoutInflater layoutInflater;
	private BitmapManage bitmapManage;
	private String title = "";
	/**
	 * Read from the "type" extra with a default of 0. A value of 0 lists commented articles, 8
	 * lists comments by the user within studyCircle, and any other value lists articles filtered
	 * by recordType.
	 */
	private int type;
	/**
	 * Filled from the "enityType" extra. Besides filtering queries, its emptiness decides whether
	 * nested rows show an icon and which photo field they load.
	 */
	private String recordType = "";
	private String userId = "";
	private int pageIndex = 1;// 起始页
	private int pageSize = 10;// 每页的条数
	/**
	 * Holds only the page last received; the accumulated rows live in the adapter.
	 */
	private List<PraiseModel> datas = null;
	
	private String studyCircle;
	/**
	 * Read from the "real_entity" extra with a default of 1, and sent as entityType in every list
	 * query.
	 */
	private int enityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		application = (CustomApplication) getApplication();
		// Read once here and reused in every request and in the ownership check that decides
		// whether the delete link is shown.
		userId = application.getUserModel().getId();
		layoutInflater = LayoutInflater.from(this);
		bitmapManage = BitmapManage.getInstance(this);
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 0);
			title = intent.getStringExtra("title");
			recordType = intent.getStringExtra("enityType");
			enityType = intent.getIntExtra("real_entity", 1);
			studyCircle=intent.getStringExtra("studyCircle");
		}
		initViews();
		initEvents();
		// Runs after initViews and initEvents because the callbacks use listView and adapter.
		loadData();
	}

	private void initViews() {
		ibtnLeft = (ImageButton) this.findViewById(R.id.ibtnLeft);
		ibtnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		tvTitle.setText(title);
		listView = (RefreshListView) this.findViewById(R.id.list_view);
		adapter = new CommentAdapter();
		listView.setDividerHeight(0);
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setAdapter(adapter);
		listView.showHeaderLoading();
	}

	private void initEvents() {
		ibtnLeft.setOnClickListener(this);

		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restarting at page one makes the success handler replace the adapter contents
				// instead of appending.
				pageIndex = 1;
				loadData();
			}
		});
		listView.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is advanced before loading; fail() steps it back, so a retry requests
				// the same page.
				pageIndex++;
				loadData();
			}
		});
	}

	private void loadData() {
		// For example, after two footer clicks pageIndex is 3, so only the footer shows its
		// spinner.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}
		String url = null;
		HttpParam param = new HttpParam("GET");
		if (type==0) {
			url = "http://www.service-host.example/common/commonService.jws?"
					+ "listMyCommentArticle&&userId=" + userId+"&entityType="+enityType
					+ "&page_no=" + pageIndex + "&page_size=" + pageSize;
		} else if(type==8) {
			url="http://www.service-host.example/common/commonService.jws?"
					+"listCommentByUser&entityType="+enityType+"&studyCircle="+studyCircle
					+"&page_no=" + pageIndex + "&page_size=" + pageSize+ "&userId=" + userId;
		}else
		{
			url = "http://www.service-host.example/common/commonService.jws?"
					+ "listMyArticle&&userId=" + userId
					+ "&entityType="+enityType
					+ "&recordType=" + recordType
					+ "&page_no=" + pageIndex + "&page_size=" + pageSize;
		}
		param.setUrl(url);
		ModelTask task = new ModelTask(param, this, PraiseModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void success(Object resultObj) {
				listView.showHeaderDone();
				datas = (List) resultObj;
				// A short page marks the end. With pageSize 10, a 7-item reply hides the footer
				// and sets over. A full 10-item reply keeps the "more" footer, and if the next
				// page then returns 0 items, that page hides it.
				if (datas.size() < pageSize) {
					listView.hiddenFooter();
					listView.setOver(true);
				} else {
					listView.showFooterMore();
					listView.setOver(false);
				}
				// Page one replaces the adapter list and shows a toast when it is empty; later
				// pages append.
				if (pageIndex == 1) {
					if (datas.size() == 0) {
						Toast.makeText(getApplicationContext(), "暂无数据",
								Toast.LENGTH_SHORT).show();
					}
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Only later pages roll back. If page 3 fails, pageIndex returns to 2 and the
				// footer offers "more" again, so the next click requests page 3.
				if (pageIndex > 1) {
					pageIndex--;
					listView.showFooterMore();
				}
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void update(int process) {

			}

		});
		task.execute();
	}

	/**
	 * Fetches up to 100 nested records for one entity in a single page. Type 0 asks listMyComment;
	 * every other type asks listMyGift with recordType. On success the records are attached to
	 * item, and the adapter is refreshed so bindView builds them.
	 */
	private void loadInnerData(String entityId, final PraiseModel item) {
		String url = null;
		HttpParam param = new HttpParam("GET");
		if (type == 0) {
			url = "http://www.service-host.example/common/commonService.jws?" + "listMyComment&&userId=" + userId
					+ "&entityId=" + entityId + "&page_no=1&page_size=100";
		} else  {
			url = "http://www.service-host.example/common/commonService.jws?" + "listMyGift&&userId=" + userId
					+ "&recordType=" + recordType + "&entityId=" + entityId
					+ "&page_no=1&page_size=100";
		}
		param.setUrl(url);
		ModelTask task = new ModelTask(param, this, PraiseModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void success(Object resultObj) {
				List<PraiseModel> mds = (List) resultObj;
				// Marking the item opened makes bindView show its nested container on rebind.
				item.setIsOpened("1");
				item.setPraiseModels(mds);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void update(int process) {

			}

		});
		// Unlike the list loads, this request shows a dialog while it runs.
		task.setNeedShowDialog(true);
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. A result of 10 reloads from page one whatever the
		// requestCode, which collapses no data but replaces the list.
		if (resultCode == 10) {
			pageIndex = 1;
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener.
		if (v == ibtnLeft) {
			finish();
		}
	}

	/**
	 * Binds each PraiseModel row and builds its nested entries as inflated child views instead of
	 * a second adapter.
	 */
	private class CommentAdapter extends CommonListAdapter {
		/**
		 * One params object is shared by every nested row: full width, height wrapping its
		 * content.
		 */
		private LinearLayout.LayoutParams params = null;

		public CommentAdapter() {
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public View bindView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses the cached holder when a recycled view carries one; otherwise it inflates the
			// row and caches its views in a new holder.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_comment,
						parent, false);
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.iv_item_comment_icon);
				holder.imgVip = (ImageView) convertView
						.findViewById(R.id.iv_item_comment_vip);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_item_comment_name);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_item_comment_content);
				holder.llComment = (LinearLayout) convertView
						.findViewById(R.id.ll_item_comment);
				convertView.setTag(holder);
			}
			final PraiseModel model = (PraiseModel) list.get(position);
			// Type 8 rows use userPhoto and the item's own content. Other rows use userAvatar and
			// the content of the attached square model, with an empty text when that content is
			// empty.
			if (type==8) {
				bitmapManage.get("http://www.service-host.example" + model.getUserPhoto(), holder.imgIcon);
				holder.tvContent.setText(StringUtil
						.clearHtmlTag(FaceView
								.formatImage(model.getContent(),
										MyCommentActivity.this)
								.toString()));
			}else {
				bitmapManage.get("http://www.service-host.example"+model.getUserAvatar(), holder.imgIcon);
				if (!StringUtil.isEmpty(model.getSquareModel().getContent())) {
					holder.tvContent.setText(StringUtil
							.clearHtmlTag(FaceView
									.formatImage(model.getSquareModel().getContent(),
											MyCommentActivity.this)
									.toString()));
				} else {
					holder.tvContent.setText("");
				}
			}
			
			holder.tvName.setText(model.getUserName());
			if (model.getVip().equals("1")) {
				holder.imgVip.setVisibility(View.VISIBLE);
			} else {
				holder.imgVip.setVisibility(View.GONE);
			}
			// Recycled rows may still hold nested views from another item. Clearing them first
			// stops rows from piling up or showing under the wrong item.
			holder.llComment.removeAllViews();
			// The container is visible only while isOpened is non-empty, so an item with loaded
			// entries stays hidden once collapsed.
			holder.llComment.setVisibility(StringUtil.isEmpty(model.getIsOpened()) ? View.GONE : View.VISIBLE);
			if (model.getPraiseModels() != null
					&& model.getPraiseModels().size() > 0) {
				for (final PraiseModel md : model.getPraiseModels()) {
					LinearLayout ll = (LinearLayout) layoutInflater.inflate(
							R.layout.item_comment_more, null);
					CircleImageView imgIcon = (CircleImageView) ll
							.findViewById(R.id.iv_item_comment_more_icon);
					TextView tvName = (TextView) ll
							.findViewById(R.id.tv_item_comment_more_name);
					ImageView imgVip = (ImageView) ll
							.findViewById(R.id.iv_item_comment_more_vip);
					TextView tvName1 = (TextView) ll
							.findViewById(R.id.tv_item_comment_more_name1);
					ImageView imgVip1 = (ImageView) ll
							.findViewById(R.id.iv_item_comment_more_vip1);
					Button btnReply = (Button) ll
							.findViewById(R.id.btn_item_comment_more_reply);
					TextView tvTime = (TextView) ll
							.findViewById(R.id.tv_item_comment_time);
					TextView tvDel = (TextView) ll
							.findViewById(R.id.tv_item_comment_del);
					TextView tvContent1 = (TextView) ll
							.findViewById(R.id.tv_item_comment_content);
					if (md.getVip().equals("0")) {
						imgVip.setVisibility(View.GONE);
					} else {
						imgVip.setVisibility(View.VISIBLE);
					}
					// The icon is hidden when recordType is empty, but an image is still requested
					// for it: userPhoto in that case, userAvatar otherwise.
					if (StringUtil.isEmpty(recordType)) {
						imgIcon.setVisibility(View.GONE);
					} else {
						imgIcon.setVisibility(View.VISIBLE);
					}
					if (StringUtil.isEmpty(recordType)) {
						bitmapManage.get("http://www.service-host.example"
								+ md.getUserPhoto(), imgIcon);
					} else {
						bitmapManage.get("http://www.service-host.example"
								+ md.getUserAvatar(), imgIcon);
					}
					holder.llComment.addView(ll, params);
					// The parent's recordType chooses the layout. When it is non-empty, entries
					// render as praise or gift records with no reply or delete. When it is empty,
					// they render as a comment thread.
					if (!StringUtil.isEmpty(model.getRecordType())) {
						if (md.getRecordType().equals("Praise")) {
							tvName.setText(md.getUserName());
							tvContent1.setText("赞了你!");
							btnReply.setVisibility(View.GONE);
							tvDel.setVisibility(View.GONE);
						} else if (md.getRecordType().equals("Gift")) {
							tvName.setText(md.getUserName());
							// The gift content picks the wording. The basket, flower and diamond
							// values each show num with their own unit word, and any other content
							// is shown itself as a number of points.
							if (md.getContent().equals("basket")) {
								tvContent1.setText("送了" + md.getNum() + "个花篮");
							} else if (md.getContent().equals("flower")) {
								tvContent1.setText("送了" + md.getNum() + "朵鲜花");
							} else if (md.getContent().equals("diamond")) {
								tvContent1.setText("送了" + md.getNum() + "颗钻石");
							}else {
								tvContent1.setText("送了" + md.getContent() + "积分");
							}
							btnReply.setVisibility(View.GONE);
							tvDel.setVisibility(View.GONE);
						}
					} else {
						// Appends the content after face codes are turned into images. Append adds
						// to whatever text the inflated layout holds.
						tvContent1.append(FaceView
								.formatImage(
										md.getContent(),
										(MyCommentActivity) MyCommentActivity.this));
						// Level "1" is a top-level comment and gets a reply button. Other levels
						// show the "replied to" name with that user's VIP badge and no reply
						// button. In both cases the delete link appears only when the comment's
						// userId matches the current user.
						if (md.getLevel().equals("1")) {
							tvName.setText(md.getUserName());
							if (md.getVip().equals("0")) {
								imgVip.setVisibility(View.GONE);
							} else {
								imgVip.setVisibility(View.VISIBLE);
							}
							btnReply.setVisibility(View.VISIBLE);
							if (md.getUserId().equals(
									application.getUserModel().getId())) {
								tvDel.setVisibility(View.VISIBLE);
							} else {
								tvDel.setVisibility(View.GONE);
							}
						} else {
							tvName.setText(md.getUserName());
							if (md.getVip().equals("0")) {
								imgVip.setVisibility(View.GONE);
							} else {
								imgVip.setVisibility(View.VISIBLE);
							}
							tvName1.setText(" 回复了 " + md.getReplyUserFullName()
									+ " : ");
							if (md.getReplyUserVip().equals("0")) {
								imgVip1.setVisibility(View.GONE);
							} else {
								imgVip1.setVisibility(View.VISIBLE);
							}
							btnReply.setVisibility(View.GONE);
							if (md.getUserId().equals(
									application.getUserModel().getId())) {
								tvDel.setVisibility(View.VISIBLE);
							} else {
								tvDel.setVisibility(View.GONE);
							}
						}
					}
					// Stays 0 when the date cannot be parsed; the failure is only logged and the
					// zero is still passed to friendlyTime.
					long ti = 0l;
					try {
						ti = StringUtil.DateToLong("yyyy-MM-dd HH:mm:ss",
								md.getCreatedDate());
					} catch (ParseException e) {
						LogUtil.e(TAG, e.getMessage());
					}
					tvTime.setText(StringUtil.friendlyTime(String.valueOf(ti)));
					// The reply screen gets level "2", the parent row's entityId and this entry's
					// commentId as parentId. Request code 10 pairs with the result check in
					// onActivityResult.
					btnReply.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyCommentActivity.this,
									ReplyCommentActivity.class);
							intent.putExtra("level", "2");
							intent.putExtra("entityId", model.getEntityId());
							intent.putExtra("parentId", md.getCommentId());
							startActivityForResult(intent, 10);
						}
					});
					tvDel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									MyCommentActivity.this);
							builder.setTitle("提示")
									.setMessage("是否删除?")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Deletes by this entry's id; the task is built with
													// no result class.
													HttpParam param = new HttpParam();
													param.setType("GET");
													param.setUrl("http://www.service-host.example/common/commonService.jws?"+ "deleteComment&&id="+ md.getId());
													ModelTask task = new ModelTask(param,MyCommentActivity.this,null,3);
													task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
																@Override
																public void success(Object resultObj) {
																	Toast.makeText(
																			MyCommentActivity.this,
																			"删除成功",
																			Toast.LENGTH_SHORT)
																			.show();
																	// After a delete, only this row's nested list is
																	// refetched. Its success handler rebinds, so the
																	// deleted entry disappears while the row stays open.
																	loadInnerData(md.getEntityId(),model);
																}
																@Override
																public void fail(BaseTask.RemoteTaskException e) {
																	LogUtil.e(TAG,e.getErrorMessage());
																	Toast.makeText(MyCommentActivity.this,e.getErrorMessage(),Toast.LENGTH_SHORT).show();
																}
																@Override
																public void update(int process) {
																		
																}
															});
													task.setNeedShowDialog(true);
													task.execute();
												}
											}).setNegativeButton("取消", null)
									.show();
						}
					});
				}
			}
			// A new listener is attached on every bind, so it always holds the model and holder
			// now shown in this view.
			convertView.setOnClickListener(new IListener(model, holder));
			return convertView;
		}

		/**
		 * Toggles a row between collapsed and expanded by reading and writing the model's isOpened
		 * flag.
		 */
		class IListener implements View.OnClickListener {
			private PraiseModel md;
			private ViewHolder holder;
			/**
			 * A snapshot taken when the row is bound. Both a collapse and a successful load rebind
			 * the row, which creates a fresh listener. If the load fails the row is not rebound,
			 * so the next tap takes the expand branch again.
			 */
			String opened;

			public IListener(PraiseModel md, ViewHolder holder) {
				this.md = md;
				this.holder = holder;
				opened = md.getIsOpened();
			}

			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(opened)) {// 模拟层级树
					holder.llComment.setVisibility(View.GONE);
					md.setIsOpened("");
					adapter.notifyDataSetChanged();
				} else {
					// Shows the container and marks the item open right away; the nested rows
					// appear only when loadInnerData's success rebinds the row.
					loadInnerData(md.getEntityId(), md);
					holder.llComment.setVisibility(View.VISIBLE);
					md.setIsOpened("1");
				}

			}

		}

		/**
		 * Caches the row's own views so recycled rows skip repeated findViewById lookups; nested
		 * views are not cached.
		 */
		class ViewHolder {
			ImageView imgIcon;
			ImageView imgVip;
			TextView tvName;
			TextView tvContent;
			LinearLayout llComment;
		}
	}

}
