/*
 * Lists sign-in activities from a remote endpoint in a pull-to-refresh list, ten per page. Each
 * row can expand a QR code built from the activity id, open that activity's sign-in record screen,
 * or open the lucky-draw screen with its prize list. loadData reads pageIndex: the header refresh
 * resets it to 1 and the footer click increments it. The task callback then replaces the adapter
 * data on page 1 or appends it on later pages, and uses the page size to decide whether more pages
 * exist. Each row's expand state lives in maps inside the adapter, keyed by row position.
 */
package com.zx.vlearning.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.components.RoundImageButton;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.google.zxing.WriterException;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.model.AttendActivityModel;
import com.zx.vlearning.activitys.user.model.PrizeListModel;
import com.zx.vlearning.activitys.user.personal.SignInLuckyActivity;
import com.zx.vlearning.activitys.user.personal.SignInRecordActivity;
import com.zx.vlearning.utils.EncodingHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendManageActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = "AttendManageActivity";
	private ImageButton ibtnBack = null;
	private Button btnAction = null;
	private TextView tvTitle = null;

	private RefreshListView listView = null;
	private ListAdapter mAdapter = null;
	private BitmapManage bitmapManage = null;
	/**
	 * Holds only the latest page returned by the server, not the accumulated rows; each success
	 * callback reassigns it.
	 */
	List<AttendActivityModel> model = null;

	/**
	 * 1-based page number sent as page_no. Refresh sets it to 1, a footer click raises it, and a
	 * failed later page rolls it back.
	 */
	private int pageIndex = 1;
	/**
	 * Only the very first request shows the task's blocking dialog; refreshes and later pages rely
	 * on the list's own header and footer indicators.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		bitmapManage = BitmapManage.getInstance(this);
		model = new ArrayList<AttendActivityModel>();
		initView();
		initEvent();
		loadData();
	}

	private void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		btnAction = (Button) findViewById(R.id.btnRight);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		ibtnBack.setVisibility(View.VISIBLE);
		btnAction.setVisibility(View.VISIBLE);
		btnAction.setText("| 发起活动");
		tvTitle.setText("签到管理");
		listView = (RefreshListView) findViewById(R.id.list_view);
	}

	private void loadData() {
		// A page-1 load shows the header spinner, and any later page shows the footer spinner.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}
		HttpParam params = new HttpParam("GET");
		params.setUrl("http://www.learnhub.example/bankCourse/atCourse.jws?listSign&&page_no=" + pageIndex + "&page_size=10");
		ModelTask task = new ModelTask(params, this, AttendActivityModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				model = (List<AttendActivityModel>)value;
				// A fresh adapter is built for page 1, or when none exists yet, so its per-row
				// toggle maps are rebuilt with every entry false. Later pages keep the existing
				// adapter and its toggle state.
				if (pageIndex == 1 || mAdapter == null) {
					mAdapter = new ListAdapter(AttendManageActivity.this, model);
					listView.setAdapter(mAdapter);
				}
				if(pageIndex == 1){
					mAdapter.changeDatas(model);
				}else{
					mAdapter.addDatas(model);
				}
				// A short page means the end of the data. A page of 7 hides the footer and marks
				// the list over, while a page of exactly 10 keeps the "more" footer even if
				// nothing follows.
				if(model.size() < 10){
					listView.hiddenFooter();
					listView.setOver(true);
				}else{
					listView.showFooterMore();
					listView.setOver(false);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Undoes the footer click's increment so the next footer click asks for the same
				// page again. A page-1 failure leaves the index at 1.
				if (pageIndex > 1) {
					pageIndex--;
					listView.showFooterMore();
				}
				Toast.makeText(AttendManageActivity.this,e.getErrorMessage(),Toast.LENGTH_SHORT).show();
			}
		});
		if(isFirstLoad){
			isFirstLoad = false;
			task.setNeedShowDialog(true);
		}
		task.execute();
	}

	private void initEvent() {
		ibtnBack.setOnClickListener(this);
		btnAction.setOnClickListener(this);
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

	public class ListAdapter extends CommonListAdapter {
		private LayoutInflater mInflater = null;
		private ViewHolder holder = null;
		private Context mContext;
		private List lists;
		/**
		 * Flags keyed by row position, seeded false for each row of the list passed to the
		 * constructor. A position with no entry returns null from get, which Boolean.TRUE.equals
		 * treats as not set.
		 */
		public Map<Integer, Boolean> isChecked_generate;// 二维码
		public Map<Integer, Boolean> isChecked_record;  //签到记录
		public Map<Integer, Boolean> isChecked_lucky;   //签到抽奖

		public ListAdapter(Context context, List list) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			lists = list;
			init();
		}

		private void init() {
			isChecked_generate = new HashMap<Integer, Boolean>();
			for (int i = 0; i < lists.size(); i++) {
				isChecked_generate.put(i, false);
			}
			isChecked_record = new HashMap<Integer, Boolean>();
			for (int j = 0; j < lists.size(); j++) {
				isChecked_record.put(j, false);
			}
			isChecked_lucky = new HashMap<Integer, Boolean>();
			for (int k = 0; k < lists.size(); k++) {
				isChecked_lucky.put(k, false);
			}
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// Reuses the row view only when it carries a ViewHolder tag; otherwise it inflates the
			// item layout and caches the child lookups. The holder is an adapter field, so it
			// always points at the most recently bound row.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_attendmanage_list, parent,false);
				holder.techLogo = (RoundImageButton) convertView.findViewById(R.id.attend_teacher_img);
				holder.techTitle = (TextView) convertView.findViewById(R.id.txt_attend_teach_title);
				holder.techName = (TextView) convertView.findViewById(R.id.txt_attend_teach_name);
				holder.techTime = (TextView) convertView.findViewById(R.id.txt_attend_teach_state);
				holder.techNum = (TextView) convertView.findViewById(R.id.txt_numof_signup);
				holder.btnGenerate = (Button) convertView.findViewById(R.id.btn_generate_zxingcode);
				holder.linear = (LinearLayout) convertView.findViewById(R.id.linear_zxing);
				holder.imgZxing = (ImageView) convertView
						.findViewById(R.id.img_attend_zxingcode);
				holder.btnRecord = (Button) convertView.findViewById(R.id.btn_attend_record);
				holder.btnLucky = (Button) convertView.findViewById(R.id.btn_attend_lucky);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AttendActivityModel model = (AttendActivityModel) list.get(position);
			final String ImgUrl = "http://www.learnhub.example" + model.getPicPath();
			holder.techLogo.setxRadius(-1);
			holder.techLogo.setyRadius(-1);
			bitmapManage.get(ImgUrl, holder.techLogo);
			// Keeps the text before the first space of the publish time, so a value such as "day
			// time" shows only "day".
			holder.techName.setText("时间: " + model.getPublisheTime().split(" ")[0]);
			holder.techTitle.setText(model.getName());
			holder.techNum.setText("报名："+model.getListSignCount()+"人");
			// Each bind gives the three buttons new listeners that capture this row's position and
			// model, so a recycled view acts on the row it currently shows.
			holder.btnGenerate.setOnClickListener(new btnClick(position, model));
			holder.btnRecord.setOnClickListener(new btnClick(position, model));
			holder.btnLucky.setOnClickListener(new btnClick(position, model));
			// An expanded row shows the QR panel and hides the generate button. The bitmap is
			// rebuilt from the activity id on every bind, with 300 passed as its size. An encoding
			// error is only logged, and an empty id skips generation, leaving the image view
			// unchanged.
			if(Boolean.TRUE.equals(isChecked_generate.get(position))){
				holder.linear.setVisibility(View.VISIBLE);
				holder.btnGenerate.setVisibility(View.GONE);
				String QRcode = model.getId();	//生成二维码
				if (!StringUtil.isEmpty(QRcode)) {
					try {
						Bitmap qrCodeBitmap = EncodingHandler.createQRCode(QRcode, 300);
						holder.imgZxing.setImageBitmap(qrCodeBitmap);
					} catch (WriterException e) {
						LogUtil.e(TAG,e.getMessage());
					}
				}
			}else if(!Boolean.TRUE.equals(isChecked_generate.get(position))){
				holder.linear.setVisibility(View.GONE);
				holder.btnGenerate.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		private class btnClick implements android.view.View.OnClickListener {
			private int position;
			private AttendActivityModel model = null;
			private btnClick(int pos, AttendActivityModel model){
				position = pos;
				this.model = model;
			}
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Comparing view ids against the shared holder works for any row, because every
				// row is inflated from the same layout and so has the same button ids. A missing
				// flag counts as false, so the first click expands the row and the next one
				// collapses it; notifyDataSetChanged rebinds the rows to apply the change.
				if(id == holder.btnGenerate.getId()){	//展开、折叠二维码
					if (!Boolean.TRUE.equals(isChecked_generate.get(position))) {
						isChecked_generate.put(position, true);
					} else if(isChecked_generate.get(position)){
						isChecked_generate.put(position, false);
					}
					notifyDataSetChanged();
				}else if(id == holder.btnRecord.getId()){ //跳转到签到记录界面
					Bundle bundle = new Bundle();
					bundle.putString("entityId",model.getId());
					intent(SignInRecordActivity.class, bundle);
				}else if(id == holder.btnLucky.getId()){  //跳转到抽奖界面
					// Converts each prize into a map of id, name and quantity. The whole list
					// becomes the single element of an ArrayList that is passed as the "prizeList"
					// extra.
					List<Map<String,Object>> prize = new ArrayList<Map<String,Object>>();
					List<PrizeListModel> list = new ArrayList<PrizeListModel>();
					list = model.getPrizeList();
					if(list!=null){
						for (int i = 0; i < list.size(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", list.get(i).getId());
							map.put("name", list.get(i).getName());
							map.put("quantity", list.get(i).getQuantity());
							prize.add(i,map);
						}
						ArrayList bundlelist =new ArrayList();
						bundlelist.add(prize);
						 // The draw screen opens only when getMustSign is the exact string "true";
						 // any other value shows a toast instead.
						 if(model.getMustSign().equals("true")){//是否签到才进行摇奖
							 Intent intent =new Intent(AttendManageActivity.this, SignInLuckyActivity.class);
							 intent.putExtra("id", model.getId());	
							 intent.putParcelableArrayListExtra("prizeList", bundlelist);
							 startActivity(intent);
						 }else {
							 Toast.makeText(AttendManageActivity.this, "该活动不参与抽奖", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(AttendManageActivity.this, "奖品为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private class ViewHolder {
		private RoundImageButton techLogo = null;
		private TextView techTitle = null;
		private TextView techName = null;
		private TextView techTime = null;
		private TextView techNum = null;
		private Button btnGenerate = null;
		private LinearLayout linear = null;
		private ImageView imgZxing = null;
		private Button btnRecord = null;
		private Button btnLucky = null;
	}

	private void intent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	/**
	 * Same as the one-argument helper, but first copies the bundle's extras into the intent.
	 */
	private void intent(Class<?> cls,Bundle mBundle) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			finish();
		} else if (v == btnAction) {
			// The right-hand action button opens CircleListActivity.
			intent(CircleListActivity.class);
		}
	}
}
