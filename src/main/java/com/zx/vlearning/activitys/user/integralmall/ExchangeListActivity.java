/*
 * Lists point-exchange items in pages of 10 and lets the user redeem one. loadData fetches page
 * pageIndex and either replaces or appends the adapter contents: pull-to-refresh resets to page 1,
 * and a footer click moves to the next page. Each row's button compares the user's cached point
 * total with the item cost, asks for confirmation and then calls ExchangePoint. On success that
 * method reloads page 1 and subtracts the cost from the UserModel held by the application.
 */
package com.zx.vlearning.activitys.user.integralmall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.model.IntegralMeModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import java.util.List;

/**
 * 积分兑换列表Activity
 * 
 */
public class ExchangeListActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "ExchangeListActivity";
	private ImageButton btnBack = null;
	private TextView tvTitle = null;
	private BitmapManage bitmapManage = null; // 图片加载管理
	private RefreshListView rlvList = null;
	private ListAdapter mAdapter = null;
	private CustomApplication application = null;
	/**
	 * Comes from the application object; the cached point total is read from it and written back
	 * to it after an exchange.
	 */
	private UserModel userModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		bitmapManage = BitmapManage.getInstance(ExchangeListActivity.this);
		application = (CustomApplication) getApplication();
		userModel = application.getUserModel();
		// Starting at page 1 makes the first loadData show the header spinner and replace the list
		// contents.
		pageIndex = 1;
		initView();
		initEvent();
		loadData();
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("积分兑换");
		rlvList = (RefreshListView) findViewById(R.id.list_view);
		mAdapter = new ListAdapter(ExchangeListActivity.this);
		rlvList.setAdapter(mAdapter);
	}

	private void loadData() {
		// A first-page load shows the header loading indicator; later pages show the footer one.
		if (pageIndex == 1) {
			rlvList.showHeaderLoading();
		} else {
			rlvList.showFooterLoading();
		}
		HttpParam params = new HttpParam("GET");
		// The page size of 10 here must match the 10 used in success to detect the last page.
		params.setUrl("http://www.learnhub.example/" + "point/pointService.jws?"
				+ "exchangeItemList" + "&&" + "itemType=1" + "&page_no="
				+ this.pageIndex + "&page_size=" + 10);
		ModelTask task = new ModelTask(params, this, IntegralMeModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				// The header is reset on every success, including footer loads, so no spinner is
				// left running.
				rlvList.showHeaderDone();
				@SuppressWarnings("unchecked")
				List<IntegralMeModel> model = (List<IntegralMeModel>) value;

				// Page 1 replaces the list, as after a refresh or an exchange; later pages are
				// appended.
				if (pageIndex == 1) {
					mAdapter.changeDatas(model);
				} else {
					mAdapter.addDatas(model);
				}
				// A page with fewer than 10 items ends paging. A page of exactly 10 keeps the
				// "more" footer; if the next page then comes back empty, that load hides the
				// footer.
				if (model.size() < 10) {
					rlvList.hiddenFooter();
					rlvList.setOver(true);
				} else {
					rlvList.showFooterMore();
					rlvList.setOver(false);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				rlvList.showHeaderDone();
				// A failed footer load moves pageIndex back, so the next footer click retries the
				// same page. A failed page-1 load leaves the current rows in place.
				if (pageIndex > 1) {
					pageIndex--;
					rlvList.showFooterMore();
				}
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.execute();
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		rlvList.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadData();
			}
		});
		rlvList.setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageIndex++;
				loadData();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnLeft:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Redeems one unit of goodId. point is the item's cost, used only to update the local total.
	 */
	private void ExchangePoint(String goodId, final int point) {
		HttpParam params = new HttpParam("GET");
		params.setUrl("http://www.learnhub.example/"
				+ "point/pointService.jws?" + "pointExchange" + "&&"
				+ "itemId=" + goodId + "&quantity=1");

		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				Toast.makeText(getApplicationContext(), "积分兑换成功！",
						Toast.LENGTH_SHORT).show();
				// The list is reloaded from page 1 so it matches the server after the exchange.
				pageIndex = 1;
				loadData();// 重新获取数据
				// The total is stored as a string: it is parsed, reduced and stored back, for
				// example "500" minus 120 gives "380", and then the model is handed back to the
				// application.
				int apoint = Integer.valueOf(userModel.getTotalPoint()) - point;
				userModel.setTotalPoint(apoint + "");
				application.setUserModel(userModel);
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// The user sees a generic failure message; the server's message only goes to the
				// log.
				Toast.makeText(getApplicationContext(), "积分兑换失败！",
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.setDialogText("正在兑换……");
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * Each listener holds its own row's model, so a click acts on the item that was shown when the
	 * row was bound.
	 */
	class IListener implements android.view.View.OnClickListener {

		IntegralMeModel model;

		public IListener(IntegralMeModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			// Uses the cached total, and an equal amount passes (100 points against a cost of
			// 100). The exchange is requested only if the positive dialog button is pressed.
			if (Integer.valueOf(userModel.getTotalPoint()) >= Integer.valueOf(model.getPoint())) {
				new AlertDialog.Builder(ExchangeListActivity.this)
						.setTitle("温馨提示")
						.setMessage("确定要兑换积分?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ExchangePoint(model.getId(),
												Integer.valueOf(model.getPoint()));
									}
								}).setNegativeButton("取消", null).show();
			} else {
				Toast.makeText(getApplicationContext(), "您的积分不足，请充值",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class ListAdapter extends CommonListAdapter {

		private Context mContext = null;
		private LayoutInflater mInflater = null;

		private ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row that carries a holder is reused; otherwise the row layout is inflated
			// and its views are cached in a new holder.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_integralme_list, parent, false);
				holder.image = (ImageView) convertView
						.findViewById(R.id.img_imtegralMe_item);
				holder.text = (TextView) convertView
						.findViewById(R.id.txt_imtegralMe_item);
				holder.button = (Button) convertView
						.findViewById(R.id.btn_imtegralMe_item);
				convertView.setTag(holder);
			}

			IntegralMeModel model = (IntegralMeModel) list.get(position);
			holder.text.setText(model.getIntro());
			// picPath is appended directly to the host string.
			bitmapManage.get("http://www.learnhub.example" + model.getPicPath(),
					holder.image);
			// A new listener is set on every bind, so a recycled row's button always targets the
			// item currently shown in it.
			holder.button.setOnClickListener(new IListener(model));
			return convertView;
		}

	}

	/**
	 * Caches a row's views so bindView avoids repeated findViewById calls.
	 */
	private class ViewHolder {
		private ImageView image;
		private TextView text;
		private Button button;
	}
}
