/*
 * Shows the members of the current study circle in a pull-to-refresh list and routes taps on each
 * row to other screens. loadData fetches all members of the circle held in the application's
 * CircleListModel in one request and passes the resulting UserModel list to Adapter. A header
 * refresh calls loadData again. Adapter reuses row views through HolderView and gives each
 * clickable view a Lisenter. Lisenter compares the clicked view with that row's holder to pick the
 * target: a profile, KBAllActivity with type 1, 2 or 3, a private message, or
 * KBAdminOrOwnerAtivity when the row itself is tapped.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Intent;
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
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.model.UserModel;

import java.util.List;

/**
 * 类描述：知识账户
 */
public class KBUserActivity extends BaseActivity implements View.OnClickListener{
    private ImageButton btnLeft = null;
    private TextView tvTitle = null;
    private RefreshListView listView = null;
    /**
     * Created once in initViews; each successful load replaces its data rather than creating a new
     * adapter.
     */
    private Adapter adapter = null;
    /**
     * Shared image loader that bindView uses to fill avatars, so it must be set before the list
     * can bind rows.
     */
    private BitmapManage bitmapManage = null;
    private CustomApplication application = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		bitmapManage = BitmapManage.getInstance(this);
		application = (CustomApplication)getApplication();
		initViews();
    	initEvents();
    	// Must follow initViews, because loadData uses listView and adapter.
    	loadData();
	}
	
	private void initViews(){
    	btnLeft = (ImageButton)findViewById(R.id.ibtnLeft);
    	btnLeft.setVisibility(View.VISIBLE);
    	tvTitle = (TextView)findViewById(R.id.tvTopTitle);
    	tvTitle.setText("知识账户");
    	listView = (RefreshListView) findViewById(R.id.list_view);
    	adapter = new Adapter();
    	listView.setAdapter(adapter);
    }
    
    private void initEvents(){
    	btnLeft.setOnClickListener(this);
    	// A pull on the header repeats the whole request and replaces all rows.
    	listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override public void onRefresh() {loadData();}
		});
    }

	@Override public void onClick(View v) {
		if(v == btnLeft){
			finish();
		}
	}
    
    /**
     * 加载列表数据
     */
    private void loadData() {
    	// Both callbacks call showHeaderDone, so the loading header is cleared whether the request
    	// succeeds or fails.
    	listView.showHeaderLoading();
    	CustomApplication application = (CustomApplication)getApplication();
		CircleListModel circleModel = application.getCircleListModel();
		HttpParam httpParam = new HttpParam("GET");
		// page_no 1 with page_size 10000 fetches the member list as a single page; the circle id
		// comes from the application's current CircleListModel.
		httpParam.setUrl("http://www.study-server.example/bankCourse/bankCourseService.jws?memberAll&page_no=1&page_size=10000&studyCircle="+circleModel.getId());
		// UserModel.class is passed, and success casts the value to a List.
		ModelTask httpTask = new ModelTask(httpParam, this,UserModel.class,1);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override public void update(int process) {}

			@Override public void success(Object value) {
				listView.showHeaderDone();
				adapter.changeDatas((List) value);
			}

			// On failure the rows already shown stay unchanged.
			@Override public void fail(BaseTask.RemoteTaskException exception) {
				listView.showHeaderDone();
				Toast.makeText(KBUserActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		httpTask.execute();
	}
    /**
     * 类描述：知识账户
     * 适配器
     */
    public class Adapter extends CommonListAdapter{
    	private LayoutInflater layoutInflater = null;
        /**
         * Reassigned on every bindView call, so it holds only the last bound row; each Lisenter
         * keeps its own holder reference for click matching.
         */
        private HolderView holderView = null;
        public Adapter(){layoutInflater = LayoutInflater.from(KBUserActivity.this);}
        @Override 
        public View bindView(int position, View convertView, ViewGroup parent) {
        	// A recycled view is reused only if it carries a HolderView tag; otherwise a new row
        	// is inflated and tagged.
        	if (convertView != null && convertView.getTag() != null) {
        		holderView = (HolderView) convertView.getTag();
			}else{
				convertView = layoutInflater.inflate(R.layout.item_kb_account, parent, false);
				holderView = new HolderView();
				holderView.teacherImg = (CircleImageView)convertView.findViewById(R.id.img_kb_account);
				holderView.vipImg = (ImageView)convertView.findViewById(R.id.img_kb_account_vip);
				holderView.teacherName = (TextView)convertView.findViewById(R.id.tv_kb_account_name);
				holderView.teacherIntro = (TextView)convertView.findViewById(R.id.tv_kb_account_title);
				holderView.btnPrimsg = (Button)convertView.findViewById(R.id.btn_kb_account_chat);
				holderView.btnDoc = (Button)convertView.findViewById(R.id.btn_kb_account_word);
				holderView.btnVideo = (Button)convertView.findViewById(R.id.btn_kb_account_video);
				holderView.btnActivity = (Button)convertView.findViewById(R.id.btn_kb_account_activity);
				convertView.setTag(holderView);
			}
        	// list holds the rows last given to changeDatas.
        	UserModel model = (UserModel) list.get(position);
        	// The avatar field is a path appended to the server host.
        	String ImgUrl = "http://www.study-server.example"+model.getAvatar();
    		bitmapManage.get(ImgUrl, holderView.teacherImg);
    		holderView.teacherIntro.setText(model.getIntro());
    		holderView.teacherName.setText(model.getFullName());
    		// Any vip value other than "0" shows the badge; both branches set visibility so a
    		// recycled row never keeps the previous row's badge.
    		if(!model.getVip().equals("0")){
    			holderView.vipImg.setVisibility(View.VISIBLE);
    		}else{
    			holderView.vipImg.setVisibility(View.GONE);
    		}
    		// Every bind attaches fresh listeners, replacing those a recycled view held for its
    		// old row.
    		holderView.btnPrimsg.setOnClickListener(new Lisenter( model,  holderView));
    		holderView.btnDoc.setText("文档 "+model.getDocTotal());
    		holderView.btnVideo.setText("视频 "+model.getVideoTotal());
    		holderView.btnActivity.setText("活动 "+model.getActivityTotal());
    		holderView.btnDoc.setOnClickListener(new Lisenter( model,  holderView));
    		holderView.btnVideo.setOnClickListener(new Lisenter( model,  holderView));
    		holderView.btnActivity.setOnClickListener(new Lisenter( model,  holderView));
    		holderView.teacherImg.setOnClickListener(new Lisenter( model,  holderView));
    		// A tap on the row itself matches none of the buttons and reaches the final else
    		// branch in Lisenter.
    		convertView.setOnClickListener(new Lisenter( model,  holderView));
			return convertView;
		}
        
        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        class HolderView {
			CircleImageView teacherImg;
			ImageView vipImg;
			TextView teacherName, teacherIntro;
			Button btnPrimsg,btnDoc,btnVideo,btnActivity;
		}
        /**
         * One instance per clickable view, holding the row's model and holder so the click can be
         * traced back to its row.
         */
        class Lisenter implements View.OnClickListener{
        	private UserModel model = null;
        	HolderView holderView = null;
        	public Lisenter( UserModel model,HolderView holderView) {
        		this.model = model;
        		this.holderView = holderView;
			}
			/**
			 * Dispatch is by view identity against this row's holder; e.g. a tap on btnVideo opens
			 * KBAllActivity with type 2.
			 */
			@Override public void onClick(View v) {
				if(v==holderView.teacherImg){
					Bundle bundle = new Bundle();
					bundle.putString("userId", model.getUserId());
					Intent intent = new Intent(KBUserActivity.this,OthersIndexActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else if (v==holderView.btnDoc) {
					Intent intent = new Intent(KBUserActivity.this, KBAllActivity.class);
					intent.putExtra("otherUserId", model.getUserId());
					intent.putExtra("title", model.getFullName());
					// The document, video and activity buttons differ only in this type value (1,
					// 2, 3).
					intent.putExtra("type", 1);
					intent.putExtra("isMine", true);
					startActivity(intent);
				}else if (v == holderView.btnVideo) {
					Intent intent = new Intent(KBUserActivity.this, KBAllActivity.class);
					intent.putExtra("otherUserId", model.getUserId());
					intent.putExtra("title", model.getFullName());
					intent.putExtra("type", 2);
					intent.putExtra("isMine", true);
					startActivity(intent);
				}else if (v == holderView.btnActivity) {
					Intent intent = new Intent(KBUserActivity.this, KBAllActivity.class);
					intent.putExtra("otherUserId", model.getUserId());
					intent.putExtra("title", model.getFullName());
					intent.putExtra("type", 3);
					intent.putExtra("isMine", true);
					startActivity(intent);
				}else if(v == holderView.btnPrimsg){
					Intent intent = new Intent(KBUserActivity.this, MessageDetailsActivity.class);
					intent.putExtra("targetId", model.getUserId());
					intent.putExtra("targetName", model.getFullName());
					intent.putExtra("targetType", 1  + "");
					// Started for a result with request code 10; targetType is sent as the string
					// "1".
					startActivityForResult(intent, 10);
				}else {
					// Reached by any view not matched above, which here means the whole-row click
					// set on convertView.
					Intent intent = new Intent(KBUserActivity.this, KBAdminOrOwnerAtivity.class);
					intent.putExtra("userId", model.getUserId());
					intent.putExtra("fullName", model.getFullName());
					startActivity(intent);
				}
			}
        	
        }
    }
}
