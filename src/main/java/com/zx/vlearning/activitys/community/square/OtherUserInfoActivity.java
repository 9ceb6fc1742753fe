/*
 * Shows a read-only profile of another user, taken from the model held by the application object
 * rather than from the intent. onCreate finds the text views, fills them from that model and wires
 * the back button. The model must therefore be set before this screen starts, and initView must
 * run before initData. The title is the user's full name with a suffix.
 */
package com.zx.vlearning.activitys.community.square;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.model.OtherUserModel;
import com.zx.vlearning.components.CustomApplication;

public class OtherUserInfoActivity extends BaseActivity implements View.OnClickListener{

    private CustomApplication application = null; // 全局对象
 
    private ImageButton btnBack=null;
    private TextView tvTitle=null;
    
    //阅读信息
    private TextView l_nick=null;
    private TextView l_name=null;
    private TextView l_identity=null;
    private TextView l_intro=null;
    private TextView l_address=null;
    private TextView l_area=null;
    private TextView l_job=null;
    private TextView l_edu=null;
    private TextView l_Backjob=null;
    private TextView l_achives=null;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		 // 全局对象
        application = (CustomApplication) getApplication();
        // The shared model must be non-null, since initData calls its getters directly.
        OtherUserModel  model = application.getOtherUserModel();
        initView();
        initData(model);
        initEvent();

		
	}
	  private void initView() {
	        btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
	        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
	        btnBack.setVisibility(View.VISIBLE);
	        
	        l_nick=(TextView) findViewById(R.id.contents_nickname);
	        l_name=(TextView) findViewById(R.id.contents_name);
	        l_identity=(TextView) findViewById(R.id.contents_identity);
	        l_intro=(TextView) findViewById(R.id.contents_introduction);
	        l_address=(TextView) findViewById(R.id.contents_address);
	        l_area=(TextView) findViewById(R.id.contents_expertiseArea);
	        l_job=(TextView) findViewById(R.id.contents_expertiseIndustry);
	        l_edu=(TextView) findViewById(R.id.contents_Edubackground);
	        l_Backjob=(TextView) findViewById(R.id.contents_Jobbackground);
	        l_achives=(TextView) findViewById(R.id.contents_achivements);

	    }

	    /**
	     * Copies model fields into views one to one; some view names differ from the fields they
	     * show, as l_area shows the occupation and l_job the industry.
	     */
	    private void initData(OtherUserModel model) {
	        tvTitle.setText(model.getFullName()+"的档案");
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
	    }

	    private void initEvent() {
	        btnBack.setOnClickListener(this);
	    }

		@Override
		public void onClick(View v) {
			if (v == btnBack) {
				finish();
			}
		}

	
}
