/*
 * Shows the current profile's avatar, name and type, and a QR code that encodes its id. All of
 * this data comes from the launching intent's extras. onCreate reads the extras bundle, binds the
 * views in initView, then fills them in initData, so initView must run first.
 */
package com.zx.vlearning.activitys.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.google.zxing.WriterException;
import com.zx.vlearning.R;
import com.zx.vlearning.utils.EncodingHandler;

public class MyZxingCodeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "MyZxingCodeActivity";
	private ImageButton btnBack = null;          //返回按钮
	private TextView tvTitle = null;             //标题文字

	private CircleImageView userLogo = null;
	private TextView userName = null;
	private TextView userType = null;
	private ImageView imgQRcode = null;

	private BitmapManage bitmapManage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_zxing_code);

		bitmapManage = BitmapManage.getInstance(this);

		// Must be non-null, because initData calls getString on it directly; missing keys only
		// yield null values.
		Bundle mBundle = getIntent().getExtras();

		initView();
		initData(mBundle);
		initEvent();
	}

	//初始化视图
	private void initView(){
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("我的二维码");

		userLogo = (CircleImageView)findViewById(R.id.zxing_user_logo);
		userName = (TextView)findViewById(R.id.zxing_user_name);
		userType = (TextView)findViewById(R.id.zxing_user_type);
		imgQRcode = (ImageView)findViewById(R.id.zxing_code_img);

	}

	//显示用户信息并生成二维码
	private void initData(Bundle bundle){

		String QRcode = bundle.getString("id");//二维码内容

		// Unlike the interaction list adapter, the avatar is requested even when its path is empty
		// or missing.
		String ImgUrl = "http://www.school.example" + bundle.getString("avatar");
		bitmapManage.get(ImgUrl, userLogo);
		userName.setText(bundle.getString("fullName"));
		userType.setText(bundle.getString("businessType"));

		// No QR image is drawn for an empty id, and an encoding failure is only logged, leaving
		// the image view empty.
		if(!StringUtil.isEmpty(QRcode)){
			try {
				// 300 is passed as the size argument to createQRCode.
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(QRcode, 300);
				imgQRcode.setImageBitmap(qrCodeBitmap);
			} catch (WriterException e) {
				LogUtil.e(TAG,e.getMessage());
			}
		}
	}

	//监听事件的初始化(包括onclick,onitemclick)
	private void initEvent(){
		btnBack.setOnClickListener(this);
	}

	//监听事件
	@Override
	public void onClick(View v){
		if(v == btnBack){
			finish();
		}
	}

}
