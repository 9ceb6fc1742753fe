/*
 * Shows one conversation, with a person or with a group, as a chat screen that polls a message
 * service, sends text and photos, and deletes messages. onCreate reads the conversation extras,
 * builds the views and wires the listeners, loads the newest page, and then starts a five-second
 * timer. Each timer tick posts to a main-thread Handler, which calls loadData again. A header pull
 * switches the request to older messages by changing the shared next, msgId and pageIndex fields,
 * which every later request also uses. Camera and gallery results come back through
 * onActivityResult and go out through sendTextMsg. For groups, an inner popup reads the group from
 * the server and offers its rule, editing, adding members, and deleting or leaving the group.
 */
package com.zx.vlearning.activitys.community.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.FileUtils;
import com.cyberway.frame.utils.ImageUtils;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.model.ChatModel;
import com.zx.vlearning.activitys.community.model.MessageDetailModel;
import com.zx.vlearning.activitys.community.square.ImagePagerActivity;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.FaceView;
import com.zx.vlearning.components.photoAlbum.SelectPhotoActivity;
import com.zx.vlearning.utils.Bimp;
import com.zx.vlearning.utils.Properties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageDetailsActivity extends BaseActivity implements View.OnClickListener
{
	private String		TAG						= "MessageDetailsActivity";
	private String		targetName				= "";								// 会话名称
	private String		targetId				= "";								// 会话Id
	private String		targetType				= "";								// 1-个人，2-组织
	/**
	 * Taken from the intent. When it is empty, sendTextMsg falls back to the application's circle
	 * id, and then to an empty string.
	 */
	private String		studyCircle				= "";
	private TextView	tvTitle					= null;
	private ImageButton	ibtnBack				= null;
	private Button		btnRight				= null;
	private Adapter		adapter					= null;
	private RefreshListView		listView			= null;
	private ImageButton	ibtnAdd					= null;
	private EditText	etContent				= null;
	private Button		btnSend					= null;
	private LinearLayout llBottom				= null;
	private ImageButton	ibtnExp					= null;
	private ImageButton	ibtnPic					= null;
	private ImageButton	ibtnCamera				= null;
	private FaceView	faceView				= null;
	/* 用来标识请求照相功能的activity */
	private static final int PICK_FROM_CAMERA	= 1;
	/* 用来标识请求gallery的activity */
	private static final int PICK_FROM_FILE		= 2;
	/* 选择组织群资料 */
	private static final int PICK_FROM_EDIT	= 10;
	/**
	 * Empty until the first header pull. After that it holds the id of the first loaded message,
	 * and every later list request sends it as msgId.
	 */
	private String			msgId				= "";
	/**
	 * onCreate sets this to 1, and a header pull sets it to 0. Nothing sets it back to 1, so after
	 * one pull the timer polls also ask for the backward direction.
	 */
	private int				next;								// 是否拉取最新数据：0-向前拉取,1-向后拉取
	private BitmapManage	bitmapManage		= null;
	/**
	 * Makes sure that only the first successful page-1 load scrolls the list to its last row.
	 * Later polls leave the scroll position alone.
	 */
	private boolean			isFirst				= false;			// 刚进入聊天室
	/**
	 * Sent as page_no. Each header pull on a non-empty list raises it by one, and it is never
	 * reset. loadData's success callback uses it to tell page 1 apart from older pages.
	 */
	private int				pageIndex			= 1;				// 当前页码
	private int				pageSize			= 20;
	private Timer			timer				= new Timer("messageDetails");
	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the network and view
	 * work to the main-thread handler. It can refer to handler, which is declared further down,
	 * because run() executes only after onCreate has scheduled it, by which time all fields are
	 * set.
	 */
	private TimerTask		timeTask			= new TimerTask()
												{
													public void run()
													{
														// The what value is never read. The handler reloads
														// on any message it gets.
														handler.sendEmptyMessage(100);
													};
												};
	private PopupWindow		popupWindow			= null;
	private List<MessageDetailModel>	msgDatas			= new ArrayList<MessageDetailModel>();
	/**
	 * Built during field initialisation on the main thread, so it is bound to the main looper and
	 * loadData runs there. Returning false lets Handler.handleMessage run too, which does nothing
	 * by default.
	 */
	private Handler			handler				= new Handler(new Handler.Callback()
												{
													
													@Override
													public boolean handleMessage(Message msg)
													{
														loadData();
														return false;
													}
												});
	private InputMethodManager	imm					= null;
	/**
	 * Supplies the current user's id for the sent/received split and group ownership, and the
	 * fallback circle id for sending.
	 */
	private CustomApplication	application			= null;
	
	/** 消息类型 */
	public static class MsgType
	{
		/**
		 * Compared with each message's parsed msgType in bindView. sendTextMsg itself only sends
		 * "1" for text or "2" for any image, so camera shots also go out as 2.
		 */
		public static final int	TEXT	= 1;									// 文本
		public static final int	PHOTO	= 2;									// 照片
		public static final int	CAMERA	= 3;									// 摄像头拍照
	}
	
	/**
	 * The order matters here. The extras must be read before initViews, because the title and the
	 * right button depend on targetName and targetType. The views must exist before initEvents and
	 * the first loadData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_details);
		// targetType "1" means a person. Any other value is treated as a group, which shows the
		// right-hand menu button.
		Intent intent = getIntent();
		if (intent != null)
		{
			targetName = intent.getStringExtra("targetName");
			targetId = intent.getStringExtra("targetId");
			targetType = intent.getStringExtra("targetType");
			studyCircle = intent.getStringExtra("studyCircle");
		}
		bitmapManage = BitmapManage.getInstance(this);
		application = (CustomApplication) getApplication();
		// Sets the page size inherited from BaseActivity to the same value as pageSize.
		PAGE_SIZE = 20;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		initEvents();
		next = 1; // 初始加载最后最新的20条数据
		// The timer's first tick has zero delay, so right after this direct call a second list
		// request goes out almost at once. Later ticks then repeat every 5000 ms until onDestroy
		// cancels them.
		loadData(); // 初始拉取数据
		// 每隔五秒接取数据
		timer.schedule(timeTask, 0, 1000 * 5);
	}
	
	/**
	 * Cancels both the task and the timer, so no further ticks post to the handler after the
	 * screen is gone.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		timeTask.cancel();
		timer.cancel();
		// photoInfos is a static list that SelectPhotoActivity fills. Clearing it here keeps picks
		// from this screen out of the next one.
		Properties.photoInfos.clear();
	}
	
	private void initViews()
	{
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle.setText(targetName);
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.public_top_nav_more_btn);
		if (targetType.equals("1")) // 个人消息详情界面不显示右侧图标
		{
			btnRight.setVisibility(View.GONE);
		}
		adapter = new Adapter(MessageDetailsActivity.this);
		listView = (RefreshListView) findViewById(R.id.list_view);
		listView.setScrollbarFadingEnabled(true);
		listView.setAdapter(adapter);
		// The header spinner stays visible until the first loadData callback, success or failure,
		// calls showHeaderDone.
		listView.showHeaderLoading();
		ibtnAdd = (ImageButton) findViewById(R.id.ibtn_add);
		etContent = (EditText) findViewById(R.id.et_content);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setEnabled(false); // 不可点击
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ibtnExp = (ImageButton) findViewById(R.id.ibtn_exp);
		ibtnPic = (ImageButton) findViewById(R.id.ibtn_pic);
		ibtnCamera = (ImageButton) findViewById(R.id.ibtn_camera);
		faceView = (FaceView) findViewById(R.id.face_view);
	}
	
	private void initEvents()
	{
		ibtnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener()
		{
			
			@Override
			public void onRefresh()
			{
				// A pull on a non-empty list switches paging to older messages, anchored at
				// msgDatas' first entry. On an empty list the fields stay as they are, and the
				// same request is simply repeated.
				if (adapter.getDatas() != null && adapter.getDatas().size() > 0)
				{
					MessageDetailModel model = msgDatas.get(0);
					pageIndex++;
					next = 0;
					msgId = model.getId();
				}
				loadData();
			}
		});
		ibtnAdd.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		etContent.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Trimming means input that is only whitespace, such as "   ", keeps Send
				// disabled. Image sends do not go through this button.
				if (StringUtil.isEmpty(etContent.getText().toString().trim()))
				{
					btnSend.setEnabled(false);
				}
				else
				{
					btnSend.setEnabled(true);
				}
			}
		});
		// Focusing the text field closes both the attachment bar and the emoji panel, so only the
		// keyboard takes the space below the list.
		etContent.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					llBottom.setVisibility(View.GONE);
					faceView.setVisibility(View.GONE);
				}
			}
		});
		etContent.setOnClickListener(this);
		ibtnAdd.setOnClickListener(this);
		ibtnExp.setOnClickListener(this);
		ibtnPic.setOnClickListener(this);
		ibtnCamera.setOnClickListener(this);
		this.faceView.setSelectLisenter(new FaceView.SelectLisenter()
		{
			
			@Override
			public void onSelect(FaceView faceView, String faceName)
			{
				// Inserts the emoji span at the cursor. For example, with "hi" and the cursor at
				// 1, it goes between the letters. With the cursor at 2, which equals the length,
				// or with no selection (-1), it is appended at the end.
				int index = etContent.getSelectionEnd();
				Editable editable = etContent.getEditableText();
				if (index < 0 || index >= editable.length())
				{
					editable.append(FaceView.formatImage("[" + faceName + "]", MessageDetailsActivity.this));
				}
				else
				{
					editable.insert(index, FaceView.formatImage("[" + faceName + "]", MessageDetailsActivity.this));
				}
			}
		});
	}
	
	/**
	 * Dispatches by view identity. Each branch keeps at most one of keyboard, emoji panel and
	 * attachment bar visible.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == ibtnBack) // 返回
		{
			// Result code 8 is also returned by the back key and by the popup after deleting or
			// leaving a group, so the caller gets the same code on every exit path.
			setResult(8);
			finish();
		}
		else if (v == btnRight)
		{
			MessageDetailPopupwindow messageDetailPopupwindow = new MessageDetailPopupwindow(MessageDetailsActivity.this, targetId);
			messageDetailPopupwindow.showAsDropDown(btnRight, 0, 30);
		}
		else if (v == ibtnExp) // 表情
		{
			if (faceView.getVisibility() == View.GONE)
			{
				// Hides the keyboard and switches the window to pan mode before showing the emoji
				// panel in the space the keyboard used.
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); // 隐藏键盘
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				llBottom.setVisibility(View.GONE);
				faceView.setVisibility(View.VISIBLE);
			}
			else
			{
				faceView.setVisibility(View.GONE);
				imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
			}
		}
		else if (v == btnSend) // 发送
		{
			// Toggles the soft keyboard, which closes it in the usual case where it is open while
			// typing.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			llBottom.setVisibility(View.GONE);
			faceView.setVisibility(View.GONE);
			// An empty byte array is how sendTextMsg recognises a plain text message (msgType 1).
			sendTextMsg(new byte[]{});
		}
		else if (v == ibtnAdd)
		{
			faceView.setVisibility(View.GONE);
			if (llBottom.getVisibility() == View.GONE)
			{
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); // 隐藏键盘
				llBottom.setVisibility(View.VISIBLE);
			}
			else
			{
				imm.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
				llBottom.setVisibility(View.GONE);
			}
		}
		else if (v == ibtnPic) // 图片
		{
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			// Emptied before the picker opens, so onActivityResult sends only the photos chosen
			// this time.
			Properties.photoInfos.clear();
			startActivityForResult(intent, PICK_FROM_FILE);
		}
		else if (v == ibtnCamera) // 拍照
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a fixed file, pic.png, in the app image folder. The
			// PICK_FROM_CAMERA branch reads the same path back, so each new shot overwrites the
			// last.
			Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(this) + "pic.png"));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			try
			{
				intent.putExtra("return-data", true);
				startActivityForResult(intent, PICK_FROM_CAMERA);
			}
			catch (ActivityNotFoundException e)
			{
				// Reached when no activity on the device handles ACTION_IMAGE_CAPTURE.
				AlertDialogUtil.showDialog(this, "温馨提示", "该手机摄像头存在问题！");
			}
		}
		else if (v == etContent)
		{
			// Tapping the field while it already has focus does not fire the focus listener, so
			// the panels are closed here as well.
			llBottom.setVisibility(View.GONE);
			faceView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			setResult(8);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 长按事件监听类
	 */
	private class ILongClickListener implements View.OnLongClickListener
	{
		/**
		 * Keeps the holder and model as they were when the row was bound. The adapter's shared
		 * holderView field changes with every bind, but these copies do not.
		 */
		private Adapter.HolderView	holder	= null;
		private MessageDetailModel	model	= null;
		
		public ILongClickListener(Adapter.HolderView holder, MessageDetailModel model)
		{
			this.holder = holder;
			this.model = model;
		}
		
		@Override
		public boolean onLongClick(View v)
		{
			// Text bubbles get a menu with Copy and Delete. Picture bubbles get the same menu with
			// Copy hidden.
			if (v == this.holder.tvTxtReceive || v == this.holder.tvTxtSend)
			{
				alert(v, this.model, false);
			}
			else if (v == this.holder.imgMsgRecePic || v == this.holder.imgMsgSendPic)
			{
				alert(v, this.model, true);
			}
			// Returning true consumes the long press, so the view's click listener does not fire
			// as well.
			return true;
		}
	}
	
	/**
	 * Builds a small horizontal popup holding a Copy button (tag 1) and a Delete button (tag 2),
	 * and places it over the pressed bubble. It is stored in popupWindow so that Listener can
	 * dismiss it.
	 */
	private void alert(View v, MessageDetailModel model, boolean isImageView)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.HORIZONTAL);
		Button btnCopy = new Button(this); // 复制按钮
		btnCopy.setTag(1);
		btnCopy.setBackgroundResource(R.drawable.btn_msg_menu_copy_selector);
		btnCopy.setOnClickListener(new Listener(model));
		llMain.addView(btnCopy, params);
		Button ibtnDel = new Button(this); // 删除按钮
		ibtnDel.setTag(2);
		ibtnDel.setBackgroundResource(R.drawable.btn_msg_menu_del_selector);
		ibtnDel.setOnClickListener(new Listener(model));
		llMain.addView(ibtnDel, params);
		popupWindow = null;
		popupWindow = new PopupWindow(llMain, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup and the back key dismiss
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		v.measure(0, 0);
		if (isImageView)
		{
			btnCopy.setVisibility(View.GONE);
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// getHeight returns the WRAP_CONTENT value passed to the constructor, not a measured size,
		// so the popup appears at about the view's top-left corner on screen.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]
		        + popupWindow.getHeight());
	}
	
	/** 复制和删除监听类 */
	private class Listener implements View.OnClickListener
	{
		/**
		 * One instance is attached to each button. The button's tag decides between copy and
		 * delete.
		 */
		private MessageDetailModel	model	= null;
		
		public Listener(MessageDetailModel model)
		{
			this.model = model;
		}
		
		@Override
		public void onClick(View v)
		{
			if (((Integer) v.getTag() == 1)) // 复制
			{
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the raw message content, which is the same text shown before emoji
				// formatting.
				cmb.setText(model.getContent());
			}
			else
			// 删除
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(MessageDetailsActivity.this);
				builder.setTitle("提示").setMessage("是否删除?")
				        .setPositiveButton("确定", new DialogInterface.OnClickListener()
				        {
					        @Override
					        public void onClick(DialogInterface dialog, int which)
					        {
						        // Deletion only starts after the user confirms. Cancel does
						        // nothing.
						        delMsg(model);
					        }
				        });
				builder.setNegativeButton("取消", null);
				builder.show();
			}
			// Closes the menu in both cases, before the confirm dialog is answered.
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Handles three request codes: camera shots, gallery picks, and group edits started from the
	 * popup. All three pass through the same activity, because the popup launches with the
	 * activity as its context.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case PICK_FROM_CAMERA: // 拍照
				if (resultCode == RESULT_OK)
				{
					Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(this) + "pic.png"));
					if (uri != null)
					{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// The first pass reads only the dimensions into opts, without allocating
						// pixels, so the sample size can be chosen before the real decode.
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(uri.getPath(), opts);
						// Limits the decoded size to about 262144 pixels (2*128*1024). For
						// example, a 3264x2448 photo gives a sample size of 6, traced in
						// computeInitialSampleSize.
						opts.inSampleSize = computeInitialSampleSize(opts, -1, 2 * 128 * 1024);
						opts.inJustDecodeBounds = false;
						Bitmap photo = BitmapFactory.decodeFile(uri.getPath(), opts);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						
						// Photos shot in portrait usually carry an EXIF rotation. The bitmap is
						// rotated by that angle so it is sent upright.
						int angle = ImageUtils.getExifOrientation(uri.getPath());
						if (angle != 0)
						{
							Matrix matrix = new Matrix();
							matrix.postRotate(angle);
							Bitmap rBbitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(),
							        photo.getHeight(), matrix, true);
							rBbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						}
						else
						{
							photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
						}
						// A non-empty array makes sendTextMsg post this as an image message
						// (msgType 2). Any text still in the input field is sent with it as
						// content.
						sendTextMsg(baos.toByteArray());
					}
				}
				// The panels are closed even when the camera was cancelled.
				llBottom.setVisibility(View.GONE);
				faceView.setVisibility(View.GONE);
				break;
			case PICK_FROM_FILE: // 图库
				// Reads the picks that SelectPhotoActivity left in the shared list, whatever the
				// resultCode is. Each photo is sent as a separate message with its own request.
				for (int i = 0; i < Properties.photoInfos.size(); i++)
				{
					try
					{
						// Each picked file goes through Bimp.revitionImageSize before being
						// encoded as PNG.
						Bitmap bitmap = Bimp.revitionImageSize(Properties.photoInfos.get(i).getPath_absolute());
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						sendTextMsg((baos.toByteArray()));
						llBottom.setVisibility(View.GONE);
						faceView.setVisibility(View.GONE);
					}
					catch (IOException e)
					{
						// A read failure for one photo shows a toast and moves on to the next one.
						LogUtil.e(TAG, e.getMessage());
						Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Comes back from the group edit screen. The title changes only when a non-empty new
			// group name is returned.
			case PICK_FROM_EDIT:
				if(data != null)
				{
					if(!StringUtil.isEmpty(data.getStringExtra("groupName")))
					{
						tvTitle.setText(data.getStringExtra("groupName"));
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 计算压缩方式
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength,
	        int maxNumOfPixels)
	{
		// Picks a decode sample size. lowerBound is the smallest factor that brings the pixel
		// count under maxNumOfPixels. upperBound is the largest factor that keeps both sides at
		// least minSideLength. Passing -1 switches a limit off, and when both are off the result
		// is 1. Example: 3264x2448 with a 262144-pixel limit and minSide -1 gives
		// ceil(sqrt(7990272/262144)) = ceil(5.52) = 6, and upperBound is 128, so the result is 6.
		// A 400x300 image gives ceil(0.68) = 1.
		int initialSize;
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h
		        / maxNumOfPixels));
		// With minSideLength -1, the upper bound is fixed at 128.
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),
		        Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound)
			initialSize = lowerBound;
		else if ((maxNumOfPixels == -1) && (minSideLength == -1))
		{
			initialSize = 1;
		}
		else if (minSideLength == -1)
		{
			initialSize = lowerBound;
		}
		else
		{
			initialSize = upperBound;
		}
		return initialSize;
	}
	
	/**
	 * Requests one page of the conversation using the shared paging fields (next, msgId,
	 * pageIndex) and replaces the whole list with the result. It is called from onCreate, from
	 * every timer tick, from a header pull, and after a successful send.
	 */
	private void loadData()
	{
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.campus-chat.example/message/messageService.jws?list" + "&&page_size=" + pageSize + "&targetId=" + targetId + "&targetType=" + targetType + "&next=" + next
		        + "&msgId=" + msgId + "&page_no=" + pageIndex);
		ModelTask task = new ModelTask(param, this, MessageDetailModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener()
		{
			@Override
			public void update(int process)
			{
				
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object value)
			{
				// Stops the header spinner on success here and on failure below, so a pull never
				// leaves it spinning.
				listView.showHeaderDone();
				// msgDatas now refers to the returned list. The refresh listener reads its first
				// entry, and delMsg removes entries from it.
				msgDatas = (List<MessageDetailModel>) value;
				if (pageIndex == 1)
				{
					adapter.changeDatas(msgDatas);
					if (!isFirst)
					{
						// Jumps to the newest message only once, after entering. Later polls would
						// otherwise keep pulling the view back to the bottom.
						listView.setSelection(msgDatas.size() - 1);
						isFirst = true;
					}
				}
				else
				{
					adapter.changeDatas(msgDatas);
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e)
			{
				// Timer polls can fail repeatedly, and each failure shows its own toast.
				listView.showHeaderDone();
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}
	
	/**
	 * Posts a message. An empty array means text (msgType 1 with an empty mediaFile), and any
	 * other array is sent as an image (msgType 2) with those bytes. The current input text is
	 * always sent as content.
	 */
	private void sendTextMsg(byte[] baos)
	{
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.campus-chat.example/message/messageService.jws?send");
		// FaceView.formatContent converts the edit field's emoji spans back into content text
		// before sending.
		param.setParam("content", FaceView.formatContent(etContent.getText().toString(),MessageDetailsActivity.this).toString());
		if(baos.equals(null) || baos.length == 0)
		{
			param.setParam("mediaFile", "");
			param.setParam("msgType", "1");
		}
		else
		{
			param.setParam("mediaFile", baos);
			param.setParam("msgType", "2");
		}
		
		// The circle id comes from the intent extra if one was given, otherwise from the
		// application's current circle model, and otherwise is an empty string.
		if (!StringUtil.isEmpty(studyCircle))
		{
			param.setParam("studyCircle", studyCircle);
		}
		else if (application.getCircleListModel() != null)
		{
			param.setParam("studyCircle", application.getCircleListModel().getId());
		}
		else
		{
			param.setParam("studyCircle", "");
		}
		param.setParam("targetId", targetId);
		param.setParam("targetType", targetType);
		ModelTask task = new ModelTask(param, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener()
		{
			@Override
			public void update(int process)
			{
				
			}
			
			@Override
			public void success(Object value)
			{
				Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
				// Clears the input, which also disables Send through the TextWatcher, then reloads
				// so the new message appears in the list.
				etContent.setText("");
				loadData();
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e)
			{
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setDialogText("正在发送消息");
		task.setNeedShowDialog(true);
		task.execute();
	}
	
	/**
	 * Deletes one message on the server. The local list changes only after the server confirms.
	 */
	private void delMsg(final MessageDetailModel model)
	{
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.campus-chat.example/message/messageService.jws?delete" + "&&msgId=" + model.getId());
		ModelTask task = new ModelTask(param, this, BaseModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener()
		{
			@Override
			public void update(int process)
			{
				
			}
			
			@Override
			public void success(Object value)
			{
				// Removes the message from the last loaded list and redraws, without waiting for
				// the next poll.
				msgDatas.remove(model);
				adapter.changeDatas(msgDatas);
				Toast.makeText(getApplicationContext(), "删除成功！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e)
			{
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.setDialogText("正在删除");
		task.execute();
	}
	
	/** 聊天室适配器 */
	private class Adapter extends CommonListAdapter
	{
		private Context						context			= null;
		/**
		 * Shared by all rows and overwritten on every bind. Listeners get the holder of the moment
		 * passed in explicitly.
		 */
		HolderView							holderView		= null;
		LayoutInflater						layoutInflater	= null;
		
		public Adapter(Context context)
		{
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Each row holds four layouts: text received, text sent, picture received and picture
		 * sent. It shows the ones that match the message's sender and type, then reattaches new
		 * click and long-click listeners on every bind.
		 */
		@Override
		public View bindView(final int position, View convertView, ViewGroup parent)
		{
			// Reuses a recycled row only when it carries a holder tag. Otherwise it inflates a new
			// row and looks up all its views once.
			if (convertView == null || convertView.getTag() == null)
			{
				holderView = new HolderView();
				convertView = layoutInflater.inflate(R.layout.item_chats_view, null);
				holderView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				// 文本接收
				holderView.rlTxtReceive = (RelativeLayout) convertView.findViewById(R.id.rl_item_msg_txt_receive); // 整体RelativeLayout
				holderView.imgTxtReceive = (CircularImage) convertView.findViewById(R.id.iv_item_msg_txt_receive_userhead); // 用户头像
				holderView.tvTxtReceive = (TextView) convertView.findViewById(R.id.tv_item_msg_txt_receive_chatcontent); // 消息
				holderView.tvTxtUserName = (TextView) convertView.findViewById(R.id.tv_item_msg_txt_receive_userid); // 用户名称
				// 文本发送
				holderView.rlTxtSend = (RelativeLayout) convertView.findViewById(R.id.rl_item_msg_txt_send); // 整体RelativeLayout
				holderView.imgTxtSend = (CircularImage) convertView.findViewById(R.id.iv_item_msg_txt_send); // 用户头像
				holderView.tvTxtSend = (TextView) convertView.findViewById(R.id.tv_item_msg_txt_send_chatcontent); // 消息
				holderView.imgTxtSendStatus = (ImageView) convertView.findViewById(R.id.tv_item_msg_txt_send_msg_status); // 消息发送失败提示符
				holderView.pbTxtSending = (ProgressBar) convertView.findViewById(R.id.pb_item_msg_txt_sending);
				// 图片接收
				holderView.rlMsgReceive = (RelativeLayout) convertView.findViewById(R.id.rl_item_msg_image_receive); // 整体RelativeLayout
				holderView.imgMsgReceive = (CircularImage) convertView.findViewById(R.id.iv_item_msg_image_receive); // 用户头像
				holderView.imgMsgRecePic = (ImageView) convertView.findViewById(R.id.iv_item_msg_image_receive_picture); // 图片
				holderView.tvMsgReceive = (TextView) convertView.findViewById(R.id.tv_item_msg_image_receive_userid); // 用户名称
				// 图片发送
				holderView.rlMsgSend = (RelativeLayout) convertView.findViewById(R.id.rl_item_msg_image_send); // 整体RelativeLayout
				holderView.imgMsgSend = (CircularImage) convertView.findViewById(R.id.iv_item_msg_image_send_userhead); // 用户头像
				holderView.imgMsgSendPic = (ImageView) convertView.findViewById(R.id.iv_item_msg_image_send_picture); // 图片
				holderView.tvMsgSend = (TextView) convertView.findViewById(R.id.tv_item_msg_txt_send_chatcontent); // 消息
				holderView.imgMsgSendStatus = (ImageView) convertView.findViewById(R.id.iv_item_msg_image_send_status); // 消息发送失败提示符
				holderView.pbMsgSending = (ProgressBar) convertView.findViewById(R.id.pb_item_msg_image_send);
				
				convertView.setTag(holderView);
			}
			else
			{
				holderView = (HolderView) convertView.getTag();
			}
			final MessageDetailModel model = (MessageDetailModel) list.get(position);
			int msgType = StringUtil.toInt(model.getMsgType());
			holderView.tvTime.setText(model.getCreatedDate());
			// The first row always shows its time. Other rows show it only when they are at least
			// one minute away from the previous row.
			if (position == 0)
			{
				holderView.tvTime.setVisibility(View.VISIBLE);
			}
			else
			{
				try
				{
					// For example, 10:00:00 followed by 10:00:45 is 45000 ms apart, which is under
					// 60000, so the label is hidden. 10:01:30 would be 90000 ms apart, so the
					// label is shown.
					long d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(model.getCreatedDate()).getTime();
					long d2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(
					        ((MessageDetailModel) list.get(position - 1)).getCreatedDate()).getTime();
					if (Math.abs(d1 - d2) < 60 * 1000)
					{
						holderView.tvTime.setVisibility(View.GONE);
					}
					else
					{
						holderView.tvTime.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e)
				{
					// If a date fails to parse, the label keeps whatever visibility the recycled
					// row had before.
					LogUtil.e(TAG, e.getMessage());
				}
			}
			// A message counts as received when its user id differs from the logged-in user's id.
			// Only received rows show the sender's name.
			if (!application.getUserModel().getId().equals(model.getUserId())) // 接收
			{
				holderView.rlTxtReceive.setVisibility(View.VISIBLE);
				holderView.rlMsgReceive.setVisibility(View.VISIBLE);
				holderView.rlTxtSend.setVisibility(View.GONE);
				holderView.rlMsgSend.setVisibility(View.GONE);
				holderView.tvTxtUserName.setText(model.getUserName()); // 用户名
				if (msgType == MsgType.TEXT) // 文本
				{
					holderView.tvTxtReceive.setVisibility(View.VISIBLE);
					holderView.rlMsgReceive.setVisibility(View.GONE);
					holderView.tvTxtReceive.setTextColor(Color.BLACK);
					bitmapManage.get("http://www.campus-chat.example" + model.getUserPhoto(),
					        this.holderView.imgTxtReceive);
					holderView.tvTxtReceive
					        .setText(FaceView.formatImage(model.getContent(),MessageDetailsActivity.this));
					if (model.getContent().startsWith("http://")) // 网页地址
					{
						holderView.tvTxtReceive.setTextColor(Color.BLUE);
						holderView.tvTxtReceive
						        .setText(Html.fromHtml("<u>" + model.getContent() + "</u>"));
					}
				}
				else if (msgType == MsgType.PHOTO || msgType == MsgType.CAMERA) // 图片
				{
					// For message types other than text or picture, both received layouts stay
					// visible as they were set above.
					holderView.rlTxtReceive.setVisibility(View.GONE);
					holderView.rlMsgReceive.setVisibility(View.VISIBLE);
					holderView.rlTxtSend.setVisibility(View.GONE);
					holderView.rlMsgSend.setVisibility(View.GONE);
					bitmapManage.get("http://www.campus-chat.example" + model.getUserPhoto(),
					        this.holderView.imgMsgReceive);
					bitmapManage.get("http://www.campus-chat.example" + model.getMediaFile(),
					        this.holderView.imgMsgRecePic);
				}
			}
			else
			// 发送
			{
				// Sent messages use the right-hand layouts. The type branch below then hides the
				// one that does not apply.
				holderView.rlTxtReceive.setVisibility(View.GONE);
				holderView.rlTxtSend.setVisibility(View.VISIBLE);
				holderView.rlMsgReceive.setVisibility(View.GONE);
				holderView.rlMsgSend.setVisibility(View.VISIBLE);
				if (msgType == MsgType.TEXT) // 文本
				{
					holderView.rlTxtSend.setVisibility(View.VISIBLE);
					holderView.rlMsgSend.setVisibility(View.GONE);
					holderView.tvTxtSend.setTextColor(Color.BLACK);
					bitmapManage.get("http://www.campus-chat.example" + model.getUserPhoto(),
					        this.holderView.imgTxtSend);
					holderView.tvTxtSend.setText(FaceView.formatImage(model.getContent(),context));
					if (model.getContent().startsWith("http://")) // 网页地址
					{
						holderView.tvTxtSend.setTextColor(Color.BLUE);
						holderView.tvTxtSend.setText(Html.fromHtml("<u>" + model.getContent()
						        + "</u>"));
					}
				}
				else if (msgType == MsgType.PHOTO || msgType == MsgType.CAMERA) // 图片
				{
					holderView.rlMsgSend.setVisibility(View.VISIBLE);
					holderView.rlTxtSend.setVisibility(View.GONE);
					bitmapManage.get("http://www.campus-chat.example" + model.getUserPhoto(),
					        this.holderView.imgMsgSend);
					bitmapManage.get("http://www.campus-chat.example" + model.getMediaFile(),
					        this.holderView.imgMsgSendPic);
				}
			}
			// 长按复制和删除
			holderView.tvTxtReceive.setOnLongClickListener(new ILongClickListener(holderView, model));
			// New listener objects are created on every bind, so each one holds the row's current
			// model and holder.
			holderView.tvTxtSend.setOnLongClickListener(new ILongClickListener(holderView, model));
			// 点击跳转到详情
			holderView.tvTxtSend.setOnClickListener(new Lisenter(holderView, model));
			holderView.tvTxtReceive.setOnClickListener(new Lisenter(holderView, model));
			// 长按复制和删除
			holderView.imgMsgRecePic.setOnLongClickListener(new ILongClickListener(holderView, model));
			holderView.imgMsgSendPic.setOnLongClickListener(new ILongClickListener(holderView, model));
			// 点击跳转到详情
			holderView.tvMsgReceive.setOnClickListener(new Lisenter(holderView, model));
			holderView.tvMsgSend.setOnClickListener(new Lisenter(holderView, model));
			// 点击跳转到详情
			holderView.imgMsgRecePic.setOnClickListener(new Lisenter(holderView, model));
			holderView.imgMsgSendPic.setOnClickListener(new Lisenter(holderView, model));
			// Only received avatars open a profile. The sender's own avatar gets no click listener
			// here.
			holderView.imgTxtReceive.setOnClickListener(new Lisenter(holderView, model));
			holderView.imgMsgReceive.setOnClickListener(new Lisenter(holderView, model));
			return convertView;
		}
		
		/** 监听类 */
		private class Lisenter implements View.OnClickListener
		{
			/**
			 * Holds the row's holder and model as they were when it was created, matching
			 * ILongClickListener.
			 */
			private HolderView			holderView		= null;
			private MessageDetailModel	model			= null;
			
			public Lisenter(HolderView holderView, MessageDetailModel model)
			{
				this.holderView = holderView;
				this.model = model;
			}
			
			@Override
			public void onClick(View v)
			{
				// Opens the sender's profile with their user id.
				if (v == this.holderView.imgTxtReceive || v == this.holderView.imgMsgReceive) // 信息发布人详情页面
				{
					Intent intent = new Intent(MessageDetailsActivity.this, OthersIndexActivity.class);
					intent.putExtra("userId", model.getUserId());
					startActivity(intent);
				}
				else if (v == this.holderView.tvTxtReceive || v == this.holderView.tvTxtSend)
				{
					// Text bubbles react to a tap only when they hold a link. Plain text does
					// nothing.
					if (model.getContent().startsWith("http://"))
					{
						Intent intent = new Intent(context, MessageWebActivity.class);
						intent.putExtra("url", model.getContent());
						startActivity(intent);
					}
				}
				else if (v == this.holderView.imgMsgRecePic || v == this.holderView.imgMsgSendPic) // 大图预览
				{
					// Opens the full-size viewer with a one-item list that starts at index 0.
					ArrayList<String> imageModeList = new ArrayList<String>();
					imageModeList.add("http://www.campus-chat.example" + model.getMediaFile());
					Intent intent = new Intent(MessageDetailsActivity.this, ImagePagerActivity.class);
					intent.putExtra("image_urls", imageModeList);
					intent.putExtra("image_index", 0);
					startActivity(intent);
				}
			}
		}
		
		private class HolderView
		{
			
			TextView tvTime; // 时间
			RelativeLayout rlTxtReceive; // 文本接收
			CircularImage imgTxtReceive;
			TextView tvTxtReceive;
			TextView tvTxtUserName;
			RelativeLayout rlTxtSend; // 文本发送
			CircularImage imgTxtSend;
			TextView tvTxtSend;
			ProgressBar pbTxtSending;
			ImageView imgTxtSendStatus;
			RelativeLayout rlMsgReceive; // 图片接收
			CircularImage imgMsgReceive;
			ImageView imgMsgRecePic;
			TextView tvMsgReceive;
			TextView tvMsgReceiveUserName;
			RelativeLayout rlMsgSend; // 图片发送
			CircularImage imgMsgSend;
			ImageView imgMsgSendPic;
			TextView tvMsgSend;
			ProgressBar pbMsgSending;
			ImageView imgMsgSendStatus;
		}
	}
	
	/**
	 * 群聊天室信息
	 */
	private class MessageDetailPopupwindow extends PopupWindow implements View.OnClickListener
	{
		/**
		 * A full-screen menu over a color background for a group chat. It fetches the group on
		 * creation and shows edit, add, rule and exit or delete actions.
		 */
		private TextView	tvExit			= null;
		private View		view			= null;
		private Context		context			= null;
		private String		roomId			= "";
		private ChatModel	chatModel		= null;
		private LayoutInflater	inflater	= null;
		private static final String	TAG	= "MessageDetailPopupwindow";
		/**
		 * Set from the loaded group's ownerId. It decides whether tvExit deletes the group or
		 * leaves it, and it is passed on to AddMemberActivity.
		 */
		private boolean isOwner;
		private TextView tvRule;
		private TextView tvEdit;
		private TextView tvAdd;
		
		/**
		 * roomId is the conversation's targetId, which for group chats identifies the group.
		 */
		public MessageDetailPopupwindow(Context context, String roomId)
		{
			this.context = context;
			this.roomId = roomId;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.message_detail_popwindow, null);
			tvRule = (TextView) view.findViewById(R.id.tv_message_pop_rule);
			tvEdit = (TextView) view.findViewById(R.id.tv_message_pop_edit);
			tvAdd = (TextView) view.findViewById(R.id.tv_message_pop_add);
			tvExit = (TextView) view.findViewById(R.id.tv_message_pop_exit);

			tvRule.setOnClickListener(this);
			tvEdit.setOnClickListener(this);
			tvAdd.setOnClickListener(this);
			tvExit.setOnClickListener(this);
			setContentView(view);
			// Fills the whole window, so the area around the menu layout can act as a tap-to-close
			// zone.
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(dw);
			// 点击弹出菜单以外的区域时关闭
			view.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// A finger lifted above the top edge of the menu layout closes the popup.
					// Every touch is consumed by returning true.
					int height = view.findViewById(R.id.message_pop_layout).getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (y < height)
						{
							dismiss();
						}
					}
					return true;
				}
			});
			// The rule and edit actions read chatModel, so they need this request to have
			// succeeded first.
			loadDatas();
		}

		private void loadDatas()
		{
			HttpParam param = new HttpParam("GET");
			param.setUrl("http://www.campus-chat.example/friendGroup/friendGroupService.jws?get" + "&&" + "id=" + roomId);
			ModelTask task = new ModelTask(param, context, ChatModel.class, 2);
			task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener()
			{
				@Override
				public void update(int process)
				{

				}

				@Override
				public void success(Object value)
				{
					chatModel = (ChatModel) value;
					// For the owner, exit and edit stay visible and exit keeps its layout text.
					// Anyone else sees the leave-group label and no edit entry.
					if (application.getUserModel().getId().equals(chatModel.getOwnerId()))
					{
						tvExit.setVisibility(View.VISIBLE);
						tvEdit.setVisibility(View.VISIBLE);
						isOwner = true;
					}
					else
					{
						tvExit.setText("退出群");
						tvEdit.setVisibility(View.GONE);
						isOwner = false;
					}
				}

				@Override
				public void fail(BaseTask.RemoteTaskException e)
				{
					LogUtil.e(TAG, e.getErrorMessage());
				    Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			task.setNeedShowDialog(true);
			task.execute();
		}

		/**
		 * Edit and add close the popup after launching. Exit for a non-owner first asks for
		 * confirmation.
		 */
		@Override
		public void onClick(View v)
		{
			if (v == tvRule)
			{
				showCusDialog();
			}
			else if (v == tvEdit)
			{
				// Passes type 1 plus the group's current name, rule and circle. The result comes
				// back as PICK_FROM_EDIT to the activity's onActivityResult, which updates the
				// title.
				Intent intent = new Intent(context, CreatChatRoomActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("groupId", roomId);
				intent.putExtra("groupName", chatModel.getGroupName());
				intent.putExtra("groupRule", chatModel.getGroupRule());
				intent.putExtra("studyCircle", studyCircle);
				((Activity) context).startActivityForResult(intent, PICK_FROM_EDIT);
				dismiss();
			}
			else if (v == tvAdd)
			{
				// The owner flag is passed on, so the member screen knows the caller's role.
				Intent intent = new Intent(context, AddMemberActivity.class);
				intent.putExtra("isOwner", isOwner);
				intent.putExtra("roomId", this.roomId);
				context.startActivity(intent);
				dismiss();
			}
			else if (v == tvExit)
			{
				// An owner's tap deletes the whole group right away, without a confirmation
				// dialog.
				if (isOwner)
				{
					delete();
				}
				else
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle("温馨提示").setMessage("您确定是否退群？").setPositiveButton("确定", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							exit();
						}
					}).setNegativeButton("取消", null);
					dialog.create().show();
				}
			}
		}

		/**
		 * Deletes the group on the server. On success it closes the popup, sets result code 8 and
		 * finishes the chat activity.
		 */
		private void delete()
		{
			HttpParam param = new HttpParam("GET");
			param.setUrl("http://www.campus-chat.example/friendGroup/friendGroupService.jws?delete" + "&&" + "id=" + roomId);
			ModelTask task = new ModelTask(param, context, null, 3);
			task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener()
			{
				@Override
				public void update(int process)
				{

				}

				@Override
				public void success(Object value)
				{
					Toast.makeText(context, "删除群成功!", Toast.LENGTH_SHORT).show();
					dismiss();
					setResult(8);
					finish();
				}

				@Override
				public void fail(BaseTask.RemoteTaskException e)
				{
					LogUtil.e(TAG, e.getErrorMessage());
					Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			task.setNeedShowDialog(true);
			task.execute();
		}

		/**
		 * Removes the current user from the group by calling the groupMember action with action=0.
		 * On success it closes the popup and the chat the same way delete does.
		 */
		private void exit()
		{
			HttpParam param = new HttpParam("GET");
			param.setUrl("http://www.campus-chat.example/friendGroup/friendGroupService.jws?groupMember" + "&&userId=" + application.getUserModel().getId() + "&id=" + roomId + "&action=0");
			ModelTask task = new ModelTask(param, context, null, 3);
			task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener()
			{
				@Override
				public void update(int process)
				{

				}

				@Override
				public void success(Object value)
				{
					Toast.makeText(context, "退出群组成功!", Toast.LENGTH_SHORT).show();
					dismiss();
					setResult(8);
					finish();
				}

				@Override
				public void fail(BaseTask.RemoteTaskException e)
				{
					LogUtil.e(TAG, e.getErrorMessage());
					Toast.makeText(context, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				}
			});
			task.setNeedShowDialog(true);
			task.execute();
		}

		/**
		 * Shows the group rule from chatModel in a dialog that uses a custom layout with its own
		 * back button.
		 */
		private void showCusDialog()
		{
			View view = inflater.inflate(R.layout.view_grouprule, null);
			final Dialog dialog = new AlertDialog.Builder(context).create();
			TextView tvBack = (TextView) view.findViewById(R.id.tv_view_group_rule_back);
			final TextView tvRule = (TextView) view.findViewById(R.id.tv_view_group_rule);
			tvRule.setText(chatModel.getGroupRule());
			dialog.show();
			// The content is set after show(), because showing an AlertDialog installs its default
			// layout, which would replace content set earlier.
			dialog.getWindow().setContentView(view);
			tvBack.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
		}
	}
}
