/*
 * Shows the user's private-message conversations from the server, ten per page, in a refreshable
 * list. onCreate builds the views, sets the header pull (reload page 1) and the footer tap (next
 * page), then calls loadData. loadData keeps the requested page so that its callback knows whether
 * to replace or append rows, and it rolls the page counter back when a later page fails.
 * ListAdapter binds each row, and the row's reply button opens MessageDetailsActivity through
 * IListener. A result code of 8 from any started activity reloads the list from page 1.
 */
package com.zx.vlearning.activitys.user;

import android.content.Context;
import android.content.Intent;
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
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;
import com.zx.vlearning.activitys.user.model.PrivateChatListModel;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.FaceView;

import java.util.List;

public class PrivateChatActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "PrivateChatActivity";

	private ImageButton btnBack = null;
	private TextView tvTitle = null;

	private RefreshListView rlvList = null;
	private ListAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// pageIndex is inherited rather than declared here, and loadData reads it, so it must be
		// set before the first load.
		this.pageIndex = 1;
		this.initView();
		this.initEvent();
		this.loadData();
	}

	private void initView() {
		btnBack = (ImageButton) this.findViewById(R.id.ibtnLeft);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		tvTitle.setText("我的私信");
		rlvList = (RefreshListView) this.findViewById(R.id.list_view);
		mAdapter = new ListAdapter(this);
		rlvList.setAdapter(mAdapter);
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		rlvList.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the next success replace the adapter contents instead
				// of appending to them.
				pageIndex = 1;
				loadData();
			}
		});
		rlvList.setFooterClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page is advanced before loading, and fail() steps it back if this request
				// does not succeed.
				pageIndex++;
				loadData();
			}
		});
	}

	private void loadData() {
		// The callback runs later, when pageIndex may already have changed, so this final copy
		// records which page this request actually asked for.
		final int index = pageIndex;
		if (pageIndex == 1) {
			rlvList.showHeaderLoading();
		} else {
			rlvList.showFooterLoading();
		}
		HttpParam params = new HttpParam();
		params.setType("GET");
		params.setUrl("http://www.app.example/message/messageService.jws?lastestList&page_no=" + pageIndex + "&page_size=10");
		ModelTask task = new ModelTask(params, this,
				PrivateChatListModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				// The header is cleared on every success, whether the page loaded was the first or
				// a later one.
				rlvList.showHeaderDone();
				List<PrivateChatListModel> list = (List<PrivateChatListModel>) value;
				if (index == 1) {
					mAdapter.changeDatas(list);
				} else {
					mAdapter.addDatas(list);
				}
				// A page shorter than the page_size of 10, including an empty one, is treated as
				// the last page, so the footer hides and the list is marked over. For example, a
				// page 3 that returns 4 rows ends paging, while 10 rows keep the "more" footer.
				if (list.size() < 10) {
					rlvList.hiddenFooter();
					rlvList.setOver(true);
				} else {
					rlvList.showFooterMore();
					rlvList.setOver(false);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(
						PrivateChatActivity.this.getApplicationContext(),
						e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
				// When page 1 fails, only the header spinner stops. When a later page fails,
				// pageIndex goes back one. For example, if page 3 fails it becomes 2, so the next
				// footer tap asks for page 3 again.
				if (index == 1) {
					rlvList.showHeaderDone();
				} else {
					pageIndex = index - 1;
					rlvList.showFooterMore();
				}
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so a result of 8 from any child activity reloads from page
		// 1, whatever the request code was, and other results leave the list as it is.
		if (resultCode == 8) {
			pageIndex = 1;
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A new listener is made on each bind, so a recycled row's reply button always opens the
	 * conversation of the model it currently shows.
	 */
	class IListener implements View.OnClickListener {

		PrivateChatListModel model;

		public IListener(PrivateChatListModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PrivateChatActivity.this,
					MessageDetailsActivity.class);
			intent.putExtra("targetId", model.getUserId());
			intent.putExtra("targetName", model.getUserName());
			intent.putExtra("targetType", "1");
			startActivityForResult(intent, 10);
		}

	}

	private class ListAdapter extends CommonListAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private BitmapManage bitmapManage;

		public ListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			bitmapManage = BitmapManage.getInstance(mContext);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row is reused only if it carries a holder tag; otherwise the row is
			// inflated and its child views are cached in a new holder.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_privatechat_list, parent, false);
				holder.user_logo = (CircularImage) convertView
						.findViewById(R.id.img_privatechat_list);
				holder.vip_logo = (ImageView) convertView
						.findViewById(R.id.vip_privatechat_list);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.name_privatechat_list);
				holder.user_circle = (TextView) convertView
						.findViewById(R.id.circle_privatechat_list);
				holder.create_time = (TextView) convertView
						.findViewById(R.id.time_privatechat_list);
				holder.btn_reply = (Button) convertView
						.findViewById(R.id.btn_privatechat_reply);
				holder.tvNews = (TextView) convertView
						.findViewById(R.id.txt_privatechat_tips);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_private_chat);
				convertView.setTag(holder);
			}
			PrivateChatListModel model = (PrivateChatListModel) list
					.get(position);
			int msgType = StringUtil.toInt(model.getMsgType());
			String ImgUrl = "http://www.app.example" + model.getUserPhoto();
			bitmapManage.get(ImgUrl, holder.user_logo);
			// Only "1" and "0" change the badge, so any other value leaves the visibility that a
			// recycled row last had.
			if ("1".equals(model.getVip())) {
				holder.vip_logo.setVisibility(View.VISIBLE);
			} else if ("0".equals(model.getVip())) {
				holder.vip_logo.setVisibility(View.GONE);
			}
			holder.user_name.setText(model.getUserName());
			holder.user_circle.setText("【" + model.getCircleName() + "】");
			holder.create_time.setText(model.getCreatedDate());
			// Text goes through FaceView.formatImage and hides the image view, while photo and
			// camera types hide the text and load the media file. A row whose type matches none of
			// these keeps both views as they were last set.
			if (msgType == MsgType.TEXT) {
				holder.tvNews.setText(FaceView.formatImage(model.getContent(),
						mContext));
				holder.imageView.setVisibility(View.GONE);
				holder.tvNews.setVisibility(View.VISIBLE);
			} else if (msgType == MsgType.PHOTO || msgType == MsgType.CAMERA) {
				holder.tvNews.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
				bitmapManage.get("http://www.app.example" + model.getMediaFile(), holder.imageView);
			}
			holder.btn_reply.setTag(position);
			holder.btn_reply.setOnClickListener(new IListener(model));
			return convertView;
		}
	}

	/**
	 * These constants match the integer parsed from the model's msgType in bindView.
	 */
	public static class MsgType {
		public static final int TEXT = 1;
		public static final int PHOTO = 2;
		public static final int CAMERA = 3;
	}

	/**
	 * Caches a row's child views in its tag, so rebinding a recycled row skips findViewById.
	 */
	private class ViewHolder {
		private CircularImage user_logo;
		private ImageView vip_logo;
		private TextView user_name;
		private TextView user_circle;
		private TextView create_time;
		private Button btn_reply;
		private TextView tvNews;
		private ImageView imageView;
	}

}
