/*
 * Points hub that shows the logged-in user's total points and routes each row to a sub-screen.
 * onCreate reads the user model from the application before initView, because initView writes the
 * total points into the header text. Every click goes through one onClick, which finishes on back,
 * shows an "under construction" dialog for the mall row, and starts the matching activity for the
 * leaderboard, recharge, rules and personal-record rows.
 */
package com.zx.vlearning.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.components.AlertDialogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.integralmall.I_LeaderBoardActivity;
import com.zx.vlearning.activitys.user.integralmall.IntegralGoalRecordActivity;
import com.zx.vlearning.activitys.user.integralmall.IntegralRechargeActivity;
import com.zx.vlearning.activitys.user.integralmall.IntegralRulesActivity;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

public class IntegralMallActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "IntegralMallActivity";

	private CustomApplication application = null;
	private UserModel userModel = null;
	private ImageButton btnBack = null;
	private TextView tvTitle = null;
	private LinearLayout r_Mall = null; 
	private LinearLayout r_Me = null;
	private TextView txt_goals = null;
	private LinearLayout r_LeaderBoard = null;
	private LinearLayout r_Recharge  = null;
	private LinearLayout r_Rules = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_mall);

        application = (CustomApplication) getApplication();
        // Read once at creation, so the points shown do not change while this screen stays open.
        userModel = application.getUserModel();
        initView();
        initEvent();
        
    }
    
    private void initView() {
    	
    	btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
    	tvTitle = (TextView) findViewById(R.id.tvTopTitle);
    	btnBack.setVisibility(View.VISIBLE);
    	tvTitle.setText("积分管理");
    	
    	txt_goals = (TextView) findViewById(R.id.Goals_Integral_me);
		
    	r_Me = (LinearLayout) findViewById(R.id.Integral_me);
    	r_LeaderBoard = (LinearLayout) findViewById(R.id.Integral_leaderBoard);
    	r_Recharge = (LinearLayout) findViewById(R.id.Integral_Recharge);
    	r_Rules = (LinearLayout) findViewById(R.id.Integral_Rules);
    	r_Mall = (LinearLayout) findViewById(R.id.Integral_mall);
    	
    	txt_goals.setText(userModel.getTotalPoint());
    	txt_goals.setVisibility(View.VISIBLE);
    }
    
    private void initEvent() {
    	btnBack.setOnClickListener(this);
    	r_Mall.setOnClickListener(this);
    	r_LeaderBoard.setOnClickListener(this);
    	r_Recharge.setOnClickListener(this);
    	r_Rules.setOnClickListener(this);
    	r_Me.setOnClickListener(this);
    }
    
    /**
     * Starts the given activity with no extras; every navigating row uses this.
     */
    private void intent(Class<?> cls) {
    	Intent intent = new Intent(this, cls);
		startActivity(intent);
    }

	@Override
	public void onClick(View v) {
		if(v==btnBack){
    		finish();
    	}else if (v == r_Mall) {
    		// The mall row opens nothing; it only shows a notice dialog.
    		AlertDialogUtil.showDialog(this, "温馨提示", "正在建设中，敬请期待！");	
		}else if(v==r_LeaderBoard){
			intent(I_LeaderBoardActivity.class);
		}else if(v==r_Recharge ){
			intent(IntegralRechargeActivity.class);
		}else if(v==r_Rules){
			intent(IntegralRulesActivity.class);
		}else if(v==r_Me){
			intent(IntegralGoalRecordActivity.class);
		}
	}

}
