/*
 * Shows a paged, pull-to-refresh list of the current user's followers. From each row the user can
 * follow or unfollow that person, open their profile, or add them to a blacklist. onCreate builds
 * the views and listeners, then loadData fetches a page through a ModelTask whose callback either
 * replaces or appends the adapter's rows. pageIndex is shared state: header refresh resets it to
 * 1, a footer click increments it, and a failed later page rolls it back. Per-row follow actions
 * run through IListener, which updates that row's model and redraws the adapter on success.
 */
package com.zx.vlearning.activitys.user.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.user.model.ListFollowModel;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

public class MyFansActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MyFansActivity";
	private CustomApplication application = null;
	private BitmapManage bitmapManage = null;

	private ImageButton btnBack = null;
	private Button btnInvite = null;
	private TextView tvTitle = null;
	private RefreshListView listView = null;
	private Adapter adapter = null;
	// 初始分页参数
	private int pageIndex = 1;
	/**
	 * Also serves as the end-of-data test in loadData: a page with fewer rows than this marks the
	 * list as over.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_list);
		this.application = (CustomApplication) this.getApplication();
		this.bitmapManage = BitmapManage.getInstance(this);
		initView();
		initEvent();
		// The order matters because loadData touches listView and adapter, which initView creates
		// and initEvent wires.
		loadData();
	}

	private void initView() {
		btnBack = (ImageButton) this.findViewById(R.id.ibtnLeft);
		btnInvite = (Button) this.findViewById(R.id.btnRight);
		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		btnInvite.setVisibility(View.VISIBLE);
		btnInvite.setText("邀请好友");
		tvTitle.setText("我的粉丝");
		// 初始化列表
		listView = (RefreshListView) this.findViewById(R.id.list_view);
		adapter = new Adapter(this);
		listView.setAdapter(adapter);

	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
		// 下拉刷新监听
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the success callback replace the rows instead of appending
				// to them.
				pageIndex = 1;
				loadData();
			}
		});
		// 分页加载监听
		listView.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Incremented before the request so that it asks for the next page; the fail
				// callback undoes this.
				pageIndex++;
				loadData();
			}
		});
	}

	/**
	 * 加载粉丝
	 */
	private void loadData() {
		// The spinner matches what triggered the load: the header spinner for the first page, the
		// footer spinner for later pages.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}
		HttpParam httpParam = new HttpParam("GET");
		// The user id is read from the application's user model, so a user model must already be
		// set when this runs.
		httpParam.setUrl("http://www.studyapp.example/sns/snsService.jws?" + "listFollow&&userId="
				+ application.getUserModel().getId() + "&type=2" + "&page_size=" + pageSize + "&page_no=" + pageIndex);
		ModelTask task = new ModelTask(httpParam, this, ListFollowModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				// 终止刷新/加载
				listView.showHeaderDone();
				@SuppressWarnings("unchecked")
				List<ListFollowModel> list = (List<ListFollowModel>) value;
				if (pageIndex == 1) {
					adapter.changeDatas(list);
				} else {
					adapter.addDatas(list);
				}
				// For example, with pageSize 10 a page of 7 rows hides the footer and marks the
				// list as over, while a full page of 10 keeps the footer so another page can be
				// requested.
				if (list.size() < pageSize) {
					listView.hiddenFooter();
					listView.setOver(true);
				} else {
					listView.showFooterMore();
					listView.setOver(false);
				}

			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(MyFansActivity.this.getApplicationContext(), exception.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				// 终止刷新/加载
				listView.showHeaderDone();
				// Rolling back means the next footer click retries the same page: a failed page 3
				// returns pageIndex to 2, so the click asks for 3 again. A failed first page
				// leaves the existing rows as they were.
				if (pageIndex > 1) {
					pageIndex--;
					listView.showFooterMore();
				}
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			this.finish();
		} else if (v == btnInvite) {
			Intent mIntent = new Intent(this, InviteFriendsActivity.class);
			this.startActivity(mIntent);
		}
	}

	/**
	 * Sends the blacklist request for the given user id within the application's current study
	 * circle. When the request finishes, page 1 is reloaded on both success and failure, so the
	 * list follows the server's state either way.
	 */
	private void InsertBlackList(String Id) {
		HttpParam httpParam = new HttpParam("GET");
		httpParam.setUrl("http://www.studyapp.example/sns/snsService.jws?" + "black&&userId=" + Id + "&studyCircle="
				+ application.getCircleListModel().getId() + "&" + "action=1");
		ModelTask task = new ModelTask(httpParam, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			public void update(int process) {
			}

			public void success(Object paramObject) {
				Toast.makeText(MyFansActivity.this.getApplicationContext(), "成功将其拉入黑名单！", Toast.LENGTH_SHORT).show();
				pageIndex = 1;
				loadData();
			}

			public void fail(BaseTask.RemoteTaskException exception) {
				Toast.makeText(MyFansActivity.this.getApplicationContext(), exception.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception.getErrorMessage());
				pageIndex = 1;
				loadData();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/* 跳转方法 */
	private void intent(Class<?> clazz, Bundle mBundle) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(mBundle);
		this.startActivity(intent);
	}

	/**
	 * 列表适配器
	 */
	private class Adapter extends CommonListAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext;

		private Adapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View bindView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view without a tag is inflated again, so every view that reaches the else
			// branch already holds a ViewHolder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_my_fans, parent, false);
				holder.imgUser = (CircularImage) convertView.findViewById(R.id.iv_item_my_fans_icon);
				holder.imgIsVip = (ImageView) convertView.findViewById(R.id.iv_item_my_fans_isvip);
				holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_item_my_fans_username);
				holder.tvUserTitle = (TextView) convertView.findViewById(R.id.tv_item_my_fans_user_title);
				holder.llAddConcern = (LinearLayout) convertView.findViewById(R.id.ll_item_my_fans_add_concern);
				holder.llConcerned = (LinearLayout) convertView.findViewById(R.id.ll_item_my_fans_concern);
				holder.tvIntroduction = (TextView) convertView.findViewById(R.id.tv_item_my_fans_intro);
				holder.llCancelConcern = (LinearLayout) convertView.findViewById(R.id.ll_item_my_fans_concern_cancel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ListFollowModel model = (ListFollowModel) list.get(position);
			bitmapManage.get("http://www.studyapp.example" + model.getUserPhoto(), holder.imgUser);
			holder.tvUserName.setText(model.getUserName());
			holder.tvUserTitle.setText(model.getUserBusinessType());
			holder.tvIntroduction.setText(model.getIntro());
			// Any vip value other than "0" shows the badge; the else branch hides it again so a
			// recycled view does not keep a previous row's badge.
			if (!model.getVip().equals("0")) {// 该人员为认证用户
				holder.imgIsVip.setVisibility(View.VISIBLE);
			} else {
				holder.imgIsVip.setVisibility(View.GONE);
			}
			// Exactly one of the two follow panels is visible, chosen from followed as parsed by
			// StringUtil.toBoolean; IListener flips that string so the next redraw swaps the
			// panels.
			if (StringUtil.toBoolean(model.getFollowed())) {// 该人员已被关注
				holder.llConcerned.setVisibility(View.VISIBLE);
				holder.llAddConcern.setVisibility(View.GONE);
			} else {// 该人员未被关注
				holder.llAddConcern.setVisibility(View.VISIBLE);
				holder.llConcerned.setVisibility(View.GONE);
			}
			holder.imgUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The row is looked up again by position at click time rather than using the
					// model captured above.
					ListFollowModel modelNow = (ListFollowModel) list.get(position);
					Bundle mBundle = new Bundle();
					mBundle.putString("userId", modelNow.getUserId());
					intent(OthersIndexActivity.class, mBundle);
				}
			});

			// This listener is set on the whole list view, not on the row, so each bindView call
			// replaces it. The position it receives counts the list header as well.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MyFansActivity.this);
					builder.setTitle("温馨提示");
					builder.setMessage("是否确定将其拉入黑名单？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 列表头占一个位置，数据下标需减一
							ListFollowModel model = (ListFollowModel) list.get(position - 1);
							String Id = model.getUserId();
							InsertBlackList(Id);
							// The row is dropped locally at once; InsertBlackList then reloads
							// page 1 when its request finishes.
							list.remove(position - 1);// 更新列表的方法
							Adapter.this.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					return true;
				}
			});
			// Fresh listeners carry this row's model, so a recycled view acts on the person
			// currently shown rather than on an earlier row.
			holder.llCancelConcern.setOnClickListener(new IListener(mContext, model, position, 0));
			holder.llAddConcern.setOnClickListener(new IListener(mContext, model, position, 1));
			return convertView;
		}
	}

	class ViewHolder {
		CircularImage imgUser;
		ImageView imgIsVip;
		TextView tvUserName;
		TextView tvUserTitle;
		LinearLayout llAddConcern;
		LinearLayout llConcerned;
		TextView tvIntroduction;
		LinearLayout llCancelConcern;
	}

	/**
	 * Click handler bound to one row's model and one follow action; it sends the request and, on
	 * success, updates that same model instance held by the adapter's list.
	 */
	class IListener implements View.OnClickListener {
		Context context;
		ListFollowModel model;
		int position;
		int action;

		public IListener(Context context, ListFollowModel model, int position, int action) {
			this.context = context;
			this.model = model;
			this.position = position;
			this.action = action;
		}

		@Override
		public void onClick(View view) {
			concern(model.getUserId(), action);
		}

		/**
		 * 关注/取消关注某人
		 * 
		 * @param userId
		 *            被关注/被取消的人
		 * @param action
		 *            0表示取消关注、1表示关注
		 */
		private void concern(String userId, final int action) {
			HttpParam httpParam = new HttpParam("GET");
			httpParam.setUrl("http://www.studyapp.example/sns/snsService.jws?" + "follow&&userId=" + userId
					+ "&action=" + action);
			ModelTask task = new ModelTask(httpParam, context, null, 3);
			task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
				public void update(int process) {
				}

				public void success(Object obj) {
					if (action == 0) {
						Toast.makeText(context, "已成功取消关注！", Toast.LENGTH_SHORT).show();
						// Changing followed on the shared model and calling notifyDataSetChanged
						// lets bindView show the other panel without fetching the list again.
						model.setFollowed("false");
					} else {
						Toast.makeText(context, "已成功关注！", Toast.LENGTH_SHORT).show();
						model.setFollowed("true");
					}
					adapter.notifyDataSetChanged();
				}

				public void fail(BaseTask.RemoteTaskException e) {
					// On failure the model is left unchanged, so the row keeps showing its current
					// panel.
					LogUtil.e(TAG, e.getErrorMessage());
					Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			task.setNeedShowDialog(true);
			task.execute();
		}
	}
}
