/*
 * Shows a full-screen popup listing the users followed in the study circle held by
 * CustomApplication, loaded from a server a page at a time and shown as checkable rows. show()
 * opens the popup and reloads from page 1. The header refresh resets to page 1, and the footer
 * click asks for the next page; both go through loadAttentionUserData. The selected state lives on
 * each AttentionUserModel and is flipped by the row click handler in Adapter. OK passes the
 * selected models to the registered Lisenter, any other handled click just dismisses, and
 * getContent and getPayStyle read the extra inputs.
 */
package com.zx.vlearning.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.DeviceUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.model.AttentionUserModel;

import java.util.ArrayList;
import java.util.List;

public class AttentionUserView implements View.OnClickListener {
	private Activity mActivity = null;
	private PopupWindow popupWindow = null;
	private LinearLayout llMain = null;
	private RefreshListView listView = null;
	private RadioGroup rg = null;
	private Button btnOk = null;
	private Button btnCancel = null;
	private boolean isShow = false;
	private Lisenter lisenter = null;
	private TextView tvTitle = null;
	private EditText etContent = null;
	/**
	 * 1-based page number sent as page_no; reset to 1 on show and refresh, raised by the footer
	 * click and lowered again when a later page fails.
	 */
	private int pageIndex = 1;
	/**
	 * Rows requested per page; a reply shorter than this is treated as the last page.
	 */
	private int pageSize = 5;
	private Adapter adapter = null;
	/**
	 * Read once in the constructor and its id is put into every request, so the application must
	 * hold a circle model before show() is called.
	 */
	private CircleListModel circleModel = null;
	/**
	 * Picks the header variant: true shows the content edit text and hides the title, false does
	 * the reverse.
	 */
	private boolean isShowPayStyle = false;

	public AttentionUserView(Activity activity, boolean isShowPayStyle) {
		mActivity = activity;
		this.isShowPayStyle = isShowPayStyle;
		// Casts the activity's Application to CustomApplication, so this view needs an app whose
		// application class is CustomApplication.
		circleModel = ((CustomApplication) activity.getApplication())
				.getCircleListModel();
		initializa();
	}

	private void initializa() {
		DisplayMetrics display = DeviceUtil.getScreenPixels(mActivity);

		llMain = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.view_attention_user, null);
		// The root layout fills the popup, so a click on it outside the buttons reaches onClick
		// and dismisses the popup.
		llMain.setOnClickListener(this);

		LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsContent.setMargins(10, 0, 10, 0);

		LinearLayout.LayoutParams paramsRg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsRg.setMargins(10, 10, 10, 0);

		LinearLayout llContent = new LinearLayout(mActivity);
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.setBackgroundColor(Color.WHITE);
		llMain.addView(llContent, paramsContent);

		tvTitle = (TextView) llMain.findViewById(R.id.tv_title);
		tvTitle.setVisibility(isShowPayStyle ? View.GONE : View.VISIBLE);

		etContent = (EditText) llMain.findViewById(R.id.et_content);
		etContent.setVisibility(isShowPayStyle ? View.VISIBLE : View.GONE);

		listView = (RefreshListView) llMain.findViewById(R.id.list_view);
		adapter = new Adapter();
		listView.setAdapter(adapter);
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts from the first page, and its results replace the adapter data.
				pageIndex = 1;
				loadAttentionUserData();
			}
		});
		listView.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Raises the page before loading; if that load fails, the callback lowers it back
				// so the next click asks for the same page again.
				pageIndex++;
				loadAttentionUserData();
			}
		});

		rg = (RadioGroup) llMain.findViewById(R.id.rg);

		btnOk = (Button) llMain.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		btnCancel = (Button) llMain.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		popupWindow = new PopupWindow(llMain,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Width and height are replaced by the screen size in pixels, so the popup covers the
		// whole screen.
		popupWindow.setWidth(display.widthPixels);
		popupWindow.setHeight(display.heightPixels);
	}

	public void show() {
		isShow = true;
		// Anchored to the activity's decor view at the top; each show reloads the list from page
		// 1.
		popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
		pageIndex = 1;
		loadAttentionUserData();
	}

	public void dismiss() {
		isShow = false;
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View view) {
		// OK does more than dismiss only when a listener is set; with no listener it just closes.
		if (view == btnOk) {
			if (lisenter != null) {
				ArrayList<AttentionUserModel> datas = new ArrayList<AttentionUserModel>();
				// Walks every adapter item and keeps only the models whose select flag was turned
				// on by row clicks.
				for (int i = 0; i < adapter.list.size(); i++) {
					AttentionUserModel model = (AttentionUserModel) adapter
							.getItem(i);
					if (model.isSelect()) {
						datas.add(model);
					}
				}
				// With nothing selected, an alert is shown and the method returns early, so the
				// popup stays open for another try.
				if (datas.size() == 0) {
					AlertDialogUtil.showDialog(mActivity, "温馨提示",
							"至少选择一个联系人！");
					return;
				}
				lisenter.onSelect(this, datas);
			}
		}
		// Reached for OK after a non-empty selection or with no listener, for Cancel, and for
		// clicks on the root layout.
		dismiss();
	}

	public String getContent() {
		return etContent.getText().toString();
	}

	/**
	 * Looks up the checked radio button by its id, so the group needs a checked button for this to
	 * return a label.
	 */
	public String getPayStyle() {
		RadioButton rb = (RadioButton) rg.findViewById(rg
				.getCheckedRadioButtonId());
		return rb.getText().toString();
	}

	public boolean isShow() {
		return isShow;
	}

	public void setLisenter(Lisenter lisenter) {
		this.lisenter = lisenter;
	}

	private void loadAttentionUserData() {
		// The first page shows the header spinner and later pages show the footer spinner.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		} else {
			listView.showFooterLoading();
		}

		HttpParam httpParam = new HttpParam();
		httpParam.setType("POST");
		httpParam
				.setUrl("http://www.app-server.example/sns/snsService.jws?listAttentionUser"
						+ "&studyCircle="
						+ circleModel.getId()
						+ "&page_no="
						+ pageIndex + "&page_size=" + pageSize);
		// The reply reaches success as a List of AttentionUserModel, as the cast there expects.
		ModelTask httpTask = new ModelTask(httpParam, mActivity,
				AttentionUserModel.class, 1);
		httpTask.setNeedShowDialog(false);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {

			}

			@Override
			@SuppressWarnings("unchecked")
			public void success(Object value) {
				listView.showHeaderDone();

				List<AttentionUserModel> datas = (List<AttentionUserModel>) value;
				// Example: page 2 returning 3 rows is under pageSize 5, so the footer is hidden;
				// exactly 5 rows keeps the load-more footer because another page may follow.
				if (datas.size() < pageSize) {
					listView.hiddenFooter();
				} else {
					listView.showFooterMore();
				}
				// Page 1 replaces the adapter data and shows a toast when it is empty; later pages
				// are appended.
				if (pageIndex == 1) {
					if (datas.size() == 0) {
						Toast.makeText(mActivity, "暂无数据", Toast.LENGTH_SHORT)
								.show();
					}
					adapter.changeDatas(datas);
				} else {
					adapter.addDatas(datas);
				}

				// Caps the list at 500 pixels once it is taller than that, so it stops growing
				// past that height.
				if (listView.getHeight() > 500) {
					listView.getLayoutParams().height = 500;
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				// Undoes the footer's increment. For example, a failed page 3 leaves pageIndex at
				// 2, so the next footer click retries page 3; page 1 stays at 1.
				if (pageIndex > 1) {
					pageIndex--;
				}
				listView.showHeaderDone();
				listView.showFooterMore();
				Toast.makeText(mActivity, e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}

	/**
	 * Binds each AttentionUserModel to a platform single-choice row that shows its name and a
	 * check mark taken from the model's select flag.
	 */
	private class Adapter extends CommonListAdapter {
		private LayoutInflater layoutInflater = null;
		private HolderView holderView = null;

		public Adapter() {
			layoutInflater = LayoutInflater.from(mActivity);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView != null && convertView.getTag() != null) {
				holderView = (HolderView) convertView.getTag();
			} else {
				holderView = new HolderView();

				convertView = layoutInflater.inflate(
						android.R.layout.simple_list_item_single_choice, null);
				holderView.ctv = (CheckedTextView) convertView
						.findViewById(android.R.id.text1);
				// A custom check-mark drawable and a fixed 100-pixel row height replace the
				// platform row's defaults.
				holderView.ctv.setCheckMarkDrawable(R.drawable.ck_kb_selector);
				holderView.ctv.setHeight(100);
			}
			AttentionUserModel model = (AttentionUserModel) list.get(position);
			holderView.ctv.setText(model.getName());
			// The check state comes from the model, so rows redraw with the right mark after
			// notifyDataSetChanged.
			holderView.ctv.setChecked(model.isSelect());

			// Each bind sets a new click handler tied to this row's model.
			convertView.setOnClickListener(new Lisenter(model));
			return convertView;
		}

		private class HolderView {
			private CheckedTextView ctv = null;
		}

		/**
		 * Row click handler, separate from the outer Lisenter interface despite the shared name.
		 */
		private class Lisenter implements View.OnClickListener {
			private AttentionUserModel model = null;

			public Lisenter(AttentionUserModel model) {
				this.model = model;
			}

			@Override
			public void onClick(View view) {
				// Flips the model's flag and redraws the list so the check mark follows; OK later
				// reads these flags.
				model.setSelect(!model.isSelect());
				adapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Called on OK with the view and the selected users, which are never an empty list.
	 */
	public interface Lisenter {
		public void onSelect(AttentionUserView attentionUserView,
				List<AttentionUserModel> list);
	}
}
