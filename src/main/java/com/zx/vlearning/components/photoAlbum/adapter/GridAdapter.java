/*
 * Adapter that shows a given list of PhotoInfo as thumbnails of about 72 dp, one per cell, reusing
 * recycled cells. It holds the caller's list object itself rather than a copy, and bindView reads
 * entries from it by position.
 */
package com.zx.vlearning.components.photoAlbum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.utils.DeviceUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.photoAlbum.bean.PhotoInfo;
import com.zx.vlearning.components.photoAlbum.util.BitmapUtil;

import java.util.List;

/**
 * 已选图片的缩略图网格，直接显示传入的列表
 */
public class GridAdapter extends CommonListAdapter {
	private LayoutInflater inflater = null;
	private int thumbSize = 0;

	public GridAdapter(Context context, List<PhotoInfo> photoInfos) {
		inflater = LayoutInflater.from(context);
		// The thumbnail target size in pixels, converted once from 72 dp for the screen density.
		thumbSize = DeviceUtil.dip2px(context, 72);
		list = photoInfos;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_photo_grid, parent, false);
		}
		ImageView imgPhoto = (ImageView) convertView.findViewById(R.id.iv_photo_grid);
		PhotoInfo info = (PhotoInfo) list.get(position);
		// A file that cannot be decoded shows the default picture, which also clears any bitmap
		// left in a recycled cell.
		Bitmap bitmap = BitmapUtil.decodeThumbnail(info.getPath_absolute(),
				thumbSize);
		if (bitmap != null) {
			imgPhoto.setImageBitmap(bitmap);
		} else {
			imgPhoto.setImageResource(R.drawable.photo_album_default);
		}
		return convertView;
	}
}
