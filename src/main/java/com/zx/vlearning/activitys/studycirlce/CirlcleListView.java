/*
 * Fills one page's refreshable list with study circles from the server and lets the user join,
 * apply to or leave a circle. The constructor binds a fresh adapter to the page's list and fetches
 * page 1. Pull-to-refresh starts again from page 1 and the footer fetches the next page, both
 * through loadDatas, which shares pageIndex with the async callbacks. The list type (1 newest, 2
 * hot, 3 mine, following the caller's tab order) decides whether rows show join state or a leave
 * button. Join and leave requests go through quitCircle, which either updates the row in place or
 * reloads the list.
 */
package com.zx.vlearning.activitys.studycirlce;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;

import java.util.List;

/**
 * 学习圈 列表 热门,我的,更多
 * 
 * 
 */
public class CirlcleListView {
	private static final String TAG = "CirlcleLists";
	private String userId = "";// 当前用户帐号
	private String searchStr = "";// 搜索关键字
	private RefreshListView listView = null;// 主View
	private CircleListAdapter adapter = null;// 适配器
	private int pageIndex = 1;// 当前页,从1开始
	private int pageSize = 10;// 一页最多显示多少笔
	private View view;
	/**
	 * The list type, sent as the type parameter and used by the adapter: 3 shows leave buttons,
	 * while 1 and 2 show join state.
	 */
	private int position;
	private Context context;

	public CirlcleListView(Context context, View v, String userId,
			int position, String searchStr) {

		this.context = context;
		this.view = v;
		this.userId = userId;
		this.position = position;
		this.searchStr = searchStr;

		initViews();

		loadDatas();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Reset here because a new instance always starts from the first page.
		pageIndex = 1;
		listView = (RefreshListView) view.findViewById(R.id.listview);
		adapter = new CircleListAdapter(context, position);
		listView.setAdapter(adapter);

		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadDatas();
			}
		});

		listView.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Advanced before the request; fail rolls it back if the page does not arrive.
				pageIndex += 1;

				loadDatas();
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadDatas() {
		// 1 获取数据
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.studycircle.example/studyCircle/studyCircleService.jws?list");
		param.setParam("userId", userId);
		param.setParam("searchStr", searchStr);
		// Numbers are sent as strings; for example, page 2 of size 10 sends "2" and "10".
		param.setParam("page_no", pageIndex + "");
		param.setParam("page_size", pageSize + "");
		param.setParam("type", position + "");

		listView.showHeaderLoading();

		// 2 异步加载
		ModelTask task = new ModelTask(param, context, CircleListModel.class,
				1);

		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int arg0) {

			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object datas) {
				List<CircleListModel> lists = (List<CircleListModel>) datas;
				listView.showHeaderDone();
				// Page 1 (the first load or a refresh) replaces the rows, and later pages are
				// appended.
				if (pageIndex == 1) {
					adapter.changeDatas(lists);
				} else {
					adapter.addDatas(lists);
				}

				// 满一页则还有更多,否则已是最后一页
				if (lists.size() >= pageSize) {
					listView.showFooterMore();
				} else {
					listView.hiddenFooter();
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Undoes the increment from the footer click so the next click asks for the same
				// page again; for example, a failed page 3 leaves pageIndex at 2.
				if (pageIndex > 1) {
					pageIndex -= 1;
				}
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		});

		// 3 执行
		task.execute();
	}

	/** 列表适配器 **/
	private class CircleListAdapter extends CommonListAdapter {
		private Context context;
		private BitmapManage bitmapManage;
		private LayoutInflater inflater;
		/**
		 * The same list type as the outer position field.
		 */
		private int tab;

		public CircleListAdapter(Context context, int position) {
			this.context = context;
			this.tab = position;
			bitmapManage = BitmapManage.getInstance(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View bindView(int arg0, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			// A recycled row is reused only if it carries a holder; otherwise a new one is
			// inflated.
			if (view == null || view.getTag() == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.item_circle_add_more,
						arg2, false);
				viewHolder.imgHot = (ImageView) view
						.findViewById(R.id.iv_item_circle_more_hot);
				viewHolder.imgIcon = (ImageView) view
						.findViewById(R.id.iv_item_circle_more_icon);
				viewHolder.tvMemberCount = (TextView) view
						.findViewById(R.id.tv_item_circle_more_count);
				viewHolder.tvName = (TextView) view
						.findViewById(R.id.tv_item_circle_name);
				viewHolder.tvInfo = (TextView) view
						.findViewById(R.id.tv_item_circle_info);
				viewHolder.tvAdd = (TextView) view
						.findViewById(R.id.tv_item_item_circle_add);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			CircleListModel circle = (CircleListModel) list.get(arg0);
			boolean isRecom = StringUtil.toBoolean(circle.getRecommend());
			boolean isHot = StringUtil.toBoolean(circle.getHot());

			// 推荐优先于最热
			if (isRecom) {
				viewHolder.imgHot.setVisibility(View.VISIBLE);
				viewHolder.imgHot
						.setBackgroundResource(R.drawable.ans_ques_icon_recommend);// 推荐
			} else if (isHot) {
				viewHolder.imgHot.setVisibility(View.VISIBLE);
				viewHolder.imgHot
						.setBackgroundResource(R.drawable.ans_ques_icon_hot);// 最热
			} else {
				viewHolder.imgHot.setVisibility(View.GONE);// 没有
			}
			// 圈子图标
			if (!StringUtil.isEmpty(circle.getIcon())) {
				// 有图片显示,没有则显示缺省图片
				bitmapManage.get("http://www.studycircle.example" + circle.getIcon(),
						viewHolder.imgIcon);
			} else {
				viewHolder.imgIcon
						.setImageResource(R.drawable.zx_myrelease_pic_head_border);
			}
			viewHolder.tvName.setText(circle.getName());
			viewHolder.tvInfo
					.setText(StringUtil.clearHtmlTag(circle.getIntro()));
			// The member count is shown followed by the person suffix.
			viewHolder.tvMemberCount.setText(circle.getMemberCount() + "人");
			String joined = circle.getJoined();
			String hasApply = circle.getApplyed();
			String open = circle.getCircleType();
			/**
			 * 设置学习圈状态,最新和热门下显示加入状态,我的下显示退出
			 */
			if (tab == 1 || tab == 2) {
				viewHolder.tvAdd.setBackgroundResource(R.drawable.jiaguangzhu_bg);
				// The states are checked in the order applied, joined, open. A circle marked as
				// applied therefore shows 已申请 even if it is also marked joined, and any non-open
				// circle not yet joined shows 申请加入.
				if (hasApply.equals("true")) {
					viewHolder.tvAdd.setText("已申请");
				} else if (joined.equals("true")) {
					viewHolder.tvAdd.setText("已加入");
				} else if (open.equals("open")) {
					viewHolder.tvAdd.setText("加入");
				} else {
					viewHolder.tvAdd.setText("申请加入");
				}
			} else {
				viewHolder.tvAdd.setBackgroundResource(R.drawable.concelguangzhu_btn1);
				viewHolder.tvAdd.setText("退出该圈");
			}

			// A new listener is built at each bind and captures the model's current state, so
			// after a join the redrawn row's listener sees the updated flags.
			viewHolder.tvAdd.setOnClickListener(new ItemClickListener(circle,
					tab, joined, open, hasApply));
			return view;
		}

		/**
		 * 加入或退出学习圈
		 * 
		 * @param position
		 */
		private void quitCircle(final int position, int action,
				final CircleListModel model, final String open) {
			// 1 获取数据
			HttpParam param = new HttpParam("GET");
			// Action 0 comes from the leave path and 1 from the join path. The circle id and the
			// action go into the query string of a GET request.
			param.setUrl("http://www.studycircle.example/studyCircle/studyCircleService.jws?join&&id="
					+ model.getId() + "&action=" + action);
			// 2 异步加载
			ModelTask task = new ModelTask(param, context, null,
					3);

			task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

				@Override
				public void update(int arg0) {
				}

				@Override
				public void success(Object datas) {
					// position is the list type. A value of 3 means a leave, so success reloads
					// the list from the current pageIndex. Otherwise the model is marked joined
					// (open circles) or applied, and the rows are redrawn.
					if (position == 3) {
						Toast.makeText(context, "已退出童学圈",
								Toast.LENGTH_SHORT).show();
						loadDatas();
					}else {
						if (open.equals("open")) {
							Toast.makeText(context, "加入成功!",
									Toast.LENGTH_SHORT).show();
							// After marking and redrawing, the row shows 已加入 and further taps on
							// it are ignored.
							model.setJoined("true");
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, "申请成功!",
									Toast.LENGTH_SHORT).show();
							model.setApplyed("true");
							adapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void fail(BaseTask.RemoteTaskException e) {
					LogUtil.e(TAG, e.getErrorMessage());
					Toast.makeText(context, e.getErrorMessage(),
							Toast.LENGTH_SHORT).show();
				}
			});

			/**
			 * 3 显示加载对话框
			 **/
			task.setNeedShowDialog(true);

			// 4 执行
			task.execute();
		}

		/** 子控件封装 **/
		class ViewHolder {
			ImageView imgHot, imgIcon;
			TextView tvMemberCount, tvName, tvInfo, tvAdd;
		}

		class ItemClickListener implements View.OnClickListener {
			private CircleListModel model;
			private String joined;
			private int positon;
			private String open;
			private String hasApply;

			public ItemClickListener(CircleListModel model, int positon,
					String joined, String open, String hasApply) {
				super();
				this.model = model;
				this.positon = positon;
				this.joined = joined;
				this.open = open;
				this.hasApply = hasApply;
			}

			@Override
			public void onClick(View v) {
				// positon is the list type. On the "mine" list, a confirmation dialog must be
				// accepted before leaving.
				if (positon == 3) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setTitle("提示").setMessage("是否退出该童学圈吗?")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// position here is the outer CirlcleListView field, which
									// equals the list type, 3, in this branch.
									quitCircle(position, 0, model, open);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				} else {
					// Taps on circles already joined or applied for do nothing.
					if (!joined.equals("true") && !hasApply.equals("true")) {
						quitCircle(position, 1, model, open);
					}
				}
			}
		}
	}
}
