/*
 * Shows a dialog-sized screen where the user picks one of four gifts from a grid and sends it for
 * the entity whose id and type arrive as intent extras. Tapping a grid cell stores the chosen gift
 * name in content and shows or hides the custom-points inputs. The OK button computes total from
 * the typed amount and, for the custom choice, checks it is a multiple of ten before gift() posts
 * a record request. A successful request returns result code 10 and closes the screen; a failure
 * only logs and shows the error message.
 */
package com.zx.vlearning.activitys.community.square;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;

import java.util.ArrayList;
import java.util.List;

public class SendGiftActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SendGiftActivity";

	private EditText etCount = null;
	private Button btnOk = null;
	private TextView tvSendGift = null;
	private TextView tvPoint = null;
	private GridView gridView;
	private Adapter adapter = null;
	/**
	 * Multiplier for the typed amount; nothing in this class changes it from 1, so total normally
	 * equals the typed value.
	 */
	private int count = 1;
	/**
	 * Set in onClick before gift() runs and read by gift() to fill the request, so the two must
	 * stay in that order.
	 */
	int total = 0;
	private String entityId = "";
	private String entityType = "";
	/**
	 * Gift name sent to the server; the empty string marks the fourth, custom-points choice, which
	 * both onClick and gift() test with isEmpty. Starts as "flower" to match the cell selected by
	 * default.
	 */
	private String content = "flower";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_gift);

		// Stretches the window to full width and content height and centres it, so the layout
		// shows as a dialog-like panel.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
		params.alpha = 1.0f;

		Intent intent = getIntent();
		if (intent != null) {
			entityId = intent.getStringExtra("entityId");
			entityType = intent.getStringExtra("entityType");
		}

		intiViews();
	}

	private void intiViews() {
		etCount = (EditText) findViewById(R.id.et_send_gift);
		tvSendGift = (TextView) findViewById(R.id.tv_send_gift);
		tvPoint = (TextView) findViewById(R.id.tv_send_gift_point);
		btnOk = (Button) findViewById(R.id.btn_send_gift_ok);
		btnOk.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.girdview_send_gift);
		adapter = new Adapter(this);
		gridView.setAdapter(adapter);
		adapter.changeDatas(getDatas());
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 消除GridView选中时的背景
		// Marks the first cell as selected so the grid highlight agrees with the default content
		// value.
		adapter.setSeclection(0);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
				// Positions follow the order of getDatas and the adapter's titles: the three
				// preset gifts hide the amount input, and the last cell shows it.
				if (position == 0) {
					content = "flower";
					etCount.setVisibility(View.GONE);
					tvSendGift.setVisibility(View.GONE);
					tvPoint.setVisibility(View.GONE);
				} else if (position == 1) {
					content = "basket";
					etCount.setVisibility(View.GONE);
					tvSendGift.setVisibility(View.GONE);
					tvPoint.setVisibility(View.GONE);
				} else if (position == 2) {
					content = "diamond";
					etCount.setVisibility(View.GONE);
					tvSendGift.setVisibility(View.GONE);
					tvPoint.setVisibility(View.GONE);
				} else {
					content = "";
					etCount.setVisibility(View.VISIBLE);
					tvSendGift.setVisibility(View.VISIBLE);
					tvPoint.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Icon resources in display order; this order must match the titles in Adapter and the
	 * position branches in the click listener.
	 */
	private List<Integer> getDatas() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.zx_giving_gift_border_follow);
		list.add(R.drawable.zx_giving_gift_border_fruit);
		list.add(R.drawable.zx_giving_gift_border_diamond);
		list.add(R.drawable.zx_giving_gift_border_other);
		return list;
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			String string = etCount.getText().toString().trim();
			int value = StringUtil.toInt(string);
			// Example: count 1 and typed "30" give total 30. For a preset gift the hidden field is
			// still read, so total carries whatever text it holds.
			if (count != 0) {
				total = count * value;
			} else {
				total = value;
			}
			// Custom points must be a positive multiple of ten: 30 passes, while 25 or 0 shows the
			// warning toast and nothing is sent.
			if (StringUtil.isEmpty(content)) {
				// 判断除了默认三个外输入的是否为10的倍数
				if ((total % 10) != 0 || total == 0) {
					Toast.makeText(getApplicationContext(), "赠送积分是10的倍数", Toast.LENGTH_SHORT).show();
				} else {
					gift();
				}
			} else {
				gift();
			}

		}
	}

	private void gift() {
		HttpParam params = new HttpParam("POST");
		params.setUrl("http://www.schoolcircle.example/common/commonService.jws?record");
		params.setParam("entityId", entityId);
		params.setParam("entityType", String.valueOf(entityType));
		params.setParam("recordType", "Gift");
		// For custom points the amount travels in content and num is blank; for a preset gift
		// content holds the gift name and num holds total.
		if (StringUtil.isEmpty(content)) {
			params.setParam("content", "" + total);
			params.setParam("num", "");
		} else {
			params.setParam("content", content);
			params.setParam("num", "" + total);

		}
		ModelTask model = new ModelTask(params, SendGiftActivity.this, null, 3);
		model.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int progress) {

			}

			@Override
			public void success(Object result) {
				Toast.makeText(getApplicationContext(), "赠送成功", Toast.LENGTH_SHORT).show();
				// Result code 10 lets the calling screen know a gift was sent.
				setResult(10);
				finish();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException result) {
				LogUtil.e(TAG, result.getErrorMessage());
				Toast.makeText(getApplicationContext(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		model.setNeedShowDialog(true);
		model.execute();
	}

	private class Adapter extends CommonListAdapter {
		/**
		 * Index of the highlighted cell; -1 means no cell is marked until setSeclection is called.
		 */
		private int clickTemp = -1;
		private LayoutInflater layoutInflater = null;
		private Context mContext;
		private String[] title = { "鲜花", "果篮", "钻石", "其他" };
		private String[] point = { "10积分", "100积分", "1000积分", "自选积分" };

		public Adapter(Context context) {
			this.mContext = context;
			layoutInflater = LayoutInflater.from(mContext);
		}

		// 标记当前点击项
		public void setSeclection(int position) {
			clickTemp = position;
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_send_gift, parent, false);
				viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.iv_item_gift_icon);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_gift_name);
				viewHolder.tvPoint = (TextView) convertView.findViewById(R.id.tv_item_gift_point);
				viewHolder.imgSelect = (ImageView) convertView.findViewById(R.id.iv_item_gift_select);
				convertView.setTag(viewHolder);
			}

			// Relies on changeDatas having filled the adapter's list with drawable ids before the
			// grid asks for views.
			viewHolder.imgIcon.setImageResource((Integer) list.get(position));
			viewHolder.tvTitle.setText(title[position % 4]);
			viewHolder.tvPoint.setText(point[position % 4]);
			// Only the cell equal to clickTemp shows the selection mark. Callers must call
			// notifyDataSetChanged after setSeclection for the change to appear.
			if (clickTemp == position) {
				viewHolder.imgSelect.setVisibility(View.VISIBLE);
			} else {
				viewHolder.imgSelect.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView imgIcon;
			TextView tvTitle;
			TextView tvPoint;
			ImageView imgSelect;
		}
	}

}
