/*
 * Shows a paged list of point-lottery items from the server and lets the user spend points on a
 * draw for one of them. onCreate wires the views and listeners, then loadData fetches page
 * pageIndex in pages of ten. Pull-to-refresh resets to page one, and a footer click moves to the
 * next page. Each row button gets an IListener, which checks the cached user's points against the
 * item cost and asks for confirmation before calling GotoLottery_. That method reports win or
 * loss, deducts the cost locally and reloads page one; pageIndex is shared by all these callbacks.
 */
package com.zx.vlearning.activitys.user.integralmall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.model.IntegralMeModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 描述：抽奖列表
 */

public class LuckyListActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "ExchangeListActivity";
    private ImageButton btnBack = null;
    private TextView tvTitle = null;
    private BitmapManage bitmapManage = null;
    private RefreshListView rlvList = null;
    private ListAdapter mAdapter = null;
    private CustomApplication application = null;
    /**
     * Cached current user; its total point string is checked before each draw, decremented after a
     * draw and stored back into the application.
     */
    private UserModel userModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        bitmapManage = BitmapManage.getInstance(this);
        application = (CustomApplication) getApplication();
        userModel = application.getUserModel();// 获取个人信息
        // Starting at page one makes the first load show the header spinner and replace, rather
        // than append, the adapter data.
        pageIndex = 1;
        initView();
        initEvent();
        loadData();
    }

    /*
      * 描述：初始化视图
      */
    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
        tvTitle = (TextView) findViewById(R.id.tvTopTitle);
        btnBack.setVisibility(View.VISIBLE);
        tvTitle.setText("积分抽奖");
        rlvList = (RefreshListView) findViewById(R.id.list_view);
        mAdapter = new ListAdapter(this);
        rlvList.setAdapter(mAdapter);
    }

    /**
     * 描述：加载数据
     */
    private void loadData() {
        // Page one means a full refresh, so the header spinner is used and success replaces the
        // list; later pages use the footer and success appends.
        if (pageIndex == 1) {
            rlvList.showHeaderLoading();
        } else {
            rlvList.showFooterLoading();
        }
        HttpParam params = new HttpParam("GET");
        // The page size of 10 here must match the size check in success, or the end of the list is
        // detected wrongly.
        params.setUrl("http://www.app-server.example/point/pointService.jws?exchangeItemList&&itemType=2&&page_no="+ pageIndex + "&page_size=10");
        // The result is expected as a list of IntegralMeModel, which success casts without
        // checking.
        ModelTask task = new ModelTask(params, this, IntegralMeModel.class, 1);
        task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

            @Override
            public void update(int progress) {

            }

            @SuppressWarnings("unchecked")
            @Override
            public void success(Object result) {
                rlvList.showHeaderDone();
                List<IntegralMeModel> list = (List<IntegralMeModel>) result;
                if (pageIndex == 1) {
                    mAdapter.changeDatas(list);
                } else {
                    mAdapter.addDatas(list);
                }
                // A short page marks the end: if page 3 returns 4 items, the footer is hidden and
                // the list is set over. A full page of exactly 10 keeps the "more" footer even
                // when no further page exists.
                if (list.size() < 10) {
                    rlvList.hiddenFooter();
                    rlvList.setOver(true);
                } else {
                    rlvList.showFooterMore();
                    rlvList.setOver(false);
                }
            }

            @Override
            public void fail(BaseTask.RemoteTaskException exception) {
                rlvList.showHeaderDone();
                // Rolls back the increment made by the footer click, so the next click retries the
                // same page; clicking on page 2 sets 3, and a failure returns it to 2.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                LogUtil.e(TAG, exception.getErrorMessage());
            }

        });
        task.execute();
    }

    /**
     * 描述：初始化事件
     */
    private void initEvent() {
        btnBack.setOnClickListener(this);
        rlvList.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadData();
            }
        });
        rlvList.setFooterClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page number is raised before loading, and fail lowers it again if the
                // request fails.
                pageIndex++;
                loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtnLeft:
                finish();
                break;
            default:
                break;
        }

    }
    /**
     * 积分抽奖
     */
    private void GotoLottery_(String id,final int point){
    	HttpParam params=new HttpParam("GET");
    	params.setUrl("http://www.app-server.example/point/pointService.jws?pointLottery&&itemId="+id);
    	// No model class is given, so success receives the raw response as a String.
    	ModelTask task=new ModelTask(params,this ,null, 3);
    	task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int progress) {			
			}
			
			@Override
			public void success(Object result) {
				// The response must be a JSON object whose "obj" field is the string "true" for a
				// win; any other value counts as a loss, and a parse error is only logged.
				JSONTokener jsonParser = new JSONTokener((String) result);
				try{
					JSONObject jsonObject =(JSONObject)jsonParser.nextValue();
					String re=jsonObject.getString("obj");
					if(re.equals("true")){
						Toast.makeText(getApplicationContext(), "恭喜你中奖啦啦啦！！！", Toast.LENGTH_SHORT).show();
					}else
						Toast.makeText(getApplicationContext(), "抱歉，您未抽中大奖~", Toast.LENGTH_SHORT).show();

				}catch(JSONException e){
					LogUtil.e(TAG, e.getMessage());
				}
		
				// The deduction runs after every successful response, even when parsing failed.
				// For example, a total of "500" and a cost of 120 stores "380"; a non-numeric
				// total throws NumberFormatException here.
				int apoint= Integer.valueOf(userModel.getTotalPoint());
				apoint=apoint-point;//减去总积分
				userModel.setTotalPoint(apoint+"");			
				application.setUserModel(userModel);
				// The first page is reloaded so the item list reflects the draw.
				pageIndex=1;
				loadData();
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				// On failure, neither the cached points nor the list are changed.
				Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception.getErrorMessage());
			}
		});
    	// A blocking progress dialog is shown while the draw request runs.
    	task.setDialogText("正在进行抽奖……");
    	task.setNeedShowDialog(true);
    	task.execute();
    }
    /**
     * 添加抽奖监听
     * 描述：
     */
    class IListener implements View.OnClickListener{
    	IntegralMeModel model;
    	
    	public IListener(IntegralMeModel model){
    		this.model=model;
    	}	
		@Override
		public void onClick(View v) {
			// Both point strings are parsed to ints, and an equal amount is enough: 100 points
			// against a cost of 100 opens the dialog.
			if(Integer.valueOf(userModel.getTotalPoint())>=Integer.valueOf(model.getPoint())){//若当前剩余积分大于等于该物品所需积分
			new AlertDialog.Builder(LuckyListActivity.this)
			.setTitle("温馨提示")
			.setMessage("确定要进行积分抽奖?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The cost is parsed again and passed on so success can deduct it from the
					// cached total.
					GotoLottery_(model.getId(),Integer.valueOf(model.getPoint()));
				}
			})
			.setNegativeButton("取消", null)
			.show();
		}else{
			Toast.makeText(getApplicationContext(), "您的积分不足，请充值", Toast.LENGTH_SHORT).show();
		}
		}   	
    }
    
    /*
      * 类名：ListAdapter
      * 描述：列表适配器
      */

    private class ListAdapter extends CommonListAdapter {
        private Context mContext = null;
        private LayoutInflater mInflater = null;

        private ListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public View bindView(int position, View view, ViewGroup parent) {
            final ViewHolder viewholder;
            // Views without a holder tag are inflated fresh; recycled views reuse the holder
            // stored in their tag.
            if (view == null || view.getTag() == null) {
                viewholder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_integralme_list,parent, false);
                viewholder.image = (ImageView) view.findViewById(R.id.img_imtegralMe_item);
                viewholder.text = (TextView) view.findViewById(R.id.txt_imtegralMe_item);
                viewholder.button = (Button) view.findViewById(R.id.btn_imtegralMe_item);
                view.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) view.getTag();
            }
            IntegralMeModel entity = (IntegralMeModel) list.get(position);
            viewholder.text.setText(entity.getIntro());
            // The item's picture path is appended to the server host to form the image address.
            bitmapManage.get("http://www.app-server.example" + entity.getPicPath(),viewholder.image);
            viewholder.button.setText("抽奖");
            // Setting a new listener on each bind replaces the old one, so a recycled row always
            // draws for the item it currently shows.
            viewholder.button.setOnClickListener(new IListener(entity));
            return view;
        }
    }

    /**
     * Caches the three child views of a row so they are looked up only once per inflated view.
     */
    private class ViewHolder {
        private ImageView image;
        private TextView text;
        private Button button;
    }
}
