/*
 * Lists the downloads kept by DownLoadManage and lets the user start, pause, resume, delete or
 * open each one. The activity registers itself as the manager's listener between onStart and
 * onStop, and every download event only asks the adapter to redraw, so progress and button labels
 * come entirely from the DownLoadModel fields read in bindView. Without a logged-in user it opens
 * the login screen and never creates the manager, which onStart and onStop check for.
 */
package com.zx.vlearning.activitys.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.downLoad.DownLoadListenser;
import com.cyberway.frame.downLoad.DownLoadManage;
import com.cyberway.frame.models.DownLoadModel;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.LoginActivity;
import com.zx.vlearning.components.CustomApplication;

import java.io.File;

import org.vudroid.pdfdroid.codec.PdfViewerActivity;

public class DowLoadListActivity extends BaseActivity implements
		View.OnClickListener, DownLoadListenser {

	private final String TAG = "DowLoadListActivity";
	private ImageButton btnLeft = null;
	private TextView tvTitle = null;
	private ListView listView = null;
	private Adapter adapter = null;

	private DownLoadManage downLoadManage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		CustomApplication application = (CustomApplication) this
				.getApplication();
		// With no user, the views and the manager are left uninitialised; only the login screen is
		// started.
		if (application == null || application.getUserModel() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			downLoadManage = DownLoadManage.getInstance(this,
					"com.zx.vlearning.db.DBHelper");
			initViews();
			initEvents();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// not initialised when no user is logged in
		if (downLoadManage == null) {
			return;
		}
		// The list is reloaded on every start, so entries added or removed while the screen was
		// hidden appear when it returns.
		downLoadManage.setListenser(this);
		loadData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (downLoadManage != null) {
			// Unregisters so download events arriving while the screen is not visible do not
			// redraw this adapter.
			downLoadManage.setListenser(null);
		}
	}

	private void initViews() {
		btnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		btnLeft.setVisibility(View.VISIBLE);

		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("下载列表");

		listView = (ListView) findViewById(R.id.list_view);
		adapter = new Adapter(this);
		listView.setAdapter(adapter);
	}

	private void initEvents() {
		btnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		}
	}

	private void loadData() {
		adapter.changeDatas(downLoadManage.getDownLoadList());
	}

	@Override
	public void beginDownLoad(DownLoadModel downLoadModel) {
		adapter.notifyDataSetChanged();

	}

	@Override
	public void upDateDownLoad(DownLoadModel downLoadModel) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void pauseDownLoad(DownLoadModel downLoadModel) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void endDownLoad(DownLoadModel downLoadModel) {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void errDownLoad(DownLoadModel downLoadModel) {
		adapter.notifyDataSetChanged();
	}

	private class Adapter extends CommonListAdapter {
		private Context context = null;
		private LayoutInflater layoutInflater = null;
		private HolderView holderView = null;

		public Adapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(this.context);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView != null && convertView.getTag() != null) {
				holderView = (HolderView) convertView.getTag();
			} else {
				holderView = new HolderView();
				convertView = layoutInflater.inflate(R.layout.item_dowload_view,
						null);
				holderView.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holderView.pb = (ProgressBar) convertView.findViewById(R.id.pb);
				holderView.btn = (Button) convertView.findViewById(R.id.btn);

				convertView.setTag(holderView);
			}

			DownLoadModel model = (DownLoadModel) list.get(position);
			holderView.tvName.setText(model.getName());
			// A download counts as finished only when its total size is known (non-zero) and the
			// current size has reached it; a zero total is treated as not started, which also
			// avoids dividing by zero below.
			if (model.getTotalSize() != 0
					&& model.getCurrSize() == model.getTotalSize()) {
				holderView.pb.setVisibility(View.GONE);
				holderView.btn.setText("删除");
			} else {
				holderView.pb.setVisibility(View.VISIBLE);
				// Percentage done by integer division, e.g. 30 of 120 bytes gives 3000 / 120 = 25.
				holderView.pb.setProgress(model.getTotalSize() != 0 ? (int) ((model.getCurrSize() * 100) / model
						.getTotalSize()) : 0);
				// Button label follows the state: "start" when not yet downloading, "resume" when
				// paused, "pause" while running.
				if (model.isDownLoad()) {
					if (model.isPause()) {
						holderView.btn.setText("继续");

					} else {
						holderView.btn.setText("暂停");
					}

				} else {
					holderView.btn.setText("开始");
				}
			}

			// The same listener class serves both the button and the row; onClick tells them apart
			// by the clicked view's id.
			holderView.btn.setOnClickListener(new Lisenter(model));
			convertView.setOnClickListener(new Lisenter(model));
			return convertView;
		}

		private class HolderView {
			TextView tvName = null;
			ProgressBar pb = null;
			Button btn = null;
		}

		private class Lisenter implements View.OnClickListener {
			private DownLoadModel model = null;

			public Lisenter(DownLoadModel model) {
				this.model = model;
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn) {
					if (model.getTotalSize() != 0
							&& model.getCurrSize() == model.getTotalSize()) {
						AlertDialogUtil.showDialog(DowLoadListActivity.this,
								"温馨提示", "确定要删除吗？", new DelLisenter(model));
					} else {
						// The manager is addressed by index, so the full download URL is added
						// first to obtain the index to start or pause.
						int index = downLoadManage.add("http://www.learnhub.example"
								+ model.getUrl());
						if (model.isDownLoad()) {
							if (model.isPause()) {
								downLoadManage.start(index);
							} else {
								downLoadManage.pause(index);
							}

						} else {
							downLoadManage.start(index);
						}
					}

				} else {
					if (model.getTotalSize() != 0
							&& model.getCurrSize() == model.getTotalSize()) {
						// Only PDF files are opened, in the bundled PDF viewer, from the file
						// named after the model's key in the download folder; other types show a
						// notice instead.
						if ("pdf".equals(model.getSuffix())) {
							Intent intent;
							Uri uri = Uri.fromFile(new File(
									DownLoadManage.downLoadPath
											+ model.getKey() + ".pdf"));
							intent = new Intent(Intent.ACTION_VIEW,
									uri);
							intent.setClass(DowLoadListActivity.this,
									PdfViewerActivity.class);
							startActivity(intent);
						} else {
							AlertDialogUtil.showDialog(DowLoadListActivity.this, "温馨提示", "只支持PDF文档！");
						}

					}
				}

			}

		}
	}

	private class DelLisenter implements DialogInterface.OnClickListener {
		private DownLoadModel model = null;

		public DelLisenter(DownLoadModel model) {
			this.model = model;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Obtains the entry's index the same way as the start/pause path, removes it from the
			// manager, then drops the model from the shown list and redraws.
			int index = downLoadManage.add("http://www.learnhub.example"
					+ model.getUrl());
			downLoadManage.remove(index);
			adapter.list.remove(model);
			adapter.notifyDataSetChanged();
		}

	}

}
