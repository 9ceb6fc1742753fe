/*
 * Shows the user's current points and two short item lists, one of exchange items and one of
 * lottery items, each fetched from the point service when the screen opens. Tapping an item's
 * button compares the shared user model's total with the item's cost, asks for confirmation, then
 * sends an exchange or lottery request. On success the matching list is reloaded and the cost is
 * subtracted from totlePoint. updatePoint then writes that total back to the label, the user model
 * and the application, so the next affordability check sees the lowered total. The header rows
 * open the record, full exchange and full lottery screens.
 */
package com.zx.vlearning.activitys.user.integralmall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IntegralMeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "IntegralMeActivity";
	/**
	 * Holds the user model shared across screens; reading and writing it here keeps the total seen
	 * by other screens in step with this one.
	 */
	private CustomApplication application;
	private UserModel userModel = null;
	/** 返回 */
	private ImageButton ibtnBack = null;
	/** 标题 */
	private TextView tvTitle = null;

	private RelativeLayout rGoalRecord = null;

	private RelativeLayout rGoalExchange = null;

	private RelativeLayout rGoalDraw = null;

	private TextView txt_goals = null;

	private RefreshListView rlvGoalExchange = null;
	private RefreshListView rlvGoalDraw = null;

	private IntegralExchangeAdapter eAdapter = null;
	private IntegralDrawAdapter dAdapter = null;
	private BitmapManage bitmapManage = null;
	/**
	 * Local copy of the user's points, seeded in onCreate and lowered by each successful exchange
	 * or lottery; the label and the user model are refreshed from it.
	 */
	private int totlePoint = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_me);
		application = (CustomApplication) getApplication();
		userModel = application.getUserModel();
		// Integer.valueOf throws NumberFormatException unless the stored total is a decimal
		// integer string, so the user model must already hold a numeric total before this screen
		// starts.
		totlePoint = Integer.valueOf(userModel.getTotalPoint());
		bitmapManage = BitmapManage.getInstance(this);
		initView();

		initData();

		initEvent();

	}

	private void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("积分商城");
		rGoalRecord = (RelativeLayout) findViewById(R.id.yourgoals_now);
		rGoalExchange = (RelativeLayout) findViewById(R.id.layout_goals_exchange);
		rGoalDraw = (RelativeLayout) findViewById(R.id.layout_goals_luckyDraw);
		txt_goals = (TextView) findViewById(R.id.txt_IntegeralMe_goals);
		rlvGoalExchange = (RefreshListView) findViewById(R.id.rlv_goals_exchange);
		rlvGoalDraw = (RefreshListView) findViewById(R.id.rlv_goals_luckyDraw);
	}

	/**
	 * Adapters are attached before either load starts, because the success callbacks fill them
	 * through changeDatas and setListViewHeight reads the adapter back from the list.
	 */
	private void initData() {
		txt_goals.setText("现有积分：" + totlePoint);
		eAdapter = new IntegralExchangeAdapter(this);
		rlvGoalExchange.setAdapter(eAdapter);
		dAdapter = new IntegralDrawAdapter(this);
		rlvGoalDraw.setAdapter(dAdapter);
		loadExchangeData();
		loadLotteryData();
	}

	/**
	 * 积分兑换的初始数据
	 */
	private void loadExchangeData() {
		HttpParam params = new HttpParam("GET");
		// itemType=1 selects exchange items; page_size=2 fetches only the first two, and the
		// header row links to the full list.
		params.setUrl("http://www.pointmall.example/point/pointService.jws?exchangeItemList&&itemType=1&page_no=1&page_size=2");

		ModelTask task = new ModelTask(params, this, IntegralMeModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				// The task was built with IntegralMeModel.class, so a successful result arrives as
				// a list of that model.
				List<IntegralMeModel> model = (List<IntegralMeModel>) value;
				eAdapter.changeDatas(model);
				// The list's height is recomputed after the data changes so that every row shows
				// without scrolling inside the list.
				setListViewHeight(rlvGoalExchange);
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.execute();
	}

	/**
	 * Keeps the three copies of the total in agreement; the adapters' button checks read userModel
	 * rather than totlePoint, so skipping this would let a second purchase be checked against the
	 * old total.
	 */
	private void updatePoint() {
		txt_goals.setText("现有积分：" + totlePoint);
		userModel.setTotalPoint(totlePoint + "");
		application.setUserModel(userModel);
	}

	/**
	 * 抽奖的初始数据
	 */
	private void loadLotteryData() {
		HttpParam params = new HttpParam("GET");
		// Same query as the exchange load but with itemType=2 for lottery items; unlike that load,
		// this one shows a progress dialog.
		params.setUrl("http://www.pointmall.example/point/pointService.jws?exchangeItemList&&itemType=2&page_no=1&page_size=2");

		ModelTask task = new ModelTask(params, this, IntegralMeModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value) {
				List<IntegralMeModel> model = (List<IntegralMeModel>) value;
				dAdapter.changeDatas(model);
				setListViewHeight(rlvGoalDraw);
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	private void initEvent() {
		ibtnBack.setOnClickListener(this);
		rGoalRecord.setOnClickListener(this);
		rGoalExchange.setOnClickListener(this);
		rGoalDraw.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yourgoals_now:
			intent(IntegralGoalRecordActivity.class);
			break;
		case R.id.layout_goals_exchange:
			intent(ExchangeListActivity.class);
			break;
		case R.id.layout_goals_luckyDraw:
			intent(LuckyListActivity.class);
			break;
		case R.id.ibtnLeft:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sizes a list to fit all its rows by measuring each row with unspecified width and height (0
	 * is an UNSPECIFIED measure spec) and adding one divider between each pair of rows. For
	 * example, two rows 80 px tall with a 1 px divider give 80 + 80 + 1 = 161 px. An empty adapter
	 * gives 0, because Math.max stops the divider count from going negative.
	 */
	private void setListViewHeight(ListView list) {
		ListAdapter listAdapter = list.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, list);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
        // Uses the list's existing layout params, which come from the inflated layout, and changes
        // only the height.
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight + list.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0);
        list.setLayoutParams(params);
	}

	/**
	 * 页面跳转
	 * 
	 * @param cls
	 */
	private void intent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * 积分兑换网络请求
	 */
	private void ExchangePoint(String goodId, final int point) {
		HttpParam params = new HttpParam("GET");
		params.setUrl("http://www.pointmall.example/point/pointService.jws?pointExchange&&itemId=" + goodId + "&quantity=1");

		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				Toast.makeText(getApplicationContext(), "积分兑换成功！", Toast.LENGTH_SHORT).show();
				// The list is reloaded and the total lowered only here, so a failed request leaves
				// both unchanged.
				loadExchangeData();
				totlePoint = totlePoint - point;
				updatePoint();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), "积分兑换失败！", Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.setDialogText("正在兑换……");
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 抽奖网络请求
	 */
	private void GotoLottery(String id, final int point) {
		HttpParam params = new HttpParam("GET");
		params.setUrl("http://www.pointmall.example/point/pointService.jws?pointLottery&&itemId=" + id);

		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				try {
					// The lottery response is read as a JSON object whose "obj" string is "true"
					// for a win; any other value shows the no-win message.
					JSONTokener jsonParser = new JSONTokener((String) value);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					if (person.getString("obj").equals("true")) {
						Toast.makeText(getApplicationContext(), "恭喜你中奖啦啦啦！！！", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "抱歉，您未抽中大奖~", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
				// Sits outside the try block, so the list reload and the point deduction happen
				// even when the response could not be parsed.
				loadLotteryData();
				totlePoint = totlePoint - point;
				updatePoint();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
		});
		task.setDialogText("正在进行抽奖……");
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 积分兑换
	 */
	private class IntegralExchangeAdapter extends CommonListAdapter {
		private Context mContext;
		private LayoutInflater mInflater = null;

		private IntegralExchangeAdapter(Context context) {
			super();
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view without a holder tag is inflated afresh, so the cast in the else
			// branch only sees views built here.
			if ((convertView == null) || (convertView.getTag() == null)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_integralme_list, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.img_imtegralMe_item);
				holder.text = (TextView) convertView.findViewById(R.id.txt_imtegralMe_item);
				holder.button = (Button) convertView.findViewById(R.id.btn_imtegralMe_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads the base adapter's list, which changeDatas fills from the load callbacks.
			final IntegralMeModel model = (IntegralMeModel) list.get(position);
			holder.text.setText(model.getIntro().toString());
			bitmapManage.get("http://www.pointmall.example" + model.getPicPath(), holder.image);
			// The listener is replaced on every bind so that a recycled row acts on the item it
			// now shows, not the one it showed before.
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the shared user model's total, not totlePoint, with the item's
					// cost; an equal total counts as enough.
					if (Integer.valueOf(userModel.getTotalPoint()) >= Integer.valueOf(model.getPoint())) {
						new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("确定要兑换积分吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ExchangePoint(model.getId(), Integer.valueOf(model.getPoint()));
							}
						}).setNegativeButton("取消", null).show();
					} else {
						Toast.makeText(mContext, "您没有足够积分进行兑换", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 积分抽奖
	 */
	private class IntegralDrawAdapter extends CommonListAdapter {
		private Context mContext;
		private LayoutInflater mInflater = null;

		private IntegralDrawAdapter(Context context) {
			super();
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if ((convertView == null) || (convertView.getTag() == null)) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_integralme_list, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.img_imtegralMe_item);
				holder.text = (TextView) convertView.findViewById(R.id.txt_imtegralMe_item);
				holder.button = (Button) convertView.findViewById(R.id.btn_imtegralMe_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final IntegralMeModel model = (IntegralMeModel) list.get(position);
			holder.text.setText(model.getIntro().toString());
			bitmapManage.get("http://www.pointmall.example" + model.getPicPath(), holder.image);
			// Set on every bind, because the shared row layout carries the exchange label.
			holder.button.setText("抽奖");
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Integer.valueOf(userModel.getTotalPoint()) >= Integer.valueOf(model.getPoint())) {
						new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("确定要进行积分抽奖?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								GotoLottery(model.getId(), Integer.valueOf(model.getPoint()));
							}
						}).setNegativeButton("取消", null).show();
					} else {
						Toast.makeText(getApplicationContext(), "您没有足够积分进行抽奖", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's image, text and button so that a recycled row skips findViewById; it is
	 * stored as the row view's tag.
	 */
	class ViewHolder {
		ImageView image;
		TextView text;
		Button button;
	}
}
