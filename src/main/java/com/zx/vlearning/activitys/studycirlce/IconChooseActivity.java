/*
 * Lets the user pick one of 36 drawable icons, shown twelve at a time in a grid, and returns the
 * picked icon to the caller as PNG bytes. The switch button steps count, and count chooses which
 * of three fixed icon lists the shared adapter shows. Tapping a cell renders that cell's ImageView
 * into a bitmap. The compressed bytes go into the result Intent under "bitmap" with result code
 * 10, and the screen finishes.
 */
package com.zx.vlearning.activitys.studycirlce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.widget.GridView;
import android.widget.ImageView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.zx.vlearning.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class IconChooseActivity extends BaseActivity implements View.OnClickListener {

	private Button btnSwitch = null;
	private GridView gridView = null;
	private IAdapter adapter = null;
	/**
	 * Starts at 1 and only grows. count % 3 picks the icon set: 1 shows the first set, 2 the
	 * second, 3 the third and 4 the first again.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_icon_choose);

		// Sets the window to full width with height fitted to content, centred vertically, so the
		// panel sits as a band in the middle of the screen.
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
		getWindow().setAttributes(wl);
		getWindow().setGravity(Gravity.CENTER);
		wl.alpha = 1.0f;
		count = 1;
		intiViews();

	}

	private void intiViews() {

		btnSwitch = (Button) findViewById(R.id.btn_icon_choose_switch);
		btnSwitch.setOnClickListener(this);

		gridView = (GridView) findViewById(R.id.girdview_icon_choose);
		adapter = new IAdapter(this);
		gridView.setAdapter(adapter);
		// The adapter is attached first and then filled with the first set, which matches count's
		// starting value of 1.
		adapter.changeDatas(getDatas());
		// A transparent selector removes the grid's default pressed highlight, so a chosen cell is
		// marked only by the adapter's select overlay.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Records the tapped position and redraws, so bindView shows the overlay on that
				// cell alone.
				adapter.setSeclection(position);
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Each of the three lists holds twelve resource ids in display order, and grid position n
	 * shows element n.
	 */
	private List<Integer> getDatas() {

		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.zx_choose_icon_pic);
		list.add(R.drawable.zx_choose_icon_01_pic);
		list.add(R.drawable.zx_choose_icon_02_pic);
		list.add(R.drawable.zx_choose_icon_03_pic);
		list.add(R.drawable.zx_choose_icon_04_pic);
		list.add(R.drawable.zx_choose_icon_05_pic);
		list.add(R.drawable.zx_choose_icon_06_pic);
		list.add(R.drawable.zx_choose_icon_07_pic);
		list.add(R.drawable.zx_choose_icon_08_pic);
		list.add(R.drawable.zx_choose_icon_09_pic);
		list.add(R.drawable.zx_choose_icon_10_pic);
		list.add(R.drawable.zx_choose_icon_11_pic);

		return list;
	}

	private List<Integer> getDatas1() {

		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.zx_choose_icon_13_pic);
		list.add(R.drawable.zx_choose_icon_14_pic);
		list.add(R.drawable.zx_choose_icon_15_pic);
		list.add(R.drawable.zx_choose_icon_16_pic);
		list.add(R.drawable.zx_choose_icon_17_pic);
		list.add(R.drawable.zx_choose_icon_18_pic);
		list.add(R.drawable.zx_choose_icon_19_pic);
		list.add(R.drawable.zx_choose_icon_20_pic);
		list.add(R.drawable.zx_choose_icon_21_pic);
		list.add(R.drawable.zx_choose_icon_22_pic);
		list.add(R.drawable.zx_choose_icon_23_pic);
		list.add(R.drawable.zx_choose_icon_24_pic);

		return list;
	}
	
	private List<Integer> getDatas2() {

		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.zx_choose_icon_25_pic);
		list.add(R.drawable.zx_choose_icon_26_pic);
		list.add(R.drawable.zx_choose_icon_27_pic);
		list.add(R.drawable.zx_choose_icon_28_pic);
		list.add(R.drawable.zx_choose_icon_29_pic);
		list.add(R.drawable.zx_choose_icon_30_pic);
		list.add(R.drawable.zx_choose_icon_31_pic);
		list.add(R.drawable.zx_choose_icon_32_pic);
		list.add(R.drawable.zx_choose_icon_33_pic);
		list.add(R.drawable.zx_choose_icon_34_pic);
		list.add(R.drawable.zx_choose_icon_35_pic);
		list.add(R.drawable.zx_choose_icon_36_pic);

		return list;
	}

	/**
	 * Grid adapter over drawable ids. clickTemp holds the highlighted position, with -1 meaning
	 * none. It is private to this class and nothing here resets it when the list is swapped, so a
	 * highlight stays at the same position across sets.
	 */
	class IAdapter extends CommonListAdapter {

		private LayoutInflater layoutInflater;
        private int clickTemp = -1;  
		private Context mContext;

		

		public IAdapter(Context context) {
			mContext = context;
			layoutInflater = LayoutInflater.from(mContext);
		}
		
		public void setSeclection(int position)  
		{  
			this.clickTemp = position;  
		}  

		@Override
		public View bindView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled view that carries no holder tag is inflated afresh rather than cast, so
			// the holder read in the else branch is never null.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_icon_choose, parent,false);

				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon_choose);
				holder.select = (ImageView) convertView.findViewById(R.id.iv_icon_choose_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// list comes from CommonListAdapter and holds the Integer ids passed to changeDatas.
			holder.icon.setImageResource((Integer) list.get(position));
			if (clickTemp == position) {
				holder.select.setVisibility(View.VISIBLE);
			}else{
				holder.select.setVisibility(View.GONE);
			}

			// A new listener is bound on every bind, so it carries the holder of the view that
			// currently shows this position.
			convertView.setOnClickListener(new IListener(holder));
			return convertView;
		}
		
		class IListener implements View.OnClickListener {
			ViewHolder holder;
			public IListener(ViewHolder holder) {
				this.holder = holder;
			}

			@Override
			public void onClick(View v) {
				// Captures the icon as it is drawn on screen, at its on-screen size, rather than
				// reloading the resource.
				Bitmap bmp = getBitmapFromView(holder.icon);
				Intent resultIntent = new Intent();  
				Bundle bundle = new Bundle();             //新建Bundle对象  
                  
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 does not change the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				byte[] bitmapByte = baos.toByteArray(); 
				bundle.putByteArray("bitmap", bitmapByte);               
				resultIntent.putExtras(bundle); 
                 
				// The caller receives result code 10 with the bytes under "bitmap", and finish
				// closes the picker straight after.
				setResult(10, resultIntent);  
				finish();
			}
		}

		class ViewHolder {
			ImageView icon;
			ImageView select;
		}

	}
	
	/**
	 * Draws a view into a new ARGB_8888 bitmap of the same size, at 4 bytes per pixel; for
	 * example, 120x120 gives 57,600 bytes. Returns null when the view has zero width or height, as
	 * before layout, or when drawing throws.
	 */
	private Bitmap getBitmapFromView(View view) {
		Bitmap bitmap = null;
		try {
			int width = view.getWidth();
			int height = view.getHeight();
			if (width != 0 && height != 0) {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// Places the view at the origin so that draw paints into the bitmap from its
				// top-left corner.
				view.layout(0, 0, width, height);
				view.draw(canvas);
			}
		} catch (Exception e) {
			bitmap = null;
			e.getStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSwitch) {
			
			this.count ++ ;
			
			// For example, count 5 gives 5 % 3 == 2, so the second set is shown. Because count
			// starts at 1 and only rises, the three branches cover every value.
			if (count % 3 == 1) {
				adapter.changeDatas(getDatas());
			}else if (count % 3 == 2) {
				adapter.changeDatas(getDatas1());
			}else if (count % 3 == 0) {
				adapter.changeDatas(getDatas2());
			}
			
		}

	}

}
