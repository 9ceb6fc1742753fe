/*
 * Builds a contact search from up to four filters (a circle, a group or discussion group, a label,
 * and a mobile number), then opens SCSearchMemberResultActivity with them. Each filter row
 * launches SCSelectLabelActivity with a type extra, and the chosen id and name come back through
 * onActivityResult, which picks the field to fill by the result code. Group and discussion-group
 * picks need a circle first and pass its id to the picker. The two are exclusive, so taking one
 * clears the other and swaps the two indicator icons. The unitId, courseId, courseType and
 * circleID extras received at start are forwarded unchanged.
 */
package com.zx.vlearning.activitys.user.stucontacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;

/**
 * 添加一位成员
 *
 */
public class SCAddMemberActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle = null;
	private ImageButton ibtnBack = null;
	private RelativeLayout rlCircle = null;// 圈子选择
	private RelativeLayout rlGroup = null;// 群组选择
	private RelativeLayout rlTalk = null;// 讨论组选择
	private RelativeLayout rlLabel = null;// 标签选择 
	private ImageView cbGroup = null;// 群组选择框
	private ImageView cbTalk = null;// 讨论组选择框
	private TextView tvCircle = null;
	private TextView tvGroup = null;
	private TextView tvTalk = null;
	private TextView tvLabel = null;
	private EditText etPhone = null;// 手机号码
	private Button btnSearch = null;// 查询

	
	private String selectCircleId = "";// 选择的圈子id
	private String selectCircleName = "";// 选择的圈子Name
	
	private String selectGroupId = "";// 选择的群组id
	private String selectGroupName = "";// 选择的群组Name
	
	private String selectTalkGroupId = "";// 选择的讨论组id
	private String selectTalkGroupName = "";// 选择的讨论组Name
	
	private String selectLabelId = "";// 选择的标签id
	private String selectLabelName = "";// 选择的标签name
	
	private String unitId = "";//unitId
	private String courseId = "";
	private String courseType = "";
	private String circleID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it, so the focused phone field stays visible above
		// the keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.setContentView(R.layout.activity_sc_add_member);
		// A missing extra leaves the field null rather than the empty-string default.
		unitId = getIntent().getStringExtra("unitId");
		courseId = getIntent().getStringExtra("courseId");
		courseType = getIntent().getStringExtra("courseType");
		circleID = getIntent().getStringExtra("circleID");
		initViews();
		initEvents();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("添加群成员");
		ibtnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		rlCircle = (RelativeLayout) findViewById(R.id.rl_sc_add_member_cirlce);// 圈子选择
		tvCircle = (TextView) findViewById(R.id.tv_sc_add_member_circle);// 圈子选择
		rlGroup = (RelativeLayout) findViewById(R.id.rl_sc_add_member_group);// 群组选择
		rlTalk = (RelativeLayout) findViewById(R.id.rl_sc_add_member_talk_group);// 讨论组选择
		cbGroup = (ImageView) findViewById(R.id.cb_sc_add_group_member);// 群组选择框 
		cbTalk = (ImageView) findViewById(R.id.cb_sc_add_talk_member);// 讨论组选择框
		tvGroup = (TextView) findViewById(R.id.tv_sc_add_member_group);// 群组选择
		rlLabel = (RelativeLayout) findViewById(R.id.rl_sc_add_member_label);// 标签选择
		tvLabel = (TextView) findViewById(R.id.tv_sc_add_member_label);// 标签选择
		tvTalk = (TextView) findViewById(R.id.tv_sc_add_member_talk_group);// 讨论组
		etPhone = (EditText) findViewById(R.id.et_sc_add_member_phone);// 手机号码
		btnSearch = (Button) findViewById(R.id.btn_sc_add_member_search);// 搜索
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		ibtnBack.setOnClickListener(this);
		rlCircle.setOnClickListener(this);
		rlGroup.setOnClickListener(this);// 群组
		rlLabel.setOnClickListener(this);// 标签选择
		rlTalk.setOnClickListener(this);// 讨论组
		btnSearch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ibtnBack) {
			finish();
		}else if(v == rlCircle){
			Intent intent = new Intent(this, SCSelectLabelActivity.class);
			intent.putExtra("type", 4);
			startActivityForResult(intent, 10);
		}else if(v == rlGroup){
			// Whether a circle is chosen is read from the circle row's text, not from
			// selectCircleId; onActivityResult sets both together.
			if(StringUtil.isEmpty(tvCircle.getText().toString())){
				AlertDialogUtil.showDialog(SCAddMemberActivity.this, "温馨提示", "请先选择童学圈");
			}else{
				Intent intent = new Intent(this, SCSelectLabelActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("selectCircleId", selectCircleId);
				startActivityForResult(intent, 9);
			}
		}else if(v == rlLabel){// 标签选择
			Intent intent = new Intent(this, SCSelectLabelActivity.class);
			intent.putExtra("type", 3);
			startActivityForResult(intent, 8);
		}else if(v == btnSearch){
			search();
		}else if(v == rlTalk){// 讨论组
			if(StringUtil.isEmpty(tvCircle.getText().toString())){
				AlertDialogUtil.showDialog(SCAddMemberActivity.this, "温馨提示", "请先选择童学圈");
			}else{
				Intent intent = new Intent(this, SCSelectLabelActivity.class);
				intent.putExtra("selectCircleId", selectCircleId);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 7);
			}
		}
	}
	
	/**
	 * <p>搜索</p>
	 */
	private void search(){
		String mobile=etPhone.getText().toString();
		// With a courseId present, a circle is required. Otherwise the dialog blocks when no circle
		// or label is chosen and the mobile is empty or malformed.
		if(!StringUtil.isEmpty(courseId)){//如果是推荐学习 就必须选圈子
			if(StringUtil.isEmpty(selectCircleId)){
				AlertDialogUtil.showDialog(SCAddMemberActivity.this, "温馨提示", "推荐学习必须先选圈子");
				return;
			}
		}else{//如果是添加一位联系人
			// For example, with no circle or label and a mobile of "123" that StringUtil.Mobile
			// rejects, the dialog shows. Once a label is chosen, the same number passes and is
			// forwarded as is.
			if(StringUtil.isEmpty(selectCircleId)
					&&StringUtil.isEmpty(selectLabelId)
					&&(StringUtil.isEmpty(mobile)
					||(!StringUtil.Mobile(mobile)))){
				AlertDialogUtil.showDialog(SCAddMemberActivity.this, "温馨提示", "圈子，标签，手机号不能同时为空");
				return;
			}
		}

		// Only one group id is forwarded, so an empty group id takes the discussion group's id.
		// This writes the field, so the copied id remains after the call.
		if(StringUtil.isEmpty(selectGroupId)){
			selectGroupId = selectTalkGroupId;
		}
		Intent intent = new Intent(this,SCSearchMemberResultActivity.class);
		intent.putExtra("unitId", unitId);
		intent.putExtra("selectCircleId", selectCircleId);
		intent.putExtra("courseId", courseId);
		intent.putExtra("courseType", courseType);
		intent.putExtra("circleID", circleID);
		intent.putExtra("selectCircleId", selectCircleId);
		intent.putExtra("selectGroupId", selectGroupId);
		intent.putExtra("labelId", selectLabelId);
		intent.putExtra("mobile", etPhone.getText().toString());
		startActivity(intent);
	}
	
	/**
	 * <p>得到Activity的返回值</p>
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is chosen by resultCode, not requestCode, so SCSelectLabelActivity must
		// finish with 10, 9, 8 or 7. A cancelled pick returns RESULT_CANCELED, which is 0, matches
		// no branch and leaves data untouched.
		if(resultCode == 10){// 圈子选择
			selectCircleId = data.getExtras().getString("selectId");
			selectCircleName = data.getExtras().getString("selectName");
			tvCircle.setText(selectCircleName);
		}else if(resultCode == 9){// 群组选择
			selectGroupId = data.getExtras().getString("selectId");
			selectGroupName = data.getExtras().getString("selectName");
			tvGroup.setText(selectGroupName);
			selectTalkGroupId = "";// 清空讨论组id
			tvTalk.setText("");// 清除讨论组name
			// The group indicator gets the 04 icon and the discussion group's the 03 icon; the
			// discussion-group branch below reverses this.
			cbGroup.setImageDrawable(getResources().getDrawable(R.drawable.find_member_list_04_icon));
			cbTalk.setImageDrawable(getResources().getDrawable(R.drawable.find_member_list_03_icon));
		}else if(resultCode == 8){// 标签选择
			selectLabelId = data.getExtras().getString("selectId");
			selectLabelName = data.getExtras().getString("selectName");
			tvLabel.setText(selectLabelName);
		}else if(resultCode == 7){// 讨论组
			selectTalkGroupId = data.getExtras().getString("selectId");
			selectTalkGroupName = data.getExtras().getString("selectName");
			tvTalk.setText(selectTalkGroupName);
			tvGroup.setText("");// 清除群组name
			// With the group id empty, search forwards this discussion group's id as
			// selectGroupId.
			selectGroupId = "";// 清空群组id
			cbGroup.setImageDrawable(getResources().getDrawable(R.drawable.find_member_list_03_icon));
			cbTalk.setImageDrawable(getResources().getDrawable(R.drawable.find_member_list_04_icon));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
