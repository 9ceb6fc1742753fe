/*
 * Shows the signed-in user's profile. onCreate binds the views, sends one GET request for the
 * user's record keyed by the id in the application's user model, and fills the text views when the
 * reply arrives. A ModelTask runs the request, turns the reply into a UserModel and shows a dialog
 * while it works. A failure only shows a toast and writes a log entry. The edit button opens the
 * editing screen and closes this one, so the profile is fetched again whenever this screen is next
 * created.
 */
package com.zx.vlearning.activitys.user.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

/**
 * 我的档案 UserInfoActivity
 *
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserInfoActivity";

	private CustomApplication application = null;

	private ImageButton ibtnBack = null;
	private Button btnEdit = null;
	private TextView tvTitle = null;

	private TextView l_nick = null;
	private TextView l_name = null;
	private TextView l_identity = null;
	private TextView l_intro = null;
	private TextView l_address = null;
	private TextView l_area = null;
	private TextView l_job = null;
	private TextView l_edu = null;
	private TextView l_Backjob = null;
	private TextView l_achives = null;
	
	private TextView contentSexT;
	private TextView contentWorkUnitT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		// The Application must be a CustomApplication, or this cast throws. Its user model must
		// already be set, because initData reads its id.
		application = (CustomApplication) this.getApplication();

		// initView must run first, because loadDatas writes into the views it looks up. initEvent
		// can come after the request, since that request runs asynchronously.
		initView();
		initData();
		initEvent();
	}

	// 初始化控件
	private void initView() {
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		btnEdit = (Button) findViewById(R.id.btnRight);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);

		ibtnBack.setVisibility(View.VISIBLE);
		btnEdit.setVisibility(View.VISIBLE);
		btnEdit.setText("| 编辑");
		tvTitle.setText("我的档案");

		// 设置各项
		l_nick = (TextView) findViewById(R.id.contents_nickname);// 昵称
		l_name = (TextView) findViewById(R.id.contents_name);// 姓名
		l_identity = (TextView) findViewById(R.id.contents_identity);// 身份
		l_intro = (TextView) findViewById(R.id.contents_introduction);// 个人简介
		l_address = (TextView) findViewById(R.id.contents_address);// 住址
		l_area = (TextView) findViewById(R.id.contents_expertiseArea);// 从事领域
		l_job = (TextView) findViewById(R.id.contents_expertiseIndustry);// 所在行业
		l_edu = (TextView) findViewById(R.id.contents_Edubackground);// 教育背景
		l_Backjob = (TextView) findViewById(R.id.contents_Jobbackground);// 工作背景
		l_achives = (TextView) findViewById(R.id.contents_achivements);// 工作成就
		
		contentSexT = (TextView) this.findViewById(R.id.contents_sex);
		contentWorkUnitT = (TextView) this.findViewById(R.id.contents_workUnit);
	}

	// 请求服务器数据
	private void initData() {
		HttpParam params = new HttpParam("GET");
		// The id is added straight onto the query string, so the record fetched is always the one
		// for the user held by the application.
		params.setUrl("http://www.service.example/user/userService.jws?get&&id="
				+ application.getUserModel().getId());

		// The task parses the reply into a UserModel and hands it to success below.
		ModelTask modelTask = new ModelTask(params, this, UserModel.class, 2);
		modelTask
				.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

					@Override
					public void success(Object object) {
						UserModel model = (UserModel) object;

						// Every field is overwritten from the model, so nothing from the layout's
						// placeholder text stays once a reply succeeds.
						loadDatas(model);
					}

					@Override
					public void fail(BaseTask.RemoteTaskException e) {
						// On failure the views keep whatever the layout gave them. The error text
						// is both shown and logged under TAG.
						Toast.makeText(getApplicationContext(),
								e.getErrorMessage(), Toast.LENGTH_SHORT).show();
						LogUtil.e(TAG, e.getErrorMessage());
					}

					// Progress updates are ignored. The dialog enabled below is the only sign of
					// work in progress.
					@Override
					public void update(int progress) {
					}
				});
		// The dialog stays up while the request runs, so the blank form is not shown bare.
		modelTask.setNeedShowDialog(true);
		modelTask.execute();
	}

	// 加载数据
	private void loadDatas(UserModel model) {

		l_nick.setText(model.getAlias());
		l_name.setText(model.getFullName());
		l_identity.setText(model.getBusinessType());
		l_intro.setText(model.getIntro());
		l_address.setText(model.getAddress());
		l_area.setText(model.getOccupation());
		l_job.setText(model.getIndustry());
		l_edu.setText(model.getEducation());
		l_Backjob.setText(model.getEmployment());
		l_achives.setText(model.getAchievement());		

		contentWorkUnitT.setText(model.getUnitName());
		// Only a gender of "1" or "0" gets a label. Null or any other value clears the field, so a
		// stale label never stays.
		if(model.getGender() != null && model.getGender().equals("1")){
			contentSexT.setText("男");
		}else if(model.getGender() != null && model.getGender().equals("0")){
			contentSexT.setText("女");
		}else{
			contentSexT.setText("");
		}
	}

	// 初始化事件
	private void initEvent() {
		ibtnBack.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity against the two buttons stored in initView. Those
		// are the only views registered in initEvent.
		if (v == ibtnBack) {
			this.finish();
		} else if (v == btnEdit) {
			Intent intent = new Intent(UserInfoActivity.this, UserInfoChangeActivity.class);
			startActivity(intent);
			// Finishing here takes this screen off the back stack. Pressing back from the editor
			// therefore does not return to this profile without a fresh request.
			finish();
		}
	}	
}
