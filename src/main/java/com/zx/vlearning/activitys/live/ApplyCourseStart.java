/*
 * Lets a user start a live-course application by entering a title and description, picking up to
 * ten pictures shown in a draggable grid, and posting them to the course service. Photos picked in
 * SelectPhotoActivity arrive through the shared static Properties.photoInfos list, which onResume
 * turns into grid tiles via fitSizeImg and addImageToComponent; delete buttons and onDestroy
 * remove entries from that same list. The grid's adapter is built on the source list, which starts
 * with the add tile, and drag moves swap entries in it. Title and description are saved to
 * preferences before going to the photo picker and are restored when the activity is started with
 * flag "1"; on any other start an agreement popup appears shortly after launch. A successful
 * submit opens the second step, and its result code 888 closes this screen too.
 */
package com.zx.vlearning.activitys.live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.asyTask.OnFinishTaskListenerAdaper;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.DeviceUtil;
import com.cyberway.frame.utils.FileUtils;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.live.adapter.GridViewAdapter;
import com.zx.vlearning.activitys.live.view.DragGridView;
import com.zx.vlearning.activitys.live.view.DragScrollView;
import com.zx.vlearning.activitys.live.view.ImageViewComponent;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.SheetView;
import com.zx.vlearning.components.photoAlbum.SelectPhotoActivity;
import com.zx.vlearning.components.photoAlbum.bean.PhotoInfo;
import com.zx.vlearning.utils.Properties;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives drag-reorder callbacks from the grid through onChange.
 */
public class ApplyCourseStart extends BaseActivity implements View.OnClickListener,DragGridView.OnChanageListener {
	
	private EditText courseTitle,courseDesc;
	private ImageButton back,finish;
	private Button nextStep,sure;
	private TextView title,noteTitle;
	private LinearLayout contextLayout;
	private ImageViewComponent component;
	/**
	 * Number of grid columns, set by computerImageSize in onCreate before initView runs;
	 * initLayoutParams divides by it, so it must be set first and must not be zero.
	 */
	private int imageSize = 0;
	private ProgressDialog progressBar;
	/**
	 * Backing list handed to the grid adapter, starting with the add tile; onChange swaps entries
	 * here and each delete button removes its tile here, followed by notifyDataSetChanged.
	 */
	private List<View> source = new LinkedList<View>();
	private DragGridView dragGridView;
	private ImageView addImg;
	private DragScrollView scrollView;
	private GridViewAdapter gridViewAdapter;
	private CircleListModel model;
	private SharedPreferences preferences;
	private PopupWindow window;
	/**
	 * Posts showNoteWindow 300 ms after a fresh start; onDestroy removes the callback so the popup
	 * is not opened for a destroyed activity.
	 */
	private android.os.Handler handler = new Handler();
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			showNoteWindow();
		}
	};
	
	/**
	 * 流程入口方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_start_course);
		// Must run before initView, which takes the column count and tile sizes from imageSize.
		imageSize = computerImageSize();
		
		model = ((CustomApplication) getApplication()).getCircleListModel();
		
		initView();
		initEvent();
		preferences = getSharedPreferences("ApplyCourseStart", BaseActivity.MODE_PRIVATE);
		// Flag "1" restores the text saved in onClick before the photo picker opened. Any other
		// value, including a missing extra, starts fresh: the shared photo list and the saved text
		// are wiped and the agreement popup is scheduled.
		String flag = getIntent().getStringExtra("flag");
		if (StringUtils.equals(flag, "1")) {
			courseDesc.setText(preferences.getString("courseDesc", ""));
			courseTitle.setText(preferences.getString("courseTitle", ""));
		} else {
			Properties.photoInfos.clear();
			// Posted rather than called here because showNoteWindow anchors a PopupWindow on the
			// layout, which has to be attached to its window first.
			handler.postDelayed(runnable, 300);
			preferences.edit().clear().commit();
		}
	}
	
	/**
	 * Columns that fit across the screen: 10 dp is taken off the width once, then each column
	 * needs 90 dp plus 10 dp on both sides. For a 720 px screen with scaled density 2: im = 20,
	 * itemPage = 180, width = 700, and 700 / 220 = 3 columns.
	 */
	private int computerImageSize() {
		int width = DeviceUtil.getScreenPixels(this).widthPixels;
		int itemPage = 90;
		int im = 10;
		im = ApplyCourseStart.dip2px(im, DeviceUtil.getScreenPixels(this).scaledDensity);
		itemPage = ApplyCourseStart.dip2px(itemPage, DeviceUtil.getScreenPixels(this).scaledDensity);
		width -= im;
		int size = width / (im * 2 + itemPage);
		return size;
	}
	
	/**
	 * 为相关控件设置监听
	 */
	private void initEvent(){
		addImg.setOnClickListener(this);//添加图片
		nextStep.setOnClickListener(this);//下一步
		back.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		scrollView = findViewById(R.id.apply_start_main_layout);//最外层布局
		courseTitle = findViewById(R.id.apply_start_et_title);//课程名称
		courseDesc = findViewById(R.id.apply_start_et_desc);//课程简介
		
		title = findViewById(R.id.tvTopTitle);
		title.setText("申请开课");
		
		back = findViewById(R.id.ibtnLeft);
		back.setVisibility(View.VISIBLE);
		
		nextStep = findViewById(R.id.btnRight);
		nextStep.setVisibility(View.VISIBLE);
		nextStep.setText("| 下一步");
		nextStep.setBackgroundDrawable(new BitmapDrawable());
		nextStep.setTextColor(Color.WHITE);
		
		contextLayout = findViewById(R.id.apply_start_ll_img);//包含图片的框体
		
		// The add tile is an ordinary grid item, so it counts in the adapter; onResume and
		// submitTask subtract one for it.
		addImg = new ImageView(this);
		addImg.setBackgroundResource(R.drawable.lessonsetup_btn_add);
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		Properties.goBackActivityFromImage = ApplyCourseStart.class;
		addImg.setLayoutParams(initLayoutParams(p));
		
		source.add(addImg);
		gridViewAdapter = new GridViewAdapter(source);
		dragGridView = findViewById(R.id.dragGridView);
		scrollView.setGridView(dragGridView);
		
		dragGridView.setSmoothScrollbarEnabled(false);
		dragGridView.setNumColumns(imageSize);
		
		dragGridView.setOnChangeListener(this);
		dragGridView.setAdapter(gridViewAdapter);
		
		
	}

	@Override
	public void onClick(View v) {
		if (v == addImg) {
			Intent photoIntent = new Intent();
			photoIntent.setClass(this, SelectPhotoActivity.class);
			startActivity(photoIntent);
			// The texts are saved here so that a later start with flag "1" can refill them in
			// onCreate.
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("courseDesc", courseDesc.getText().toString());
			edit.putString("courseTitle", courseTitle.getText().toString());
			edit.commit();
		}else if(v==nextStep){
			submitTask();
		}else if (v == back) {
			finish();
		}else if (v == finish) {
			finish();
		}else if (v == sure) {
			if (window != null) {
				window.dismiss();
			}
		}
	}
	
	@Override
	protected void onResume() {
		// count includes the add tile, so count - 1 photos are already shown; 11 means ten photos
		// and a full grid.
		int count = gridViewAdapter.getCount();
		if (count != 11) {
			// Nothing is added when the shared list holds no more entries than the tiles already
			// shown.
			if (Properties.photoInfos.size() == 0 || Properties.photoInfos.size() < count) {
				super.onResume();
				return;
			}
			// Only entries beyond those already shown become tiles. E.g. with two photos shown
			// (count 3) and five in the list, i runs 2, 3, 4 and adds three tiles, making count 6.
			for (int i = count-1; i < Properties.photoInfos.size(); i++) {
				PhotoInfo info = Properties.photoInfos.get(i);
				Bitmap bitmap = fitSizeImg(info .getPath_absolute());
				// Once the grid holds 11 items, the remaining entries are dropped from the shared
				// list; i-- keeps the loop on the same index after the removal so the next entry
				// is not skipped.
				if(gridViewAdapter.getCount() == 11){
					Properties.photoInfos.remove(i--);
				}
				else {
					addImageToComponent(bitmap , info.getImage_id());
				}
			}
		}
		super.onResume();
	}
	
	/**
	 * 计算网格中每一项的宽高
	 */
	private AbsListView.LayoutParams initLayoutParams(AbsListView.LayoutParams p) {
		DisplayMetrics m = DeviceUtil.getScreenPixels(this);
		int im = 10;
		im = ApplyCourseStart.dip2px(im, DeviceUtil.getScreenPixels(this).scaledDensity);
		int w = imageSize * im * 2;
		int width = m.widthPixels - w;
		width -= im;
		width = width / imageSize;
		if (p == null) {
			p = new AbsListView.LayoutParams(width, width);
		}else {
			p.width = width;
			p.height = width;
		}
		return p;
	}
	
	/**
	 * 提交
	 */
	private void submitTask(){
		// Both texts must be non-blank; otherwise a toast is shown and nothing is sent.
		if (StringUtils.isBlank(courseTitle.getText().toString())) {
			showToastShort("课程标题不能为空");
			return ;
		}
		if (StringUtils.isBlank(courseDesc.getText().toString())) {
			showToastShort("课程简介不能为空");
			return ;
		}
		HttpParam p = new HttpParam();
		p.setUrl("http://www.learning.example/course/liveCourseService.jws?firstStepApplyForCourse");
		p.setType("POST");
		p.setParam("name", courseTitle.getText().toString());
		p.setParam("introduction", courseDesc.getText().toString());
		p.setParam("studyCircle", model.getId());
		// One less than the count because of the add tile; each remaining grid child is cast to a
		// FrameLayout whose first child is the photo ImageView.
		int size = dragGridView.getCount()-1;
		for (int i = 0; i < size; i++) {
			FrameLayout ff = (FrameLayout) dragGridView.getChildAt(i);
			ImageView image = (ImageView) ff.getChildAt(0);
			// The bitmap comes from the view's drawing cache, so what is uploaded is the tile as
			// rendered on screen rather than the picked file.
			image.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(image.getDrawingCache());
			image.destroyDrawingCache();
			// The images are named imgFile1 to imgFileN in grid order, so dragging tiles changes
			// the upload order, and imgCount sends N.
			p.setParam("imgFile" + (i+1), bitmap);
		}
		p.setParam("imgCount", size+"");
		ModelTask task = new ModelTask(p, this, null, 3);
		task.setNeedShowDialog(true);
		task.setDialogText("正在提交数据");
		task.setOnFinishTaskListener(new OnFinishTaskListenerAdaper() {
			@Override
			public void success(Object modelEntity) {
				try {
					// The reply's "obj" field is the id handed to the second step; a reply that is
					// not JSON or has no such field ends in the toast below.
					JSONObject obj = new JSONObject(modelEntity.toString());
					String id = obj.getString("obj");
					Intent intent = new Intent(ApplyCourseStart.this, ApplyStartCourseSeconde.class);
					intent.putExtra("id", id);
					// Request code 888 is checked in onActivityResult, where a result code of 888
					// also finishes this screen.
					startActivityForResult(intent, 888);
				} catch (JSONException e) {
					showToastShort("json转换异常");
				}
			}
			@Override
			public void fail(BaseTask.RemoteTaskException modelEntity) {
				showToastShort(modelEntity.getErrorMessage());
			}
		});
		task.execute();
	}
	
	/**
	 * 打开相册
	 */
	private void openImageFile() {

		String [] datas = {"相机" , "相册"};
		SheetView sheetView = new SheetView(this , datas);
		sheetView.setLisenter(new SheetView.Lisenter() {

			@Override
			public void onSelect(int position) {
				// Position 1 opens the camera, which writes to pic.png in the app image folder;
				// position 2 picks from the gallery. Request codes 1 and 2 go to the matching
				// branches of onActivityResult.
				if (position == 1) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(ApplyCourseStart.this)+"pic.png"));  
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					try {  
					    intent.putExtra("return-data", true);  
					    startActivityForResult(intent, 1);  
					} catch (ActivityNotFoundException ex) {  
						AlertDialogUtil.showDialog(ApplyCourseStart.this, "温馨提示", "该手机摄像头存在问题！");
					} 
				}else if(position == 2){
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
                    startActivityForResult(intent, 2);
				}
			}
		});
		sheetView.show();
	}
	
	/**
	 * Builds the agreement popup. It assigns the finish and sure fields so onClick can recognise
	 * the popup's buttons, loads the agreement page into a WebView behind a progress dialog, and
	 * shows the popup full screen over the main layout.
	 */
	private void showNoteWindow(){
		View v = getLayoutInflater().inflate(R.layout.apply_note_window, null);
		finish = v.findViewById(R.id.ibtnLeft);
		finish.setVisibility(View.VISIBLE);
		
		sure = v.findViewById(R.id.apply_note_window_sure);
		
		noteTitle = v.findViewById(R.id.tvTopTitle);
		noteTitle.setText("申请直播课堂协议");
		noteTitle.setTextSize(18);
		
		finish.setOnClickListener(this);
		sure.setOnClickListener(this);
		
		WebView web = v.findViewById(R.id.apply_note_window_web);
		WebSettings settings=web.getSettings();
		settings.setJavaScriptEnabled(true);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); 
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// Dismissed by onPageFinished below.
		progressBar = ProgressDialog.show(this, "正在加载", "请稍后...");
		web.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links clicked inside the page load in the same WebView instead of opening
				// elsewhere.
				view.loadUrl(url);
				return true;
			}
			
			public void onPageFinished(final WebView view,final String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				}
			
			// An error is shown twice, as a short toast and as an alert whose only button simply
			// closes it.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(ApplyCourseStart.this, description, Toast.LENGTH_SHORT).show();
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}
		});
		String url = "http://www.learning.example/resource/classpath:com/cyberway/lms/skin/default/images/ALP.html";
		web.loadUrl(url);
		
		DisplayMetrics m = DeviceUtil.getScreenPixels(this);
		// The content box takes half the screen height and four fifths of the width, e.g. 1280 x
		// 720 gives 640 by 576 px; the popup itself fills the screen around it.
		int h = m.heightPixels / 2;
		int w = m.widthPixels / 5 * 4;
		LinearLayout main = v.findViewById(R.id.apply_note_window_layout);
		LinearLayout.LayoutParams p = (android.widget.LinearLayout.LayoutParams) main.getLayoutParams();
		if (p != null) {
			p.height = h;
			p.width = w;
		}
		window = new PopupWindow(v);
		window.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		window.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		
		// Touches outside do not dismiss it, and being focusable it takes key input ahead of the
		// activity.
		window.setOutsideTouchable(false);
		
		window.setFocusable(true);
		window.showAtLocation((View) findViewById(R.id.apply_start_main_layout), Gravity.CENTER, 0, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// 拍照返回
				Uri.fromFile(new File(FileUtils.getAppImageFilePath(this)+"pic.png"));
			}else if (requestCode == 2) {
				//相册中取到了相片
				Uri uri = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA};
				Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor.getString(actual_image_column_index);
				File file = new File(img_path);
				Uri.fromFile(file);
			}
		}else if (requestCode == 888 && resultCode == 888) {
			finish();
		}
	}
	
	/**
	 * 将图片添加到组件
	 * @param b
	 * @param position
	 */
	private void addImageToComponent(Bitmap b , final int position){
		// Each photo tile is inflated from ppt_photo_view; its root view is what goes into the
		// adapter and what the delete button removes through the tag set below.
		View v = LayoutInflater.from(this).inflate(R.layout.ppt_photo_view, null);
		
		final ImageView imgView = v.findViewById(R.id.iv);
		imgView.setImageBitmap(b);
		
		Button btnDel = v.findViewById(R.id.btn_del);
		btnDel.setTag(v);
		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here v is the delete button, whose tag is the tile root. The position argument
				// is compared with each PhotoInfo's image id, so deleting a tile also drops the
				// last matching entry from the shared list and onResume does not add it back.
				source.remove(v.getTag());
				for (int i = Properties.photoInfos.size()-1; i >= 0; i--) {
					PhotoInfo in = Properties.photoInfos.get(i);
					if (in.getImage_id() == position) {
						Properties.photoInfos.remove(i);
						break;
					}
				}
				gridViewAdapter.notifyDataSetChanged();
				// A slot is free again, so the add tile reappears if it was hidden.
				addImg.setVisibility(View.VISIBLE);
			}
		});
		AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(initLayoutParams(p));
		gridViewAdapter.addView(v);
		// Up to 10 items the grid grows to fit every row: rows = ceil(source.size() / imageSize).
		// E.g. 5 items in 3 columns gives 1 + 1 = 2 rows of 193 px, which is 386 px. Above 10
		// items the add tile is hidden instead.
		if (gridViewAdapter.getCount() <= 10) {
			DisplayMetrics m = DeviceUtil.getScreenPixels(this);
			int im = 10;
			im = ApplyCourseStart.dip2px(im, DeviceUtil.getScreenPixels(this).scaledDensity);
			LinearLayout.LayoutParams out = (LinearLayout.LayoutParams) dragGridView.getLayoutParams();
			int size = source.size() / imageSize + (source.size() % imageSize==0 ? 0: 1);
			out.height = (p.height) * size;
			dragGridView.setLayoutParams(out);
		}else {
			addImg.setVisibility(View.GONE);
		}
	}
	
	/** 
	 * 获取原始图片的初始缩放值 
	 *  
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return int 
	 */  
	public int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {  
	    double w = options.outWidth;  
	    double h = options.outHeight;  
	  
	    // lowerBound is the smallest factor that keeps w*h / factor² within maxNumOfPixels, and
	    // upperBound is the largest that keeps both sides at least minSideLength; -1 switches
	    // either limit off, with upperBound then defaulting to 128. E.g. 4000 x 3000 with
	    // 1,000,000 pixels: sqrt(12) = 3.46, so lowerBound is 4.
	    int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));  
	    int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));  
	  
	    if (upperBound < lowerBound) {  
	        // return the larger one when there is no overlapping zone.  
	        return lowerBound;  
	    }  
	  
	    // If only minSideLength is set, the result is upperBound, e.g. 4000 x 3000 with 1000 gives
	    // min(4, 3) = 3. If both were set here, the check above would already have returned 4.
	    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {  
	        return 1;  
	    } else if (minSideLength == -1) {  
	        return lowerBound;  
	    } else {  
	        return upperBound;  
	    }  
	}
	
	/**
	 * Adds 0.5 before the int cast so positive values round to nearest, e.g. 10 dip at scale 2.75
	 * is 27.5 + 0.5, which gives 28 px.
	 */
	public static int dip2px(float dipValue, float scale){
		return (int)(dipValue * scale + 0.5f);
	}

	@Override
	public void onChange(int from, int to) {
		// Called by the grid when a tile is dragged to another slot; the swap and refresh make the
		// adapter show the new order, which submitTask then uploads.
		Collections.swap(source, from, to);
		gridViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 按文件大小缩小采样读取图片
	 */
	public static Bitmap fitSizeImg(String path){
        
        Bitmap bitmap = null;    
        // A null or empty path returns null without touching the file.
        if(path !=null && path.length()>=1){
            File file = new File(path);
            
            int sampleSize = 1;
            BitmapFactory.Options opts = new BitmapFactory.Options();            
            
            // The sample size depends only on the file size in bytes, not on the image dimensions:
            // e.g. a 512000-byte file falls in the 300-800k band and gets 6. The decoder rounds
            // values that are not powers of two down, so 6 and 10 act as 4 and 8.
            if(file.length() < 20480){ //0-20k
                sampleSize = 1;
            }else if(file.length() < 51200){ // 20-50k
                sampleSize = 2;
            }else if(file.length() < 307200){ // 50-300k
                sampleSize = 4;
            }else if(file.length() < 819200){ // 300-800k
                sampleSize = 6;
            }else if(file.length() < 1048576){ // 800-1024k
                sampleSize = 8;
            }else{
                sampleSize = 10;
            }
            
            opts.inSampleSize = sampleSize;
           
            bitmap = BitmapFactory.decodeFile(file.getPath(), opts); 
           
        }
        return bitmap;
    }
	
	@Override
	protected void onDestroy() {
		// Cancels a pending popup so it is not shown for a destroyed activity; the shared photo
		// list is cleared afterwards so the next start begins empty.
		handler.removeCallbacks(runnable);
		if (window != null) {
			window.dismiss();
		}
		super.onDestroy();
		Properties.photoInfos.clear();
	}
}
