/*
 * Shows the current user's blocked users in a pull-to-refresh list, pageSize per page. Each row
 * shows the user's avatar and name and has a button that sends an unblock request for that user;
 * on success the row is removed locally. Paging follows one cycle: refresh resets pageIndex to 1,
 * a footer click increments it, and a success either replaces (page 1) or appends to the single
 * adapter. A page shorter than pageSize ends the list.
 */
package com.zx.vlearning.activitys.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.zx.vlearning.activitys.user.model.ListFollowModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

public class BlackListActivity extends BaseActivity  {

	private final static String TAG = "BlackListActivity";
	private CustomApplication application = null;
	private ImageButton ibtnBack = null;
	private TextView tvTitle = null;

	private RefreshListView listView = null;
	private BlackListAdapter mAdapter = null;
	private BitmapManage bitmapManage = null;

	private int pageIndex = 1;
	private int pageSize = 10;
	private String userId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		application = (CustomApplication) getApplication();
		bitmapManage = BitmapManage.getInstance(this);
		// The user id is read once at creation, and every page request uses it.
		userId = application.getUserModel().getId();
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("黑名单");
		listView = (RefreshListView) findViewById(R.id.list_view);
	}

	private void initData() {
		// The adapter is created once, before the first load, so every later page replaces or
		// appends data in this same instance.
		mAdapter = new BlackListAdapter(this);
		listView.setAdapter(mAdapter);
		loadData();
	}

	private void loadData() {
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}
		HttpParam params = new HttpParam("GET");
		// type=3 lists the blocked users
		params.setUrl("http://www.learnhub.example/sns/snsService.jws?listFollow&&userId=" + userId + "&type=3&page_no=" + pageIndex + "&page_size=" + pageSize);
		ModelTask task = new ModelTask(params, this, ListFollowModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				List<ListFollowModel> list = (List<ListFollowModel>) value;
				if(pageIndex == 1){
					mAdapter.changeDatas(list);
				}else{
					mAdapter.addDatas(list);
				}
				// With pageSize 10, a page of 4 hides the footer and marks the list over, while a
				// full page of 10 keeps the "more" footer.
				if (list.size() < pageSize) {
					listView.hiddenFooter();
					listView.setOver(true);
				} else {
					listView.showFooterMore();
					listView.setOver(false);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Rolls back the footer click's increment so the same page is requested again;
				// page 1 stays at 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.execute();
	}

	private void initEvent() {
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
				pageIndex ++;
				loadData();
			}
		});
	}

	private class BlackListAdapter extends CommonListAdapter {
		private LayoutInflater mInflater = null;
		private Context mContext;

		private BlackListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_blacklist, null);
				holder.user_logo = (CircleImageView) convertView.findViewById(R.id.img_blacklist);
				holder.user_name = (TextView) convertView.findViewById(R.id.name_blacklist);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel_blacklist);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			ListFollowModel model = (ListFollowModel) list.get(position);
			// An empty photo path falls back to the default avatar drawable instead of requesting
			// an image URL.
			if (!StringUtil.isEmpty(model.getUserPhoto())) {
				bitmapManage.get("http://www.learnhub.example" + model.getUserPhoto(), holder.user_logo);
			} else {
				holder.user_logo.setImageResource(R.drawable.user_default_avatar);
			}
			holder.user_name.setText(model.getUserName());
			// The listener captures the row's model and position at bind time, and a rebind
			// replaces it.
			holder.btn_cancel.setOnClickListener(new ItemClickListener(model,position));
			return convertView;
		}

		class ViewHolder {
			CircleImageView user_logo;
			TextView user_name;
			Button btn_cancel;
		}
		class ItemClickListener implements View.OnClickListener{
			ListFollowModel model;
			int position;
			public ItemClickListener(ListFollowModel model,int position){
				this.model = model;
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				HttpParam params = new HttpParam("GET");
				// Sends the row's user id with action=0 to the black endpoint. The request runs
				// with the adapter's context, and 3 is the type argument.
				params.setUrl("http://www.learnhub.example/sns/snsService.jws?black&&userId=" + model.getUserId() + "&action=0");
				ModelTask task = new ModelTask(params, mContext, null, 3);
				task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
					@Override
					public void update(int process) {
					}

					@Override
					public void success(Object value) {
						Toast.makeText(getApplicationContext(),"成功将其移除黑名单！",Toast.LENGTH_SHORT).show();
						// Removes the row at the captured position and redraws; the rebind gives
						// the remaining rows listeners with their new positions.
						list.remove(position);
						notifyDataSetChanged();
					}

					@Override
					public void fail(BaseTask.RemoteTaskException e) {
						Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
						LogUtil.e(TAG, e.getErrorMessage());
					}
				});
				// Shows the task's dialog while the unblock request runs.
				task.setNeedShowDialog(true);
				task.execute();
			}
		}
	}
}
