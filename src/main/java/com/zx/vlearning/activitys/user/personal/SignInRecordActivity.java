/*
 * Shows a paged list of sign-in records for the entity id passed in the "entityId" extra. loadData
 * requests the page held in pageIndex. Pulling down resets pageIndex to 1, and clicking the footer
 * increments it. The success callback replaces the adapter's data for page 1 and appends it for
 * later pages. ListAdapter binds each SignInRecordModel to a row through a ViewHolder.
 */
package com.zx.vlearning.activitys.user.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.zx.vlearning.activitys.user.model.SignInRecordModel;

import java.util.List;

public class SignInRecordActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "SignInRecordActivity";
	private ImageButton btnBack = null;
	private TextView tvTitle = null;
	private RefreshListView rlvSignIn = null;
	private ListAdapter mAdapter = null;
	private Bundle mBundle = null;
	/**
	 * 1-based page number sent as page_no. The callbacks read it again, so it must still match the
	 * request that produced them.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		mBundle = getIntent().getExtras();
		initView();
		initEvent();
		loadData();
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("签到记录");
		rlvSignIn = (RefreshListView) findViewById(R.id.list_view);
		mAdapter = new ListAdapter(this);
		rlvSignIn.setAdapter(mAdapter);
		rlvSignIn.setHeaderRefreshListener(new RefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadData();
			}
		});
		rlvSignIn.setFooterClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				pageIndex++;
				loadData();
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData()
	{
		// Page 1 shows the header spinner and later pages show the footer spinner.
		if (pageIndex == 1) {
			rlvSignIn.showHeaderLoading();
		} else {
			rlvSignIn.showFooterLoading();
		}
		HttpParam params = new HttpParam();
		params.setType("GET");
		// page_size=10 must agree with the threshold of 10 checked in the success callback.
		params.setUrl("http://www.app.example/common/commonService.jws?listSign&&entityId=" + mBundle.getString("entityId") + "&page_no=" + pageIndex + "&page_size=10");
		ModelTask task = new ModelTask(params, this, SignInRecordModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener()
		{
			@Override
			public void update(int percent) {}

			@Override
			public void success(Object result) {
				// Called for every page, including footer loads.
				rlvSignIn.showHeaderDone();
				List<SignInRecordModel> list = (List<SignInRecordModel>) result;
				if (pageIndex == 1) {
					mAdapter.changeDatas(list);
				} else {
					mAdapter.addDatas(list);
				}
				// Fewer than 10 rows ends paging; for example, a page of 4 hides the footer. A
				// full page of 10 keeps the footer even if nothing follows. In that case the next
				// click returns fewer than 10 rows, which then hides the footer.
				if (list.size() < 10) {
					rlvSignIn.hiddenFooter();
					rlvSignIn.setOver(true);
				} else {
					rlvSignIn.showFooterMore();
					rlvSignIn.setOver(false);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				rlvSignIn.showHeaderDone();
				// Undoes the footer increment so the next click asks for the same page again. Page
				// 1 never drops below 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent()
	{
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}

	private class ListAdapter extends CommonListAdapter
	{
		private Context mContext;
		private LayoutInflater mInflater = null;

		private ListAdapter(Context context)
		{
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is inflated again instead of being cast.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_signin_record_list, null);
				holder.user_name = (TextView) convertView.findViewById(R.id.tv_signin_name);
				holder.beginTime = (TextView) convertView.findViewById(R.id.tv_signin_begintime);
				holder.endTime = (TextView) convertView.findViewById(R.id.tv_signin_endtime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row is cast to SignInRecordModel, so the adapter must only hold those models.
			SignInRecordModel model = (SignInRecordModel) list.get(position);
			holder.user_name.setText(model.getUserFullName());
			holder.beginTime.setText(model.getStartDate());
			holder.endTime.setText(model.getEndDate());
			return convertView;
		}
	}

	/**
	 * Keeps the three row text views so a reused row skips findViewById.
	 */
	private class ViewHolder
	{
		private TextView user_name;
		private TextView beginTime;
		private TextView endTime;
	}
}
