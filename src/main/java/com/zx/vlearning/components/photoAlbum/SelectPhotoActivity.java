/*
 * Screen that shows every image in the device media store, newest first, as a grid of checkable
 * thumbnails. Tapping a cell toggles that photo in the local selected list. No pick is added once
 * the shared Properties.photoInfos plus the picks reach nine. The finish button shows the running
 * count. Finish appends the picks to the shared list and returns RESULT_OK. Back returns
 * RESULT_CANCELED and leaves the shared list unchanged.
 */
package com.zx.vlearning.components.photoAlbum;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.utils.DeviceUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.photoAlbum.bean.PhotoInfo;
import com.zx.vlearning.components.photoAlbum.util.BitmapUtil;
import com.zx.vlearning.utils.Properties;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册选图：列出手机中的图片，勾选后加入Properties.photoInfos
 */
public class SelectPhotoActivity extends BaseActivity implements
		View.OnClickListener {
	/** 已选图片总数上限 */
	private static final int MAX_COUNT = 9;
	private ImageButton ibtnBack = null;
	private TextView tvTitle = null;
	private Button btnFinish = null;
	private GridView gridView = null;
	private TextView tvEmpty = null;
	private PhotoAdapter adapter = null;
	/**
	 * Picks reach Properties.photoInfos only on finish, so backing out discards them.
	 */
	private List<PhotoInfo> selected = new ArrayList<PhotoInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		initViews();
		// initViews must run first because it creates the adapter filled here. The empty label
		// shows only when no usable image was found.
		adapter.changeDatas(loadPhotos());
		tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void initViews() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		ibtnBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("选择图片");
		btnFinish = (Button) findViewById(R.id.btnRight);
		btnFinish.setVisibility(View.VISIBLE);
		btnFinish.setOnClickListener(this);
		tvEmpty = (TextView) findViewById(R.id.tv_select_photo_empty);
		gridView = (GridView) findViewById(R.id.gv_select_photo);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toggle((PhotoInfo) adapter.getItem(position));
			}
		});
		// Shows a count of zero on the finish button before any pick is made.
		showCount();
	}

	/**
	 * 查询媒体库中的全部图片，最新的在前
	 */
	private List<PhotoInfo> loadPhotos() {
		List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		// The column order here fixes the indices read below: 0 is the id and 1 is the file path.
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The query may return null, and then an empty list is returned.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				// Rows without a file path are skipped, so they never appear in the grid.
				if (path == null) {
					continue;
				}
				PhotoInfo info = new PhotoInfo();
				info.setImage_id(cursor.getInt(0));
				info.setPath_absolute(path);
				info.setPath_file("file://" + path);
				photos.add(info);
			}
			cursor.close();
		}
		return photos;
	}

	private void toggle(PhotoInfo info) {
		// Matching relies on the adapter handing back the same PhotoInfo instances, because
		// PhotoInfo defines no equals of its own.
		if (selected.contains(info)) {
			selected.remove(info);
		} else if (Properties.photoInfos.size() + selected.size() >= MAX_COUNT) {
			// Example: with 7 photos already shared and 2 picked here, 7 + 2 >= 9 blocks a third
			// pick. Deselecting still works because that branch is checked first.
			showToastShort("最多只能选择" + MAX_COUNT + "张图片");
			return;
		} else {
			selected.add(info);
		}
		// Redraws the check boxes from selected and refreshes the count.
		adapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		btnFinish.setText("完成(" + selected.size() + ")");
	}

	@Override
	public void onClick(View v) {
		if (v == btnFinish) {
			// This appends rather than replaces, so earlier entries in the shared list stay ahead
			// of these.
			Properties.photoInfos.addAll(selected);
			setResult(RESULT_OK);
			finish();
		} else if (v == ibtnBack) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Adapter over the loaded photos. Each cell decodes a thumbnail of about 90 dp in bindView and
	 * ticks its box when the photo is in selected.
	 */
	private class PhotoAdapter extends CommonListAdapter {
		private LayoutInflater inflater = LayoutInflater
				.from(SelectPhotoActivity.this);
		private int thumbSize = DeviceUtil.dip2px(SelectPhotoActivity.this, 90);

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_select_photo,
						parent, false);
			}
			ImageView imgPhoto = (ImageView) convertView
					.findViewById(R.id.iv_select_photo);
			CheckBox cbPhoto = (CheckBox) convertView
					.findViewById(R.id.cb_select_photo);
			PhotoInfo info = (PhotoInfo) list.get(position);
			// If the file cannot be decoded, the default album picture is used instead, so a
			// recycled cell never keeps an old image.
			Bitmap bitmap = BitmapUtil.decodeThumbnail(info.getPath_absolute(),
					thumbSize);
			if (bitmap != null) {
				imgPhoto.setImageBitmap(bitmap);
			} else {
				imgPhoto.setImageResource(R.drawable.photo_album_default);
			}
			// Set on every bind because recycled cells would otherwise show another photo's state.
			cbPhoto.setChecked(selected.contains(info));
			return convertView;
		}
	}
}
