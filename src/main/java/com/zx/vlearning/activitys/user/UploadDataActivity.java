/*
 * Lets the user add up to three images from the gallery or the camera, shows them as thumbnails
 * three to a row, and posts them to the server on save. onClick starts the picker or the camera,
 * each with its own request code. onActivityResult turns the result into a file path, decodes a
 * downsampled bitmap sized by computeInitialSampleSize, appends it to photos and calls initPhoto.
 * initPhoto rebuilds the whole grid from photos each time, so a delete only has to remove the list
 * entry and redraw. upload sends the count and every bitmap in list order, then closes the
 * activity on success.
 */
package com.zx.vlearning.activitys.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.FileUtils;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 功能描述：资料上传
 */
public class UploadDataActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UploadDataActivity";
	
	/**
	 * The request codes tell onActivityResult which launch is returning, and they decide how the
	 * image path is found.
	 */
	private static final int PICK_FROM_CAMERA = 101;
	private static final int PICK_FROM_FILE = 102;
	
	private ImageButton ibtnBack = null;
	private TextView tvTitle = null;
	private Button btnSave = null;
	private LinearLayout llImg = null;
	private ImageButton ibtnPhoto = null;
	private ImageButton ibtnCamera = null;
	
	/**
	 * Bitmaps are kept in display and upload order: entry i is shown in grid cell i and sent as
	 * imgFile(i+1).
	 */
	private ArrayList<Bitmap> photos = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_data);

		this.photos = new ArrayList<Bitmap>();
		this.initViews();
		this.initEvents();
	}

	private void initViews() {
		ibtnBack = (ImageButton) this.findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);

		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		tvTitle.setText("资料上传");

		btnSave = (Button) this.findViewById(R.id.btnRight);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText("| 保存");
		
		llImg = (LinearLayout) this.findViewById(R.id.ll_img);
		
		ibtnPhoto = (ImageButton) this.findViewById(R.id.ibtn_photo);
		ibtnCamera = (ImageButton) this.findViewById(R.id.ibtn_camera);
	}

	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		ibtnPhoto.setOnClickListener(this);
		ibtnCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			this.finish();
		} else if(v == btnSave) {
			if(photos.size() == 0) {
				Toast.makeText(getApplicationContext(), "请至少上传一张图片", Toast.LENGTH_SHORT).show();
			} else {
				upload();
			}
		} else if(v == ibtnPhoto) {
			// Only these two buttons add photos, and both refuse at exactly 3, so the list stays
			// at three or fewer.
			if(photos.size() == 3) {
				AlertDialogUtil.showDialog(this, "温馨提示", "最多只能上传3张图片！");
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		        startActivityForResult(intent, PICK_FROM_FILE);
			}
		} else if(v == ibtnCamera) {
			if(photos.size() == 3) {
				AlertDialogUtil.showDialog(this, "温馨提示", "最多只能上传3张图片！");
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				// The camera writes to one fixed file under the app image path, and
				// onActivityResult rebuilds that same path to read it back, so the two paths must
				// stay identical.
				Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(this) + "pic.png"));
		        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
		        try {  
		            intent.putExtra("return-data", true);
		            startActivityForResult(intent, PICK_FROM_CAMERA);  
		        } catch (ActivityNotFoundException e) {  
		            AlertDialogUtil.showDialog(this, "温馨提示", "该手机摄像头存在问题！");
		        }  
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = null;
			
			// The camera result is read from the EXTRA_OUTPUT file, not from the returned intent.
			if (requestCode == PICK_FROM_CAMERA) {
				uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(this)
						+ "pic.png"));
			} else if (requestCode == PICK_FROM_FILE) {
				// The gallery path comes from the MediaStore DATA column, or from the URI's own
				// path when the query gives no cursor. A null path leaves uri null and adds
				// nothing.
				String[] proj = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				Cursor actualimagecursor = this.managedQuery(data.getData(),
						proj, null, null, null);
				String img_path;
				if (actualimagecursor != null) {
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					img_path = actualimagecursor
							.getString(actual_image_column_index);
				} else {
					img_path = data.getData().getPath();
				}
				if (img_path != null) {
					File file = new File(img_path);
					uri = Uri.fromFile(file);
				}
			}
			if(uri != null) {
				// Decoding takes two passes. The bounds-only pass fills in the dimensions, a
				// sample size is chosen for at most 256*1024 pixels, and then the real decode
				// runs. For example, a 2048x1536 image has 3,145,728 pixels, which is 12 times the
				// limit; ceil(sqrt(12)) is 4, so the image decodes at 512x384.
				BitmapFactory.Options opts = new BitmapFactory.Options();     
				opts.inJustDecodeBounds = true;     
				BitmapFactory.decodeFile(uri.getPath(), opts);      
				opts.inSampleSize = computeInitialSampleSize(opts, -1, 256*1024);     
				opts.inJustDecodeBounds = false;      
				Bitmap b = BitmapFactory.decodeFile(uri.getPath(), opts);
				
				if (b != null) {
					photos.add(b);
					initPhoto();
				}
			}
		}
	}
	
	/**
	 * lowerBound is the smallest factor that brings the pixel count under maxNumOfPixels, and
	 * upperBound is the largest that keeps both sides at least minSideLength, or 128 when that
	 * limit is off. -1 switches either limit off.
	 */
	public int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {     double w = options.outWidth;      double h = options.outHeight;     
           int lowerBound = (maxNumOfPixels == -1) ? 1 :       (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
           int upperBound = (minSideLength == -1) ? 128 :      (int) Math.min(Math.floor(w / minSideLength),          Math.floor(h / minSideLength));
           if (upperBound < lowerBound) {          
        	   // return the larger one when there is no overlapping zone.          
        	   return lowerBound;    
           }     
           		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {          
           			 return 1;     
           		} else if (minSideLength == -1) {          
           			 return lowerBound;     
           		 				} else {          
           		 			return upperBound;      }
    }
	
	/** 初始化照片显示 */
	private void initPhoto() {
		llImg.removeAllViews();
		// Each square cell is a third of the screen width after 25 px is taken off. For example,
		// 720 px gives (720-25)/3 = 231 px.
		int width = (DeviceUtil.getScreenPixels(this).widthPixels - 25) / 3;
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.setMargins(10, 5, 10, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		LinearLayout llItem = null;
		for (int i = 0; i < photos.size(); i++) {
			// A new horizontal row starts at every third photo, so indices 0–2 fill the first row
			// and index 3 starts the second.
			if (i % 3 == 0) {
				llItem = new LinearLayout(this);
				llItem.setOrientation(LinearLayout.HORIZONTAL);
				llImg.addView(llItem, llParams);
			}
			View itemView = LayoutInflater.from(this).inflate(
					R.layout.photo_view, null);
			llItem.addView(itemView, params);
			ImageView imgView = (ImageView) itemView.findViewById(R.id.iv);
			imgView.setImageBitmap(photos.get(i));
			Button btnDel = (Button) itemView.findViewById(R.id.btn_del);
			// The tag holds i+1. Subtracting 1 unboxes it to an int, so remove(int) deletes by
			// position, and the redraw renumbers every tag.
			btnDel.setTag(i + 1);
			btnDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					photos.remove((Integer) v.getTag() - 1);
					initPhoto();
				}
			});
		}
	}
	
	/** 图片上传 */
	@SuppressWarnings("rawtypes")
	private void upload() {
		HttpParam param = new HttpParam();
		param.setType("POST");
		param.setUrl("http://www.app.example/user/userService.jws?changeData&");
		// imgCount tells the server how many imgFileN parameters follow, numbered from 1.
		param.setParam("imgCount", String.valueOf(photos.size()));
		for(int i = 0; i < photos.size(); i++) {
			param.setParam("imgFile" + (i + 1), photos.get(i));
		}
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
				
			}
			@Override
			public void success(Object value) {
				Toast.makeText(getApplicationContext(), "图片上传成功...", Toast.LENGTH_SHORT).show();
				// The activity closes only on success. After a failure, photos keeps its contents,
				// so saving can be tried again.
				UploadDataActivity.this.finish();
			}
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(UploadDataActivity.this.getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}
}
