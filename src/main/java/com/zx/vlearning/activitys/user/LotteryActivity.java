/*
 * Shows a lottery screen whose begin button swaps the background and reveals a result button with
 * fixed prize text; no draw is computed here. The back and result buttons both close the activity.
 */
package com.zx.vlearning.activitys.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyberway.frame.activity.BaseActivity;
import com.zx.vlearning.R;

/**
 * 学员抽奖页面
 */
public class LotteryActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton ibtnBack = null;
    private TextView tvTitle = null;
    private LinearLayout linearBg = null;

    private Button btnResult = null;
    private Button btnBegin = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);

        initView();
        initEvent();
    }

    private void initView(){
        ibtnBack = (ImageButton)findViewById(R.id.ibtnLeft);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        ibtnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("学员抽奖");

        linearBg = (LinearLayout) findViewById(R.id.layout_lottery);

        btnResult = (Button) findViewById(R.id.btn_lottery_result);
        btnBegin = (Button) findViewById(R.id.btn_begin_lottery);

    }

    private void initEvent(){
        ibtnBack.setOnClickListener(this);
        btnBegin.setOnClickListener(this);
        btnResult.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The back case has no break, so it continues into the result case, which also calls
        // finish before breaking.
        switch (view.getId()){
            case R.id.ibtnLeft:
                finish();
            case R.id.btn_lottery_result:
                finish();
                break;
            case R.id.btn_begin_lottery://开始抽奖
                linearBg.setBackgroundResource(R.drawable.zx_personal_students_pic);
                // Hiding begin and showing result lets the draw run only once on this screen
                // instance.
                btnBegin.setVisibility(View.GONE);
                btnResult.setVisibility(View.VISIBLE);
                // setAlpha takes 0–255, so 100 leaves the result button's background partly
                // transparent.
                btnResult.getBackground().setAlpha(100);
                btnResult.setText("恭喜您获得了X等奖");
                break;
            default:
                break;
        }
    }
}
