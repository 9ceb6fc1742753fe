/*
 * Shows the feedback comments on one entity as a chat-style list, and lets the user post text with
 * emoticons, copy or delete entries, and pick or shoot a picture. onCreate reads entityId and
 * createUserId from the intent, builds the views, wires the listeners and loads page 1. loadData
 * fetches a page into the adapter, either replacing the list or adding the page at the top, and a
 * pull on the list header loads the next page. submitData posts the typed text and then reloads
 * from page 1. Tapping a bubble opens a popup whose Listener copies the text or passes it to
 * delMsg. pageIndex, popupWindow and the adapter's list are shared across these calls.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.BitmapUtil;
import com.cyberway.frame.utils.FileUtils;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.models.KBFeekBackModel;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.activitys.user.UserCenterActivity;
import com.zx.vlearning.activitys.user.personal.UserInfoActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KBFeekBackActivity extends BaseActivity  implements View.OnClickListener {
	private final String TAG = KBFeekBackActivity.class.getSimpleName();
	private ImageButton btnLeft = null;
	private TextView tvTitle = null;
	
	private Adapter adapter = null;
	private RefreshListView listView = null;
	private ImageButton ibtnAdd = null;
	private EditText etContent = null;
	private Button btnSend = null;
	private LinearLayout llBottom = null;
	private ImageButton ibtnExp = null, ibtnPic= null, ibtnCamera = null;
	private FaceView faceView = null;
	private InputMethodManager imm = null;
	private CustomApplication application = null;
	private BitmapManage bitmapManage = null;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the camera
	 * and gallery results both lead to a crop request, whose result comes back as CROP_PHOTO.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	private static final int CROP_PHOTO = 3;
	
	/**
	 * A timer task posts message 100 to the handler, and the handler runs loadData on the thread
	 * that created it, so that list and view updates stay off the timer's own thread.
	 */
	private Timer timer = new Timer("KBFeekBack");
	private TimerTask timeTask = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(100);
		}
	};
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			loadData();
			return false;
		}
	});
	/**
	 * Both values come from the launching intent and stay null when the intent lacks them;
	 * loadData sends them as query parameters and submitData sends entityId.
	 */
	private String entityId = null, createUserId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_details);
		Intent intent = getIntent();
		if (intent != null) {
			entityId = intent.getStringExtra("entityId");
			createUserId = intent.getStringExtra("createUserId");
		}
		bitmapManage = BitmapManage.getInstance(this);
		application = (CustomApplication) getApplication();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Page 1 must be set before the first loadData so that it shows the header spinner and
		// replaces the list instead of adding to it.
		pageIndex = 1;
		initViews();
		initEvents();
		loadData();
	}
	
	private void initViews() {
		btnLeft = (ImageButton) findViewById(R.id.ibtnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		// The send button starts disabled; the text watcher in initEvents enables it once the
		// trimmed input is not empty.
		tvTitle.setText("反馈");
		adapter = new Adapter(this);
		listView = (RefreshListView) findViewById(R.id.list_view);
		listView.setScrollbarFadingEnabled(true);
		listView.setAdapter(adapter);
		ibtnAdd = (ImageButton) findViewById(R.id.ibtn_add);
		ibtnAdd.setVisibility(View.GONE);
		etContent = (EditText) findViewById(R.id.et_content);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setEnabled(false);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ibtnExp = (ImageButton) findViewById(R.id.ibtn_exp);
		ibtnPic = (ImageButton) findViewById(R.id.ibtn_pic);
		ibtnCamera = (ImageButton) findViewById(R.id.ibtn_camera);
		faceView = (FaceView) findViewById(R.id.face_view);
		
	}
	private void initEvents() {
		btnLeft.setOnClickListener(this);
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull on the header asks for the next page number; a failed load undoes this
				// step in loadData's fail handler, so the next pull retries the same page.
				pageIndex ++;
				loadData();
			}
		});
		ibtnAdd.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimming first means input made only of spaces keeps the send button disabled;
				// clearing the text after a successful send disables it again through this same
				// path.
				if (StringUtil.isEmpty(etContent.getText().toString().trim())) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
				}
			}
		});
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the input closes the attachment panel and the emoticon panel, so the
				// soft keyboard never shares the screen with either one.
				if (hasFocus) {
					llBottom.setVisibility(View.GONE);
					faceView.setVisibility(View.GONE);
				}
			}
		}); //输入框监听
		ibtnAdd.setOnClickListener(this);
		/***开始/表情/图片/拍照**/
		ibtnExp.setOnClickListener(this);
		ibtnPic.setOnClickListener(this);
		ibtnCamera.setOnClickListener(this);
		
		faceView.setSelectLisenter(new FaceView.SelectLisenter() {
			@Override
			public void onSelect(FaceView faceView, String faceName) {
				// The emoticon is wrapped in brackets and inserted at the cursor; if the cursor is
				// missing or at the end, for example index 5 in 5 characters, the text is
				// appended, which gives the same result at the end.
				int index = etContent.getSelectionEnd();
				Editable editable = etContent.getEditableText();
				if (index<0 || index>=editable.length()) {
					editable.append(FaceView.formatImage("["+faceName+"]", KBFeekBackActivity.this));
				} else {
					editable.insert(index, FaceView.formatImage("["+faceName+"]", KBFeekBackActivity.this));
				}
			}
		});
	}
	private PopupWindow popupWindow = null;
	/**
	 * Builds a horizontal popup with a copy button tagged 1 and a delete button tagged 2, each
	 * with its own Listener bound to the tapped model; Listener reads the tag to choose the
	 * action.
	 */
	private void alert(View v, final KBFeekBackModel model) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.HORIZONTAL);
		
		Button btnCopy = new Button(this);
		btnCopy.setTag(1);
		btnCopy.setBackgroundResource(R.drawable.btn_msg_menu_copy_selector);
		btnCopy.setOnClickListener(new Listener(model));
		llMain.addView(btnCopy, params);
		
		Button ibtnDel = new Button(this);
		ibtnDel.setTag(2);
		ibtnDel.setBackgroundResource(R.drawable.btn_msg_menu_del_selector);
		ibtnDel.setOnClickListener(new Listener(model));
		llMain.addView(ibtnDel, params);
		
		// The field is replaced each time, so Listener always dismisses the popup that was opened
		// last.
		popupWindow = null;
		popupWindow = new PopupWindow(llMain, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Setting a background drawable together with outside touch lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);    
        // The offsets move the popup left by half the bubble's width and up by twice its height
        // plus 20; for a 200 by 60 bubble that is x -100 and y -140, which puts it above the
        // bubble.
        popupWindow.showAsDropDown(v, -v.getWidth()/2, -v.getHeight()*2-20);
	}
	
	private class Listener implements View.OnClickListener {
		private KBFeekBackModel model = null;
		
		public Listener(KBFeekBackModel model) {
			this.model = model;
		}
		@Override
		public void onClick(View v) {
			// Tag 1 is the copy button; any other tag is treated as delete. The popup is closed
			// after either action.
			int tag = (Integer) v.getTag();
			if (tag == 1) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(model.getContent());
			} else {
				delMsg(model);
			}
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnLeft) {
			finish();
		} else if (v == ibtnExp) {
			if (faceView.getVisibility() == View.GONE) {
				llBottom.setVisibility(View.GONE);
				faceView.setVisibility(View.VISIBLE);
			} else {
				llBottom.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
				imm.showSoftInput(etContent, 2);
			}
		} else if (v == btnSend) {
			// Hides the keyboard and both panels before posting, so the list is fully visible when
			// the reload after a successful post scrolls it.
			imm.toggleSoftInput(0, 2);
			llBottom.setVisibility(View.GONE);
			faceView.setVisibility(View.GONE);
			submitData();
		} else if (v == ibtnAdd) {
			faceView.setVisibility(View.GONE);
			// The attachment panel and the soft keyboard take turns: opening the panel hides the
			// keyboard, and closing it shows the keyboard.
			if (llBottom.getVisibility() == View.GONE) {
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				llBottom.setVisibility(View.VISIBLE);
			} else {
				imm.showSoftInput(etContent, 2);
				llBottom.setVisibility(View.GONE);
			}
		} else if (v == ibtnPic) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    startActivityForResult(intent, PICK_FROM_FILE);
		} else if (v == ibtnCamera) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes to a fixed file, pic.png, in the app's image folder;
			// onActivityResult rebuilds the same path instead of reading it from the returned
			// intent.
			Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(KBFeekBackActivity.this)+"pic.png"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			try {
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PICK_FROM_CAMERA);
			} catch (ActivityNotFoundException e)  {
				// The dialog is shown only when no activity can handle the capture intent.
				AlertDialogUtil.showDialog(this, "温馨提示", "该手机摄像头存在问题！");
		    }
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timeTask.cancel();
		timer.cancel();
	}

	/**从相册获取图片/摄像头拍摄**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for all three request codes.
		if (resultCode != RESULT_OK) {
			return;
		}
        if ( requestCode == PICK_FROM_CAMERA ) {
        	Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(KBFeekBackActivity.this)+"pic.png"));
        	doCrop(uri);
        } else if (requestCode == PICK_FROM_FILE){
        	// A gallery pick carries the chosen image's URI in the result intent, which is handed
        	// straight to the crop step.
        	doCrop(data.getData());
        } else {
        	// Only the crop result reaches this branch; the cropped bitmap is read from the "data"
        	// extra, which doCrop requests through return-data.
        	String pictureDir = FileUtils.getAppImageFilePath(KBFeekBackActivity.this);
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                if (photo == null) {
                	return;
                } else {
                	// The crop is saved over pic.png, and its bounds are decoded first, without
                	// pixels, so that the sample size can be chosen before the full decode.
                	BitmapUtil.saveBitmapToSDCard(photo, pictureDir, "pic.png");
                	/**限制图片大小**/
        			BitmapFactory.Options opts = new BitmapFactory.Options();
        			opts.inJustDecodeBounds = true;
        			BitmapFactory.decodeFile(pictureDir+"pic.png", opts);
        			// Asks for a sample size that keeps the decoded image at about 262144 pixels
        			// or fewer, with no limit on side length.
        			opts.inSampleSize = computeInitialSampleSize(opts, -1, 1024*256);
        			opts.inJustDecodeBounds = false;
        			Bitmap bitmap = BitmapFactory.decodeFile(pictureDir+"pic.png", opts);
        			ByteArrayOutputStream stream = new ByteArrayOutputStream();
        			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        			llBottom.setVisibility(View.GONE);
        			faceView.setVisibility(View.GONE);
                }
            }
        }
	}
	
	/**
	 * Asks a crop activity for a square 1:1 crop scaled to 300 by 300 and returned as bitmap data;
	 * its result comes back with the CROP_PHOTO request code.
	 */
	private void doCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, CROP_PHOTO);
	}
	
	/**
	 * 限制图片大小方法
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options,
	        int minSideLength, int maxNumOfPixels) {
	    // Computes a power-free sample divisor from the bounds in options: lowerBound is the
	    // smallest whole factor that brings the pixel count under maxNumOfPixels, and upperBound
	    // is the largest factor that keeps both sides at least minSideLength. A value of -1 turns
	    // a limit off. Example: 2000 by 1500 with max 262144 and no side limit gives
	    // ceil(sqrt(3000000 / 262144)) = ceil(3.38) = 4.
	    double w = options.outWidth;
	    double h = options.outHeight;
	 
	    int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w
	            * h / maxNumOfPixels));
	    // With a side limit of 100, the same 2000 by 1500 image gives upperBound min(20, 15) = 15;
	    // without a side limit, 128 is used as the upper bound.
	    int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
	            Math.floor(w / minSideLength), Math.floor(h / minSideLength));
	 
	    if (upperBound < lowerBound) {
	        // return the larger one when there is no overlapping zone.
	        return lowerBound;
	    }
	 
        // Where the bounds overlap, the side limit wins when it is set; otherwise the pixel bound
        // is used, and with no limits at all the result is 1.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
	}
	
	private void loadData() {
		// The header spinner is shown only for page 1, because for later pages the pull-to-refresh
		// header is already visible.
		if (pageIndex == 1) {
			listView.showHeaderLoading();
		}
		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		httpParam.setUrl("http://www.learnhost.example/common/commonService.jws?listMyComment" +
				"&userId="+createUserId+"" +
				"&entityId="+entityId+"" +
				"&page_no="+pageIndex+"" +
				"&page_size="+PAGE_SIZE);
		ModelTask httpTask = new ModelTask(httpParam, this, KBFeekBackModel.class, 1);
		httpTask.setNeedShowDialog(false);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void update(int process) {}
			@Override
			public void success(Object value) {
				listView.showHeaderDone();
				List<KBFeekBackModel> datas = (List<KBFeekBackModel>) value;
				// Each page is reversed before display, and later pages are inserted at index 0,
				// so older pages go above the ones already loaded while each page keeps its
				// reversed order.
				Collections.reverse(datas);
				if (pageIndex == 1) {
					adapter.changeDatas(datas);
					// After a first-page load the list scrolls to its last row, as in a chat view.
					listView.setSelection(listView.getCount() - 1);
					if (datas.size() == 0) {
						Toast.makeText(KBFeekBackActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
					}
				} else {
					adapter.addDatas(datas, 0);
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				listView.showHeaderDone();
				// Rolls back the increment made by the header refresh; page 1 is never
				// decremented, so the page number cannot drop below 1.
				if (pageIndex > 1) {
					pageIndex --;
				}
				Toast.makeText(KBFeekBackActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
	
	private void submitData(){
		// The study circle comes from the application object, so a circle must have been set there
		// before a send; its id is posted along with the entity.
		CircleListModel circleModel = application.getCircleListModel();
		HttpParam httpParam = new HttpParam();
		httpParam.setType("POST");
		httpParam.setUrl("http://www.learnhost.example/common/commonService.jws?comment");
		httpParam.setParam("studyCircle", circleModel.getId());
		httpParam.setParam("entityId", entityId);
		httpParam.setParam("entityType", "6");
		httpParam.setParam("content", etContent.getText().toString());
		httpParam.setParam("parentId", "");
		httpParam.setParam("location", "");
		httpParam.setParam("level", "2");
		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int process) {}
			
			@Override
			public void success(Object value) {
				/**需重新查询数据*/
				etContent.setText("");
				pageIndex = 1;
				loadData();
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(KBFeekBackActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
	
	private class Adapter extends CommonListAdapter {
		private Context context = null;
		HolderView holderView = null;
		LayoutInflater layoutInflater = null;

		public Adapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View bindView(final int position, View convertView, ViewGroup parent) {
			// Rows are reused through the view tag; a view without a HolderView tag is inflated
			// again instead of being cast.
			if (convertView == null || convertView.getTag() == null) {
				holderView = new HolderView();
				convertView = layoutInflater.inflate(R.layout.item_msg_view, null);
				holderView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holderView.llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
				holderView.ivLeftIcon =  (CircleImageView) convertView.findViewById(R.id.iv_left_icon);
				holderView.llLeftContent = (LinearLayout) convertView.findViewById(R.id.ll_left_content);
				holderView.tvLeftContent = (TextView) convertView.findViewById(R.id.tv_left_content);
				holderView.ivLeftImg = (ImageView) convertView.findViewById(R.id.iv_left_img);
				holderView.tvLeftName = (TextView) convertView.findViewById(R.id.tv_msg_name);
				holderView.llRight = (LinearLayout) convertView.findViewById(R.id.ll_right);
				holderView.ivRightIcon =  (CircleImageView) convertView.findViewById(R.id.iv_right_icon);
				holderView.llRightContent = (LinearLayout) convertView.findViewById(R.id.ll_right_content);
				holderView.tvRightContent = (TextView) convertView.findViewById(R.id.tv_right_content);
				holderView.ivRightImg = (ImageView) convertView.findViewById(R.id.iv_right_img);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			final KBFeekBackModel model = (KBFeekBackModel) list.get(position);
			holderView.tvTime.setText(model.getCreatedDate());
			// Comments whose user id matches the signed-in user are drawn on the right without a
			// name; all others are drawn on the left with the author's name. The photo path is
			// prefixed with the server host before it is loaded.
			if (application.getUserModel().getId().equals(model.getUserId())) {
				holderView.llLeft.setVisibility(View.GONE);
				holderView.llRight.setVisibility(View.VISIBLE);
				bitmapManage.get("http://www.learnhost.example" + model.getUserPhoto(), holderView.ivRightIcon);
				holderView.tvRightContent.setVisibility(View.VISIBLE);
				holderView.ivRightImg.setVisibility(View.GONE);
				holderView.tvRightContent.setText(FaceView.formatImage(model.getContent(), context));
			} else {
				holderView.llLeft.setVisibility(View.VISIBLE);
				holderView.llRight.setVisibility(View.GONE);
				holderView.tvLeftName.setText(model.getUserName());
				bitmapManage.get("http://www.learnhost.example" + model.getUserPhoto(), holderView.ivLeftIcon);
				holderView.ivLeftIcon .setOnClickListener(new Lisenter(model));
				holderView.tvLeftContent.setVisibility(View.VISIBLE);
				holderView.ivLeftImg.setVisibility(View.GONE);
				holderView.tvLeftContent.setText(FaceView.formatImage(model.getContent(), context));
			}
			// Click listeners are rebound on every bind, so a reused row never acts on the model
			// of an earlier position.
			holderView.ivLeftIcon.setOnClickListener(new Lisenter(model));
			holderView.ivRightIcon.setOnClickListener(new Lisenter(model));
			holderView.llLeftContent.setOnClickListener(new Lisenter(model));
			holderView.llRightContent.setOnClickListener(new Lisenter(model));
			holderView.ivLeftImg.setOnClickListener(new Lisenter(model));
			holderView.ivRightImg.setOnClickListener(new Lisenter(model));
			return convertView;
		}
		private class Lisenter implements View.OnClickListener {
			private KBFeekBackModel model = null;
			
			public Lisenter(KBFeekBackModel model) {
				this.model = model;
			}
			@Override
			public void onClick(View v) {
				// Tapping either content bubble opens the copy/delete popup, but only when the
				// comment has text. The left avatar opens that user's profile with otherUserId,
				// and the right avatar opens the user center with request code 10.
				if (v.getId() == R.id.ll_left_content || v.getId() == R.id.ll_right_content) {
					/**alert**/
					if (!StringUtil.isEmpty(model.getContent())) {
						alert(v, model);
					}
				} else if (v.getId() == R.id.iv_left_icon) {
					Intent intent = new Intent(KBFeekBackActivity.this, UserInfoActivity.class);
					intent.putExtra("otherUserId", model.getUserId());
					startActivity(intent);
				} else if (v.getId() == R.id.iv_right_icon) {
					Intent intent = new Intent(KBFeekBackActivity.this, UserCenterActivity.class);
					startActivityForResult(intent, 10);
				}
			}
		}
		
		/**
		 * Caches one row's views so that a reused row skips findViewById; both left and right sets
		 * are kept because a row can switch sides when it is rebound.
		 */
		private class HolderView {
			TextView tvTime = null;
			LinearLayout llLeft = null;
			CircleImageView ivLeftIcon = null;
			LinearLayout llLeftContent = null;
			TextView tvLeftContent = null;
			ImageView ivLeftImg = null;
			TextView tvLeftName = null;
			LinearLayout llRight = null;
			CircleImageView ivRightIcon = null;
			LinearLayout llRightContent = null;
			TextView tvRightContent = null;
			ImageView ivRightImg = null;
		}
	}

	/**
	 * Deletes one comment by id on the server and, on success, removes the same model object from
	 * the adapter's list and refreshes it, without reloading the list.
	 */
	private void delMsg(final KBFeekBackModel model) {
		HttpParam param = new HttpParam();
		param.setType("GET");
		param.setUrl("http://www.learnhost.example/common/commonService.jws?deleteComment&id="+model.getId());
		ModelTask task = new ModelTask(param, this, BaseModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {}
			
			@Override
			public void success(Object value) {
				adapter.list.remove(model);
				adapter.notifyDataSetChanged();
				Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
				
			}
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.setDialogText("正在删除");
		task.execute();
	}
}
