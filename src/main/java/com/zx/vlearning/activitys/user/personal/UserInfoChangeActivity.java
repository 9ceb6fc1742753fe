/*
 * Shows and edits the signed-in user's profile. onCreate builds the views, fetches the user record
 * from the server, fills the rows and wires every row to onClick. Most rows open an editor screen
 * for result, with an "edit" extra naming the field. onActivityResult reads the value back under
 * that same name, updates the label and the UserModel, then stores the model on the
 * CustomApplication. The identity spinner is saved by the title-bar button through
 * saveBusinessType, while the avatar goes popup menu, gallery or camera, crop, then uploadImg;
 * userModel is the state that the fetch, the result handler and the upload callback all write.
 */
package com.zx.vlearning.activitys.user.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.BitmapUtil;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.UploadDataActivity;
import com.zx.vlearning.activitys.user.edit.BoundPhoneActivity;
import com.zx.vlearning.activitys.user.edit.EditNameActivity;
import com.zx.vlearning.activitys.user.edit.ModifyPswActivity;
import com.zx.vlearning.components.CircularImage;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoChangeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Photo request codes start at 21, above every editor code (1 to 13) used in onClick;
	 * onActivityResult relies on this ordering to tell the two kinds of result apart.
	 */
	private static final int PHOTO_REQUEST_CAREMA = 21;// 相机
	private static final int PHOTO_REQUEST_GALLERY = 22;// 相册
	private static final int PHOTO_REQUEST_CUT = 23;// 裁剪
	/* 头像名称 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private static final String TAG = "UserInfoChangeActivity";
	
	private CustomApplication application=null;
	/**
	 * Set by getCamera only when external storage is mounted; the camera result and the crop
	 * cleanup both read it.
	 */
	private File tempFile;
	/**
	 * Holds the request code of the editor last opened from onClick; it is passed straight to
	 * intent and is not read in onActivityResult.
	 */
	private int requestcode_=-1;
	/**
	 * Identity label last reported by the spinner listener; it starts empty and the save button
	 * sends whatever it holds at that moment.
	 */
	private String idStr="";
	
	private ImageButton  btnBack=null;
	private Button  btnSave=null;
	private TextView  tvTitle=null;
	private CircularImage user_img=null;
	private RelativeLayout img_upload=null;
	private TextView nickname=null;
	private LinearLayout l_name=null;
	private TextView name=null;
	private LinearLayout l_identity=null;
	private Spinner identity=null;
	private LinearLayout l_intro=null;
	private TextView introduction=null;
	private LinearLayout l_phone=null;
	private TextView phone=null;
	private LinearLayout l_email=null;
	private TextView email=null;
	private LinearLayout l_password=null;
	private LinearLayout l_address=null;
	private TextView tvAddress=null;
	private LinearLayout l_exArea=null;
	private TextView tvexArea=null;
	private LinearLayout l_exIndustry=null;
	private TextView tvexIndustry=null;
	private LinearLayout l_edu=null;
	private TextView eduBackground=null;
	private LinearLayout l_job=null;
	private TextView jobBackground=null;
	private LinearLayout l_achiveMents=null;
    private TextView tvachiveMents=null;
    private LinearLayout l_unit=null;
	private TextView tvunit=null;
    private LinearLayout llUploadData=null;
    
    private PopupWindow popMenu=null;
	
	private BitmapManage bitmapManage=null;
	/**
	 * Starts as the application's cached copy and is replaced by the fetched record in initData;
	 * edits and avatar changes are written into it and pushed back to the application.
	 */
	private UserModel userModel=null;
	private LinearLayout l_userSex;
	private TextView tvUserSex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info_change);
		// application and bitmapManage are set before initData, which reads the user id from
		// application and whose success path uses bitmapManage to load the avatar.
		application=(CustomApplication)getApplication();
		bitmapManage=BitmapManage.getInstance(this);
		userModel=application.getUserModel();
		// Views are looked up before initData and initEvent because both the fetch callback and
		// the click wiring use these fields.
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		btnBack=(ImageButton)this.findViewById(R.id.ibtnLeft);
		btnSave=(Button)this.findViewById(R.id.btnRight);
		tvTitle=(TextView)this.findViewById(R.id.tvTopTitle);
		
		btnBack.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText("| 保存");
		tvTitle.setText("编辑个人资料");
		
		user_img=(CircularImage)this.findViewById(R.id.user_info_img);
		img_upload=(RelativeLayout)this.findViewById(R.id.layout_change_img);
		l_name=(LinearLayout)this.findViewById(R.id.layout_change_name);
		name=(TextView)this.findViewById(R.id.contents_name_change);
		l_identity=(LinearLayout)this.findViewById(R.id.layout_change_identity);
		identity=(Spinner)this.findViewById(R.id.contents_identity_change);
		l_intro=(LinearLayout)this.findViewById(R.id.layout_change_introduction);
		introduction=(TextView)this.findViewById(R.id.contents_introduction_change);
		l_phone=(LinearLayout)this.findViewById(R.id.layout_change_phone);
		phone=(TextView)this.findViewById(R.id.contents_phone_change);
		l_email=(LinearLayout)this.findViewById(R.id.layout_change_email);
		email=(TextView)this.findViewById(R.id.contents_email_change);
		l_password=(LinearLayout)this.findViewById(R.id.layout_change_password);
		l_edu=(LinearLayout)this.findViewById(R.id.layout_change_edu);
		eduBackground=(TextView)this.findViewById(R.id.contents_Edubackground_change);
		l_job=(LinearLayout)this.findViewById(R.id.layout_change_job);
		jobBackground=(TextView)this.findViewById(R.id.contents_Jobbackground_change);
		
		llUploadData=(LinearLayout)this.findViewById(R.id.ll_upload_data);
		
		l_address=(LinearLayout)this.findViewById(R.id.layout_change_address);
		tvAddress=(TextView)this.findViewById(R.id.contents_address_change);
		l_exArea=(LinearLayout)this.findViewById(R.id.layout_change_expertiseArea);
		tvexArea=(TextView)this.findViewById(R.id.contents_expertiseArea_change);
		l_exIndustry=(LinearLayout)this.findViewById(R.id.layout_change_expertiseIndustry);
		tvexIndustry=(TextView)this.findViewById(R.id.contents_expertiseIndustry_change);
		l_achiveMents=(LinearLayout)this.findViewById(R.id.layout_change_achivements);
		tvachiveMents=(TextView)this.findViewById(R.id.contents_achivements_change);
		l_unit=(LinearLayout)this.findViewById(R.id.layout_unit);
		tvunit=(TextView)this.findViewById(R.id.contents_unit);
		l_userSex=(LinearLayout)findViewById(R.id.layout_change_sex);
		tvUserSex=(TextView)findViewById(R.id.contents_sex_change);
		
	}
	private void initData() {
		// Fetches the current user by id with a GET. On success the returned UserModel replaces
		// the cached one and loadDatas refreshes the rows. On failure the message is shown and
		// logged and the rows keep their layout defaults.
		HttpParam params=new HttpParam("GET");
		params.setUrl("http://www.learning-portal.example/user/userService.jws?get&&id="+application.getUserModel().getId());
		ModelTask task=new ModelTask(params, this, UserModel.class, 2);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void success(Object value) {
				// Replaces the cached model with the server's copy, so later edits and the avatar
				// update are applied to the fresh record.
				userModel=(UserModel)value;
				loadDatas();
			}
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
			@Override
			public void update(int process) {}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}
	/**
	 * Fills each row from userModel. The phone keeps its first three and last three characters
	 * around five stars, so 12345678901 shows as 123*****901, and an empty phone leaves that row
	 * untouched.
	 */
	private void loadDatas() {
		// The spinner is set up here, after the fetch, because its initial selection depends on
		// the fetched business type.
		initSpinner(userModel.getBusinessType());
		// The avatar field holds a path relative to the server host, so the host is prefixed
		// before BitmapManage loads it into the round image view.
		String ImgUrl="http://www.learning-portal.example"+userModel.getAvatar();
		bitmapManage.get(ImgUrl, user_img);
		name.setText(userModel.getFullName());
		introduction.setText(userModel.getIntro());
		// 手机号中间部分以星号遮挡
		if(!StringUtil.isEmpty(userModel.getTel()))
			phone.setText(userModel.getTel().substring(0,3)+"*****"+userModel.getTel().substring(userModel.getTel().length()-3, userModel.getTel().length()));
		email.setText(userModel.getEmail());
		eduBackground.setText(userModel.getEducation());
		jobBackground.setText(userModel.getEmployment());
		tvAddress.setText(userModel.getAddress());
		tvexArea.setText(userModel.getOccupation());
		tvexIndustry.setText(userModel.getIndustry());
		tvachiveMents.setText(userModel.getAchievement());
		tvunit.setText(userModel.getUnitName());
		// Gender "1" shows 男; any other value, including "0", shows 女.
		if (userModel.getGender().equals("1")) {
			tvUserSex.setText("男");
		} else {
			tvUserSex.setText("女");
		}
	}
	/**
	 * Builds the identity spinner from three fixed labels and preselects the one equal to type; a
	 * type that matches none of them passes -1 to setSelection.
	 */
	private void initSpinner( final String type){
		String[] identitys={"会员","讲师","机构"};
		ArrayAdapter<String> spin_Adapter=new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,identitys);
		
		spin_Adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
		identity.setAdapter(spin_Adapter);
		if(type.equals(identitys[0])){
			identity.setSelection(0,true);
		}
		else if(type.equals(identitys[1])){
			identity.setSelection(1,true);
			}
		else if(type.equals(identitys[2])){
			identity.setSelection(2,true);
		}
		else{
			identity.setSelection(-1,true);
		}
		// Positions 0 to 2 map back to the same three labels, so once a valid item is reported
		// idStr holds one of the array's strings; other positions leave it unchanged.
		identity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
					// position 与定义的数组对应
				switch(position)
				{
					case 0: idStr="会员";break;
					case 1: idStr="讲师";break;
					case 2: idStr="机构";break;
					default:break;
				}
				// The reported view is the row built from simple_spinner_item, cast to TextView so
				// the selected label can be restyled with the profile text colour and a 14 sp
				// size.
				TextView tv=(TextView)view;
				tv.setTextColor(getResources().getColor(R.color.user_contents));
				tv.setTextSize(14);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setGravity(Gravity.LEFT);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Prompts the user to pick an identity when the spinner reports that no item is
				// selected.
				Toast.makeText(getApplicationContext(), "请选择个人身份！", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	/**
	 * Every row and both title-bar buttons route to this activity's onClick, which dispatches on
	 * the view id.
	 */
	private void initEvent() {
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		img_upload.setOnClickListener(this);
		l_name.setOnClickListener(this);
		l_identity.setOnClickListener(this);
		l_intro.setOnClickListener(this);
		l_phone.setOnClickListener(this);
		l_email.setOnClickListener(this);
		l_password.setOnClickListener(this);
		l_edu.setOnClickListener(this);
		l_job.setOnClickListener(this);
		llUploadData.setOnClickListener(this);
		
		l_address.setOnClickListener(this);
		l_unit.setOnClickListener(this);
		l_exArea.setOnClickListener(this);
		l_exIndustry.setOnClickListener(this);
		l_achiveMents.setOnClickListener(this);
		l_userSex.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Request codes pair with the cases in onActivityResult: 1 name, 2 introduction, 3 email,
		// 4 education, 5 job, 6 phone, 8 address, 9 occupation, 10 industry, 11 achievement, 12
		// unit, 13 gender; 7 (password) has no result case and falls to default.
		switch (v.getId()) {
		case R.id.ibtnLeft:
			finish();
			break;
		case R.id.btnRight:
			// Save sends only the identity chosen in the spinner; the other fields are changed
			// through their own editor screens.
			saveBusinessType(idStr);
			break;
		case R.id.layout_change_img:
			initPopMenu();
			break;
		case R.id.layout_change_name:
			requestcode_=1;
			intent(EditNameActivity.class, "name",requestcode_);
			break;
		case R.id.layout_change_identity:
			// Tapping the identity row only makes the spinner visible and enabled; nothing is sent
			// until save is pressed.
			identity.setVisibility(View.VISIBLE);
			identity.setEnabled(true);
			break;
		case R.id.layout_change_sex:
			requestcode_=13;
			intent(EditNameActivity.class, "gender",requestcode_);
			break;
		case R.id.layout_change_introduction:
			requestcode_=2;
			intent(EditNameActivity.class, "introduction",requestcode_);
			break;
		case R.id.layout_change_address:
			requestcode_=8;
			intent(EditNameActivity.class, "address",requestcode_);
			break;
		case R.id.layout_change_edu:
			requestcode_=4;
			intent(EditNameActivity.class, "eduBackground",requestcode_);
			break;
		case R.id.layout_unit:
			requestcode_=12;
			intent(EditNameActivity.class, "unitName",requestcode_);
			break;
		case R.id.layout_change_job:
			requestcode_=5;
			intent(EditNameActivity.class, "jobBackground",requestcode_);
			break;
		case R.id.layout_change_achivements:
			requestcode_=11;
			intent(EditNameActivity.class, "achievement",requestcode_);
			break;
		case R.id.layout_change_expertiseArea:
			requestcode_=9;
			intent(EditNameActivity.class, "occupation",requestcode_);
			break;
		case R.id.layout_change_expertiseIndustry:
			requestcode_=10;
			intent(EditNameActivity.class, "industry",requestcode_);
			break;
		case R.id.ll_upload_data:
			// The upload screen is started without a request code, so its result never reaches
			// onActivityResult.
			Intent intent1=new Intent(this, UploadDataActivity.class);
			startActivity(intent1);
			break;
		case R.id.layout_change_phone:
			requestcode_=6;
			// The phone goes to a separate binding screen, but its result comes back under request
			// code 6 with the extra "phone", like the other editors.
			intent(BoundPhoneActivity.class, "phone",requestcode_);
			break;
		case R.id.layout_change_email:
			requestcode_=3;
			intent(EditNameActivity.class, "email",requestcode_);
			break;
		case R.id.layout_change_password:
			requestcode_=7;
			intent(ModifyPswActivity.class, "password",requestcode_);
			break;
		default:
			break;
		}
	}
	//保存身份信息
	private void saveBusinessType(String type){
		// Posts one field update: itemName names the profile field and itemValue carries the new
		// value, the same pair format uploadImg uses for the avatar. On success only a toast is
		// shown and the local model is left as it is.
		HttpParam params=new HttpParam("POST");
		params.setUrl("http://www.learning-portal.example/user/userService.jws?update");
		params.setParam("itemName", "businessType");
		params.setParam("itemValue", type);
		ModelTask task=new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void success(Object value) {
				Toast.makeText(getApplicationContext(), "保存成功！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, e.getErrorMessage());
			}
			@Override
			public void update(int process) {}
		});
		task.setNeedShowDialog(true);
		task.setDialogText("正在保存……");
		task.execute();
	}
	/**
	 * 初始化头像弹出菜单
	 */
	private void initPopMenu(){
		// Builds a new popup on each tap, with gallery, camera and cancel buttons; each button
		// dismisses the popup before it acts.
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    View v=inflater.inflate(R.layout.img_pop_menu, null);
	    
	    v.findViewById(R.id.btn_from_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.dismiss();
				getGallery();
			}
		});
	    v.findViewById(R.id.btn_from_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.dismiss();
				getCamera();
			}
		});
	    v.findViewById(R.id.btn_from_null).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMenu.dismiss();
			}
		});

       
        // The popup spans the full screen width and a quarter of its height; the final true makes
        // it focusable, and outside touches dismiss it.
        popMenu=new PopupWindow(v, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels/4, true);
        popMenu.setFocusable(true);
        popMenu.setOutsideTouchable(true);
        popMenu.update();
        popMenu.setAnimationStyle(R.style.style_popup_anim);
        popMenu.showAtLocation(img_upload, v.getBottom(), getResources().getDisplayMetrics().widthPixels/2, getResources().getDisplayMetrics().heightPixels);
	}
	
	// 判断是否有 SD Card
		private boolean hasSdcard() {
			// Camera output and the crop of a camera shot both go through a file on external
			// storage, so both steps check that storage is mounted first.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * 相册
		 */
		private void getGallery() {
			// ACTION_PICK with an image type lets the user choose an image; the chosen Uri comes
			// back in the result data and is passed to crop.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		}

		/**
		 * 相机
		 */
		private void getCamera() {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断是否有 SD Card
			if (hasSdcard()) {
				// When storage is mounted, the camera writes the full photo to temp_photo.jpg in
				// the external storage root instead of returning a thumbnail; without storage no
				// output file is set.
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				Uri uri = Uri.fromFile(tempFile);
				// 通过uri返回相片，而不是bitmap
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
		}

		/**
		 * 裁剪
		 */
		private void crop(Uri uri) {
			// Asks a crop activity for a square region (aspect 1:1) scaled to 134 by 134 pixels as
			// JPEG; return-data true makes the cropped bitmap come back in the "data" extra read
			// by the PHOTO_REQUEST_CUT case.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 134);
			intent.putExtra("outputY", 134);
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		}
		
		/**
		 * Opens an editor screen for result, passing the field name as the "edit" extra;
		 * onActivityResult reads the reply under that same name.
		 */
		private void intent(Class<?> cls,String extraName,int requestCode) {
			Intent intent=new Intent(this,cls);
			intent.putExtra("edit", extraName);
			startActivityForResult(intent, requestCode);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// A null intent from an editor (codes below 21) carries no value, so the result goes
			// to the superclass and is skipped. Photo codes continue even with null data, because
			// the camera case reads the file rather than the intent.
			if (data == null && requestCode < PHOTO_REQUEST_CAREMA) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			switch (requestCode) {
			case 0:
				if (!StringUtil.isEmpty(data.getStringExtra("nickname"))) {
					nickname.setText(data.getStringExtra("nickname"));
					userModel.setUserAlias(data.getStringExtra("nickname"));
				}
				break;
			case 1:
				if (!StringUtil.isEmpty(data.getStringExtra("name"))) {
					name.setText(data.getStringExtra("name"));
					userModel.setFullName(data.getStringExtra("name"));
				}
				break;
			case 2:
				if(!StringUtil.isEmpty(data.getStringExtra("introduction"))){
					introduction.setText(data.getStringExtra("introduction"));
					userModel.setIntro(data.getStringExtra("introduction"));
					LogUtil.e(TAG, userModel.getIntro());
				}
				break;
			case 3:
				// Email and phone are written to the model even when the returned string is empty,
				// while the other text fields keep their old value in that case.
				if (!StringUtil.isEmpty(data.getStringExtra("email"))) {
					email.setText(data.getStringExtra("email"));
				}
				userModel.setEmail(data.getStringExtra("email"));
				break;
			case 4:
				if (!StringUtil.isEmpty(data.getStringExtra("eduBackground"))) {
					eduBackground.setText(data.getStringExtra("eduBackground"));
					userModel.setEducation(data.getStringExtra("eduBackground"));
				}
				break;
			case 5:
				if (!StringUtil.isEmpty(data.getStringExtra("jobBackground"))) {
					jobBackground.setText(data.getStringExtra("jobBackground"));
					userModel.setEmployment(data.getStringExtra("jobBackground"));
				}
				break;
			case 6:
				if (!StringUtil.isEmpty(data.getStringExtra("phone"))) {
					// Masks a new phone as the first three characters, five stars, then characters
					// 8 to 10; for 12345678901 this gives 123*****901, matching loadDatas.
					phone.setText(data.getStringExtra("phone").substring(0, 3)+"*****"+data.getStringExtra("phone").substring(8, 11));
				}
				userModel.setTel(data.getStringExtra("phone"));
				break;
			case 8:
				if (!StringUtil.isEmpty(data.getStringExtra("address"))) {
					tvAddress.setText(data.getStringExtra("address"));
					userModel.setAddress(data.getStringExtra("address"));
				}
				break;
			case 9:
				if (!StringUtil.isEmpty(data.getStringExtra("occupation"))) {
					tvexArea.setText(data.getStringExtra("occupation"));
					userModel.setOccupation(data.getStringExtra("occupation"));
				}
				break;
			case 10:
				if (!StringUtil.isEmpty(data.getStringExtra("industry"))) {
					tvexIndustry.setText(data.getStringExtra("industry"));
					userModel.setIndustry(data.getStringExtra("industry"));
				}
				break;
			case 11:
				if (!StringUtil.isEmpty(data.getStringExtra("achievement"))) {
					tvachiveMents.setText(data.getStringExtra("achievement"));
					userModel.setAchievement(data.getStringExtra("achievement"));
				}
				break;
			case 12:
				if (!StringUtil.isEmpty(data.getStringExtra("unitName"))) {
					tvunit.setText(data.getStringExtra("unitName"));
					userModel.setUnitName(data.getStringExtra("unitName"));
				}
				break;
			case 13:
				// Any gender other than "1" is stored as "0" and shown as 女.
				if (data.getStringExtra("gender").equals("1")) {
					tvUserSex.setText("男");
					userModel.setGender("1");
				} else {
					tvUserSex.setText("女");
					userModel.setGender("0");
				}
				break;
			case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
				// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常，下同
				if (data != null) {
					Uri uri = data.getData();
					crop(uri);
				}
				break;
			case PHOTO_REQUEST_CAREMA:// 返回的结果
				// A cancelled camera shot stops here, so the photo file is cropped only after a
				// successful capture.
				if (resultCode != RESULT_OK) {
					break;
				}
				if (hasSdcard()) {
					crop(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "没有SD卡", Toast.LENGTH_SHORT).show();
				}
				break;
			case PHOTO_REQUEST_CUT:// 返回的结果
				if (data != null) {
					// The crop activity returns the bitmap itself because crop set return-data; it
					// is shown with rounded corners at once and also uploaded.
					Bitmap bitmap = data.getParcelableExtra("data");
					 user_img.setImageBitmap(BitmapUtil.toRoundedCornerBitmap(bitmap));
					uploadImg(bitmap);
				}	
				// The camera's temporary photo is removed after each crop result; any exception
				// from the delete is logged so that handling continues.
				try {
					// 将临时文件删除
					tempFile.delete();
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
				break;
			default:
				break;
			}
			// Runs for every request code that passes the null check, so the application's shared
			// model matches what this screen shows even when the case changed nothing.
			application.setUserModel(userModel);
			super.onActivityResult(requestCode, resultCode, data);
		}
		/**
		 * 上传图片
		 * @param bitmap
		 */
		private void uploadImg(Bitmap bitmap){
			// Converts the bitmap to bytes and posts them as the avatar field; any exception while
			// building or starting the request is logged and no upload is made.
			try {
				byte[] bos=BitmapUtil.Bitmap2Bytes(bitmap);
				
				HttpParam params=new HttpParam("POST");
				params.setUrl("http://www.learning-portal.example/user/userService.jws?update");
				params.setParam("itemName", "avatar");
				params.setParam("itemValue", bos);
				ModelTask task=new ModelTask(params, this, null, 3);
				task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
					@Override
					public void success(Object value) {
						Toast.makeText(getApplicationContext(), "头像上传成功！", Toast.LENGTH_SHORT).show();
						try {
							// The response body is a JSON string whose "obj" field holds the new
							// avatar path, which is stored in the local model and pushed to the
							// application; a parse failure is only logged.
							String objJson=new JSONObject((String)value).getString("obj");
							userModel.setAvatar(objJson);
							application.setUserModel(userModel);
						} catch (JSONException e) {
							LogUtil.e(TAG, e.getMessage());
						}
					}
					@Override
					public void fail(BaseTask.RemoteTaskException e) {
						Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
						LogUtil.e(TAG, e.getErrorMessage());
					}
					@Override
					public void update(int process) {}
				});
				// Unlike the fetch and the identity save, this task never calls setNeedShowDialog.
				task.execute();
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
			
		}
}
