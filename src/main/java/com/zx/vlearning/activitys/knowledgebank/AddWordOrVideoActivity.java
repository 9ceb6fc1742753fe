/*
 * Publishes either a document (type 1) or a video (type 2) to the knowledge bank. The "type"
 * intent extra is read in onCreate, and initViews then relabels and hides fields to match. The
 * image button starts a camera/gallery sheet for documents or a video chooser for videos.
 * onActivityResult stores the chosen file in selectPicPath or videoFile and previews it on the
 * button, while the exam dialog reports back through onFinish and fills examsId. The right title
 * button validates the inputs in onClick, then submitData posts all collected fields in one
 * HttpParam request and closes the screen on success.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapUtil;
import com.cyberway.frame.utils.FileUtils;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.integralmall.IntegralRulesActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.SheetView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * <p>
 * 描述: 添加文档OR视频界面 .
 * </p>
 */
public class AddWordOrVideoActivity extends BaseActivity implements View.OnClickListener, MyTestView.Lisenter {

	/**
	 * 选取视频
	 */
	private static final int SELECT_VIDEO = 0x04;

	/**
	 * 图片裁剪<截取照片>
	 */
	private final static int CROP_PHOTO = 0x03;

	/**
	 * 从文件中获取图片
	 */
	private final static int PICK_FROM_FILE = 0x02;

	/**
	 * 从拍照中获取图片
	 */
	private final static int PICK_FROM_CAMERA = 0x01;

	/**
	 * 1表示文档 2表示视频
	 */
	private int mType = 1;

	/** 标题左边按钮 **/
	private ImageButton btnLeft = null;

	/** 标题 **/
	private TextView tvTitle = null;

	/** 标题右边按钮 **/
	private Button btnRight = null;

	/**标题**/
	private TextView tvTypeTitle = null;

	/**标题**/
	private EditText etTitle = null;
	
	/**简介**/
	private TextView tvDesc = null;
	
	/**简介**/
	private EditText etDesc = null;
	
	/**内容**/
	private TextView tvContent = null;
	
	/**内容**/
	private EditText etContent = null;
	
	/**上传图片**/
	private TextView tvPhoto = null;
	
	/**上传图片按钮**/
	private Button btnImg = null;

	/** 相关考试按钮 **/
	private Button btnTest = null;
	
	/** 上传文件显示文本 **/
	private TextView tvUpload = null;
	
	/** 网址显示文本 **/
	private TextView tvWebSite = null;

	/** 是否净积分 **/
	private CheckBox ckScore = null;
	
	/**积分说明**/
	private Button btnScoreDesc = null;
	
	/**积分布局**/
	private LinearLayout llScore = null;
	
	/**积分**/
	private TextView tvScore = null;
	
	/**积分**/
	private EditText etScore = null;

	/** 测试界面操作类 **/
	private MyTestView myTestView = null;
	
	/**CustomApplication**/
	private CustomApplication application = null;
	
	/**考试ID**/
	private String examsId = null;
	
	/**视频文件**/
	private File videoFile = null;
	
	/**图片路径**/
	private String selectPicPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_word_or_video);
		Intent intent = this.getIntent();
		if(intent != null) {
			// A missing extra defaults to document mode. Any value other than 2 gets the document
			// layout in initViews, but submitData only sets a URL for 1 or 2.
			mType = intent.getIntExtra("type", 1);
		}
		// Kept because submitData reads the study circle id from it.
		application = (CustomApplication)getApplication();
		initViews();
		initEvents();
	}

	private void initViews() {
		this.btnLeft = (ImageButton) this.findViewById(R.id.ibtnLeft);
		this.btnLeft.setVisibility(View.VISIBLE);
		this.tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		if(mType == 1) {
			this.tvTitle.setText("发布文档");
		} else {
			if(mType == 2) {
				this.tvTitle.setText("发布视频");
			}
		}
		this.btnRight = (Button) this.findViewById(R.id.btnRight);
		this.btnRight.setVisibility(View.VISIBLE);
		this.btnRight.setBackgroundColor(Color.TRANSPARENT);
		this.btnRight.setText("| 发布");
		this.tvTypeTitle = (TextView) this.findViewById(R.id.tv_type_title);
		this.etTitle = (EditText) this.findViewById(R.id.et_title);
		this.tvDesc = (TextView) this.findViewById(R.id.tv_desc);
		this.etDesc = (EditText) this.findViewById(R.id.et_desc);
		this.tvContent = (TextView) this.findViewById(R.id.tv_content);
		this.etContent = (EditText) this.findViewById(R.id.et_content);
		this.tvPhoto = (TextView) this.findViewById(R.id.tv_photo);
		this.btnImg = (Button) this.findViewById(R.id.btn_img);
		this.btnTest = (Button) this.findViewById(R.id.btn_test);
		this.tvUpload =  (TextView) this.findViewById(R.id.tv_upload);
		this.tvWebSite = (TextView) this.findViewById(R.id.tv_website);
		this.ckScore = (CheckBox) this.findViewById(R.id.ck_score);
		this.btnScoreDesc = (Button) this.findViewById(R.id.btn_score_desc);
		this.llScore = (LinearLayout) this.findViewById(R.id.ll_score);
		this.tvScore = (TextView) this.findViewById(R.id.tv_score);
		this.etScore = (EditText) this.findViewById(R.id.et_score);
		// Video mode hides the content field, yet submitData still sends its text as the url
		// parameter, so whatever the hidden field holds is what gets posted.
		if(mType == 2) {
			this.tvTypeTitle.setText("*视频标题:");
			this.tvDesc.setText("*视频简介:");
			this.tvContent.setText("视频链接:");
			this.etContent.setHint("");
			this.tvContent.setVisibility(View.GONE);
			this.etContent.setVisibility(View.GONE);
			this.tvPhoto.setText(Html.fromHtml("<font color=black>上传视频</font><font color='#BCBDC1'>(建议使用wifi)</font>"));
		} else {
			this.tvUpload.setText("上传附件 : ");
			this.tvUpload.append(Html.fromHtml("<font size='12' color='#BCBDC1'>(仅限电脑操作)</font>"));
			this.tvWebSite.setText("http://www.study-app.example");
		}
	}

	private void initEvents() {
		this.btnLeft.setOnClickListener(this);
		this.btnRight.setOnClickListener(this);
		this.btnImg.setOnClickListener(this);
		this.btnTest.setOnClickListener(this);
		// The score row is shown only while the box is ticked, and onClick validates the score
		// under the same condition.
		this.ckScore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				llScore.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
		btnScoreDesc.setOnClickListener(this);
	}

	/**
	 * 功能描述: 点击事件.
	 * @param v
	 */
	public void onClick(View v) {
		if (v == btnLeft) {
			this.finish();
		} else if (v == btnRight) {
			// Checks run in order: title, description, content (documents only), then score (only
			// when ticked). The first failure shows a dialog and returns without submitting.
			String typeStr = "文档"; 
			if(mType == 2){
				typeStr = "视频"; 
			}
			String titleStr = etTitle.getText().toString();
			if(StringUtil.isEmpty(titleStr)) {
				AlertDialogUtil.showDialog(this, "温馨提示", typeStr + "标题不能为空！");
				return;
			}
			String descStr = etDesc.getText().toString();
			if(StringUtil.isEmpty(descStr)) {
				AlertDialogUtil.showDialog(this, "温馨提示", typeStr + "简介不能为空！");
				return;
			}
			String contentStr = etContent.getText().toString();
			if(mType == 1 && StringUtil.isEmpty(contentStr)) {
				AlertDialogUtil.showDialog(this, "温馨提示", "文档内容不能为空！");
				return;
			}
			if(ckScore.isChecked()) {
				int scoreInt = StringUtil.toInt(etScore.getText().toString());
				// Accepts 0 through 100000 inclusive; for example, both 100001 and -5 are rejected
				// with the same message.
				if(!(scoreInt >= 0 && scoreInt <= 100000)){
					AlertDialogUtil.showDialog(this, "温馨提示", "积分不能大于100000 !");
					return;
				}
			}
			submitData();
		} else if (v == btnImg) { // 上传图片
			if(mType == 1) {
				showPhoto();
			} else {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		        intent.setType("video/*");
		        startActivityForResult(intent, SELECT_VIDEO);
			}
		} else if (v == btnTest) {
			// The dialog is built once and reused with the same listener, and the chosen test
			// arrives in onFinish.
			if (myTestView == null) {
				myTestView = new MyTestView(this);
				myTestView.setLisenter(this);
			}
			myTestView.show();
		} else if (v == btnScoreDesc) {
			Intent intent = new Intent(this, IntegralRulesActivity.class);
			this.startActivity(intent);
		}
	}

	/**
	 * 显示选择图片窗口
	 */
	private void showPhoto() {
		SheetView choosePhotoView = new SheetView(this, new String[] {"照相", "相册"});
		choosePhotoView.setLisenter(new SheetView.Lisenter() {
			@Override
			public void onSelect(int index) {
				// Index 1 launches the camera and 2 the gallery; any other value does nothing. The
				// camera is told to write pic.png in the app image directory, the same path
				// onActivityResult reads back for PICK_FROM_CAMERA.
				if (index == 1) {
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(AddWordOrVideoActivity.this) + "pic.png"));
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					// startActivityForResult throws ActivityNotFoundException when no app handles
					// the capture intent; catching it shows a dialog instead of crashing.
					try {
						intent1.putExtra("return-data", true);
						startActivityForResult(intent1, PICK_FROM_CAMERA);
					} catch (ActivityNotFoundException ex) {
						AlertDialogUtil.showDialog(
								AddWordOrVideoActivity.this,
								"温馨提示", "该手机摄像头存在问题！");
					}
				} else if (index == 2) {
					Intent intent2 = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent2, PICK_FROM_FILE);
				}
			}
		});
		choosePhotoView.show();
	}

	
	
	/**
	 * 功能描述: 选择考试完成的回调方法.
	 * @param myTestView
	 * @param model
	 */
	public void onFinish(MyTestView myTestView, TestModel model) {
		// submitData adds examsId only when it is non-empty, so no exams parameter is sent until a
		// test is chosen.
		examsId = model.getId();
		btnTest.setBackgroundColor(Color.TRANSPARENT);
		btnTest.setText(model.getTitle());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, leaving any earlier image or video selection in place.
		if (resultCode == RESULT_OK) {
			// The photo is read from the fixed file rather than from data, because EXTRA_OUTPUT
			// sent the capture there.
			if (requestCode == PICK_FROM_CAMERA) {
				Uri uri = Uri.fromFile(new File(FileUtils.getAppImageFilePath(AddWordOrVideoActivity.this) + "pic.png"));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;// 只解析图片边沿，获取宽高
				// This first decode fills only outWidth/outHeight. computeInitialSampleSize uses
				// them to keep the preview near 262,144 pixels before the real decode.
				BitmapFactory.decodeFile(uri.getPath(), options);
				// 计算缩放比
				options.inSampleSize = computeInitialSampleSize(options, -1, 1024 * 256);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
				selectPicPath = uri.getPath();
				btnImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else if (requestCode == PICK_FROM_FILE) {
				String[] proj = { MediaStore.Images.Media.DATA };
                // Resolves the content URI to a file path through the DATA column, falling back to
                // the URI's own path when no row comes back. A null path returns without touching
                // selectPicPath.
                Cursor actualimagecursor = managedQuery(data.getData(), proj, null, null, null);
                String img_path;
                if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    img_path = actualimagecursor.getString(actual_image_column_index);
                }else{
                    img_path = data.getData().getPath();
                }
                if (img_path == null) {
                    return;
                }
                selectPicPath = img_path;
                File file = new File(img_path);
				Uri uri = Uri.fromFile(file);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;// 只解析图片边沿，获取宽高
				BitmapFactory.decodeFile(uri.getPath(), options);
				// 计算缩放比
				options.inSampleSize = computeInitialSampleSize(options, -1,1024 * 256);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), options);
				btnImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
			} else if (requestCode == CROP_PHOTO) {
				// The crop returns its bitmap in the "data" extra. It is written to pic.png and
				// decoded again under a 1,048,576-pixel cap before the preview.
				String picturePath = FileUtils.getAppImageFilePath(AddWordOrVideoActivity.this);
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					if (photo != null) {
						BitmapUtil.saveBitmapToSDCard(photo, picturePath, "pic.png");
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;// 只解析图片边沿，获取宽高
						BitmapFactory.decodeFile(picturePath + "pic.png",options);
						// 计算缩放比
						options.inSampleSize = computeInitialSampleSize(options, -1, 1024 * 1024);
						options.inJustDecodeBounds = false;
						Bitmap bitmap = BitmapFactory.decodeFile(picturePath + "pic.png", options);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						btnImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				}
			} else if (requestCode == SELECT_VIDEO) {
				String[] proj = { MediaStore.Images.Media.DATA };
                // Uses the same path resolution as the gallery branch.
                Cursor actualimagecursor = managedQuery(data.getData(), proj, null, null, null);
                String path ;
                if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    path = actualimagecursor.getString(actual_image_column_index);
                }else{
                	path = data.getData().getPath();
                }
                if (path == null) {
                    return;
                }
                File file = new File(path);
                // The limit is 10,485,760 bytes. An oversized file only shows a dialog, so any
                // previously chosen videoFile stays selected.
                if(file.length() > 1024 * 1024 * 10) {
                	AlertDialogUtil.showDialog(this, "温馨提示", "文件不能超过10M！");
                } else {
                	videoFile = file;
                	btnImg.setBackgroundColor(Color.TRANSPARENT);
                	btnImg.setText(videoFile.getName());
                }
			}
		}
	}
	
	/**
	 * @param uri 图片URI
	 *            <p>
	 *            描述：图片裁剪
	 *            </P>
	 */
	private void doCrop(Uri uri) {
		// Requests a square 1:1 crop scaled to 300x300 and returned inline as a bitmap; the result
		// arrives under CROP_PHOTO.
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
	 * @param options
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return 图片缩放比 <p>
	 *         描述：计算图片得缩放比
	 *         </P>
	 */
	public static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// lowerBound is the smallest factor keeping width*height/factor² within maxNumOfPixels.
		// upperBound is the largest factor keeping both sides at least minSideLength, or 128 when
		// that limit is -1. Example: 2048x1536 with a cap of 262,144 gives 3,145,728/262,144 = 12,
		// sqrt ≈ 3.46, ceil 4. Since minSideLength is -1, 4 is returned and the image decodes at
		// 512x384.
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w/ minSideLength), Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel cap wins; for example, an image needing a factor
		// above 128 still gets lowerBound.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
	
	/**
	 * 功能描述: 提交数据.
	 */
	private void submitData() {
		// Documents send the content plus an optional image as imgFile1 with imgCount 1. Videos
		// send the hidden content field as url plus videoFile when one was chosen.
		HttpParam httpParam = new HttpParam("POST");
		if(mType == 1) {
			httpParam.setUrl("http://www.study-app.example/bankCourse/bankCourseService.jws?publishDocCourse");
			if(!StringUtil.isEmpty(selectPicPath)) {
				httpParam.setParam("imgCount", "1");
				httpParam.setParam("imgFile1", new File(selectPicPath));
			}
			httpParam.setParam("introduction", etDesc.getText().toString());
			httpParam.setParam("content", etContent.getText().toString());
		} else if(mType == 2) {
			httpParam.setUrl("http://www.study-app.example/bankCourse/bankCourseService.jws?publishVideoCourse");
			httpParam.setParam("introduction", etDesc.getText().toString());
			httpParam.setParam("url", etContent.getText().toString());
			if(videoFile != null) {
				httpParam.setParam("videoFile", videoFile);
			}
		}
		// Needs the application's circle list model to be set. From here on, the fields are shared
		// by both types.
		httpParam.setParam("studyCircle", application.getCircleListModel().getId());
		httpParam.setParam("name", etTitle.getText().toString());
		if(!StringUtil.isEmpty(examsId)) {
			httpParam.setParam("exams", examsId);
		}
		// point is sent whether or not the score box is ticked.
		httpParam.setParam("point", "" + StringUtil.toInt(etScore.getText().toString()));
		ModelTask httpTask = new ModelTask(httpParam, this, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			public void update(int process) {
			}
			// Result code 10 tells the caller the publish succeeded. On failure the screen stays
			// open and shows the server's message.
			public void success(Object value) {
				Toast.makeText(AddWordOrVideoActivity.this, "发布成功！", Toast.LENGTH_SHORT).show();
				AddWordOrVideoActivity.this.setResult(10);
				AddWordOrVideoActivity.this.finish();
			}

			public void fail(BaseTask.RemoteTaskException exception) {
				Toast.makeText(AddWordOrVideoActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
}
