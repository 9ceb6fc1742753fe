/*
 * Shows the users the current user follows as a paged pull-to-refresh list of 10 per page, with a
 * search box that filters by user name. The counter pageIndex drives both loadData and
 * loadSearchData. It is reset to 1 on refresh, restart, search click and every text edit, raised
 * by the footer, and stepped back when a later page fails. On success, page 1 replaces the
 * adapter's data and later pages append; a page shorter than 10 hides the footer and marks the
 * list over. ConcernAdapter rows offer a private message, unfollow, profile view and long-press
 * blacklisting. Unfollow and blacklist remove the row locally as soon as their request is started.
 */
package com.zx.vlearning.activitys.user.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.user.model.ListFollowModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

public class MyConcernActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "MyConcernActivity";
	
	private CustomApplication application = null;
	private ImageButton btnBack = null;  //返回按钮
	private TextView tvTitle = null;      //标题栏
	
	// 搜索框相关
	private EditText etFind = null;
	private ImageButton btnFind = null;
	private RefreshListView rlvConcern = null;
	private ConcernAdapter mAdapter = null;
	private BitmapManage bitmapManage = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_concern);
		application = (CustomApplication) getApplication();
		bitmapManage = BitmapManage.getInstance(this);
		// Starting at page 1 makes the first load replace the data and show the header spinner.
		pageIndex = 1;
		initView();
		initEvent();
		loadData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		btnBack = (ImageButton) this.findViewById(R.id.ibtnLeft);
		tvTitle = (TextView) this.findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("我的关注");
		etFind = (EditText) this.findViewById(R.id.et_myconcern_find);
		btnFind = (ImageButton) this.findViewById(R.id.imgBtn_personalFind);
		rlvConcern = (RefreshListView)this.findViewById(R.id.rlv_myconcern);
		mAdapter = new ConcernAdapter(this);
		rlvConcern.setAdapter(mAdapter);
	}
	
	/**
	 * 初始化事件监听
	 */
	private void initEvent() {
		btnBack.setOnClickListener(this);
		btnFind.setOnClickListener(this);
		// Pull-down always reloads the unfiltered list from page 1, even if search text is
		// present.
		rlvConcern.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex = 1;
				loadData();
			}
		});
		
		rlvConcern.setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is raised first, then the current box text picks the request, so paging
				// continues whichever query is active.
				pageIndex = pageIndex + 1;
				String search = etFind.getText().toString().trim();
				if (search.length() > 0) {
					loadSearchData(search);
				} else {
					loadData();
				}
			}
		});
		
		etFind.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit restarts at page 1 and sends a search, including when the box is
				// cleared to empty text.
				pageIndex = 1;
				String search = s.toString().trim();
				loadSearchData(search);
			}
		});
	}
	
	/**
	 * 超过8个字符时截取前8个字符并加上省略号
	 */
	private InputFilter mInputFilter = new InputFilter(){
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			
			// Any source longer than 8 characters is replaced by its first 8 plus "...", so a
			// 10-character name shows as 8 characters and "..."; returning null keeps the text
			// unchanged.
			if(source.length() > 8){

				CharSequence dName = source.subSequence(0, 8) + "...";
				return dName;
			}else{
				return null;
			}
			
		}
    };
	
    /**
     * 跳转到外部activity
     * @param cls
     */
    private void intent(Class<?> cls, Bundle data){
    	Intent it = new Intent(MyConcernActivity.this, cls);
		it.putExtras(data);
		startActivity(it);
    }
	
    /**
     * 加载搜索数据
     * @param msg
     */
    private void loadSearchData(String msg){
    	// The header spinner is shown for a first page and the footer spinner for later pages.
    	if(pageIndex == 1){
			rlvConcern.showHeaderLoading();
		}else{
			rlvConcern.showFooterLoading();
		}
    	HttpParam params = new HttpParam("GET");
    	// The query goes into the URL with the name encoded by Uri.encode. The page size of 10
    	// here must match the 10 checked in success.
    	params.setUrl("http://www.learning-portal.example/sns/snsService.jws?listFollow"+
    			"&&userId="+application.getUserModel().getId()+"&type=1&page_size="+10+"&page_no="+pageIndex+"&userName="+Uri.encode(msg));
		ModelTask task = new ModelTask(params, this, ListFollowModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
				
			}
			@Override
			public void success(Object value) {
				// Both indicators are reset before the page size decides whether the footer stays.
				rlvConcern.showHeaderDone();
				rlvConcern.showFooterMore();
				List<ListFollowModel> list = (List<ListFollowModel>)value;
				if (pageIndex == 1) {
					mAdapter.changeDatas(list);
				} else {
					mAdapter.addDatas(list);
				}
				// For example, page 2 returning 4 items hides the footer and sets over. Exactly 10
				// keeps the footer, so the next click may return an empty page.
				if (list.size() < 10) {
					rlvConcern.hiddenFooter();
					rlvConcern.setOver(true);
				} else {
					rlvConcern.showFooterMore();
					rlvConcern.setOver(false);
				}
			}
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				rlvConcern.showHeaderDone();
				rlvConcern.showFooterMore();
				// Stepping back after a failed later page makes the next footer click request the
				// same page again; page 1 is never lowered.
				if (pageIndex > 1) {
					pageIndex--;
				}
				Toast.makeText(MyConcernActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception.getErrorMessage());
			}
		});
		task.execute();
    }
    
    // 重新加载数据
 	@Override
 	protected void onRestart() {
 		super.onRestart();
 		// The plain list is reloaded from page 1 on return, even if search text remains in the
 		// box.
 		pageIndex = 1;
 		loadData();
 	}
    
	/**
	 * 加载数据
	 */
	private void loadData(){
		if(pageIndex == 1){
			rlvConcern.showHeaderLoading();
		}else{
			rlvConcern.showFooterLoading();
		}
		// Same service and paging as loadSearchData, but without the userName filter and with the
		// values passed as params.
		HttpParam params = new HttpParam();
		params.setType("GET");
		params.setUrl("http://www.learning-portal.example/sns/snsService.jws?listFollow");
		params.setParam("userId", application.getUserModel().getId());
		params.setParam("type", "1");
		params.setParam("page_size", "10");
		params.setParam("page_no", String.valueOf(pageIndex));
		ModelTask task = new ModelTask(params, this, ListFollowModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
				
			}
			@Override
			public void success(Object value) {
				rlvConcern.showHeaderDone();
				rlvConcern.showFooterMore();
				List<ListFollowModel> list = (List<ListFollowModel>)value;
				if (pageIndex == 1) {
					mAdapter.changeDatas(list);
				} else {
					mAdapter.addDatas(list);
				}
				if (list.size() < 10) {
					rlvConcern.hiddenFooter();
					rlvConcern.setOver(true);
				} else {
					rlvConcern.showFooterMore();
					rlvConcern.setOver(false);
				}
			}
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				rlvConcern.showHeaderDone();
				rlvConcern.showFooterMore();
				if (pageIndex > 1) {
					pageIndex--;
				}
				Toast.makeText(MyConcernActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
				

				LogUtil.e(TAG, exception.getMessage());
			}
		});
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ibtnLeft:  //返回按钮
			finish();
			break;
		case R.id.imgBtn_personalFind: //搜索按钮
			String searchMsg = etFind.getText().toString().trim();
			pageIndex = 1;
			loadSearchData(searchMsg);
			
			break;
		}

	}
	
	private class ConcernAdapter extends CommonListAdapter{
		private LayoutInflater mInflater = null;
		private Context mContext;
		
		private ConcernAdapter(Context context){
			mContext = context;
			mInflater =LayoutInflater.from(mContext);
		}

		@Override
		public View bindView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view is reused only when it carries a holder tag; otherwise a new row is
			// inflated and its holder stored in the tag.
			if(convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_personal_concern_fans, null);
				holder.teacher_img =(CircleImageView)convertView.findViewById(R.id.personal_concern_img);
				holder.vip_img = (ImageView)convertView.findViewById(R.id.img_vip_logo_concern);
				holder.teacher_name = (TextView)convertView.findViewById(R.id.txt_personal_concern_name);
				holder.teacher_title = (TextView)convertView.findViewById(R.id.txt_personal_concern_jobtitle);
				holder.teacher_intro = (TextView)convertView.findViewById(R.id.txt_personal_concern_intro);
				holder.btn_primsg = (Button)convertView.findViewById(R.id.btn_personal_priMsg);
				holder.llAddConcern = (LinearLayout)convertView.findViewById(R.id.ll_item_my_fans_add_concern);
				holder.llCancelConcern = (LinearLayout)convertView.findViewById(R.id.ll_item_my_fans_concern_cancel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The row's model is read from the adapter's list by position; the click handlers
			// below close over this model and position.
			final ListFollowModel model = (ListFollowModel)list.get(position);
			final String userId = model.getUserId();
			// Photo paths are relative and are appended to the site host before loading.
			String ImgUrl = "http://www.learning-portal.example" + model.getUserPhoto();
			bitmapManage.get(ImgUrl, holder.teacher_img);
			
			holder.teacher_intro.setText(model.getIntro());
			// The filter is set before setText so that long names are shortened as they are set.
			holder.teacher_name.setFilters(new InputFilter[]{mInputFilter});
			holder.teacher_name.setText(model.getUserName());
			holder.teacher_title.setText(model.getUserBusinessType());
			// Any vip value other than "0" shows the badge.
			if(!model.getVip().equals("0")){//是VIP
				holder.vip_img.setVisibility(View.VISIBLE);
			}else{
				holder.vip_img.setVisibility(View.GONE);
			}
			
			holder.btn_primsg.setTag(position);
			holder.btn_primsg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyConcernActivity.this, MessageDetailsActivity.class);
	            	intent.putExtra("targetId", model.getUserId());
	            	intent.putExtra("targetName", model.getUserName());
	            	intent.putExtra("targetType", "1");//设置私信的类型
	            	// The message screen is opened for a result with request code 10, passing the
	            	// target user's id and name and type "1".
	            	startActivityForResult(intent,10);
				}
			});

				holder.llCancelConcern.setTag(position);
				holder.llCancelConcern.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row is removed locally right after the request starts, without
						// waiting for its result; notifyDataSetChanged rebinds rows, so the
						// captured positions are refreshed.
						removeConcern(userId);
						list.remove(position);
						notifyDataSetChanged();
					}
				});
			
			holder.teacher_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ListFollowModel model = (ListFollowModel)list.get(position);
					Bundle bd = new Bundle();
					bd.putString("userId", model.getUserId());
					intent(OthersIndexActivity.class, bd);
				}
			});

			// 长按将其拉入黑名单
			rlvConcern.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	                // The listener is set on the whole list view on every bind, so the most recent
	                // one is active. Its position is offset by one for the list's header row, so
	                // long-pressing the first item gives 1 and selects data index 0.
	                @Override
	                public boolean onItemLongClick(AdapterView<?> arg0, View v, final int position, long arg3) {
	                	final AlertDialog.Builder builder =  new AlertDialog.Builder(MyConcernActivity.this);  
	                    builder.setTitle("温馨提示");  
	                    builder.setMessage("是否确定将其拉入黑名单？");  
	                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	                        @Override  
	                        public void onClick(DialogInterface dialog, int which) {  
	                        	final ListFollowModel model = (ListFollowModel)list.get(position - 1);
	                        	final String Id = model.getUserId();
	                        	// The blacklist request also sends the current study circle id
	                        	// from the application.
	                        	InsertBlackList(Id);//将其拉入黑名单
	                        	list.remove(position - 1);
	                        	notifyDataSetChanged();
	                        	dialog.dismiss();  
	                        }  
	                     });  
	                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	                           @Override  
	                           public void onClick(DialogInterface dialog, int which) {  
	                               dialog.dismiss();  
	                           }  
	                    });  
	                     builder.create().show();  
	                     return true;
	                }
	            });
			
			return convertView;
		}
	}
	
	/**
	 * 取消关注
	 * @param id
	 */
	private void removeConcern(String id){
		HttpParam params = new HttpParam("GET");
		params.setUrl("http://www.learning-portal.example/sns/snsService.jws?follow");
		params.setParam("userId", id);
		// removeConcern sends action "0" to the follow service; InsertBlackList sends action "1"
		// to the black service.
		params.setParam("action", "0");
		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
				
			}
			@Override
			public void success(Object value) {
				Toast.makeText(MyConcernActivity.this,"已成功取消关注！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				Toast.makeText(MyConcernActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception.getMessage());
			}
		});
		// Unlike the list loads, these single-user requests run with setNeedShowDialog(true).
		task.setNeedShowDialog(true);
		task.execute();
	}
	
	/**
	 * 将其拉入黑名单
	 * @param id
	 */
	private void InsertBlackList(String id){
		HttpParam params = new HttpParam("GET");
		params.setUrl("http://www.learning-portal.example/sns/snsService.jws?black");
		params.setParam("userId", id);
		params.setParam("studyCircle", application.getCircleListModel().getId());
		params.setParam("action", "1");
		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
				
			}
			@Override
			public void success(Object value) {
				Toast.makeText(MyConcernActivity.this,"成功将其拉入黑名单！", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				Toast.makeText(MyConcernActivity.this, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, exception.getErrorMessage());
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}
	
	/**
	 * Caches a row's child views in the convertView tag, so bindView can reuse them instead of
	 * looking them up again.
	 */
	private class ViewHolder{
		private CircleImageView teacher_img;
		private ImageView vip_img;
		private TextView teacher_name;
		private TextView teacher_title;
		private TextView teacher_intro;
		private Button btn_primsg;
		LinearLayout llAddConcern;
		LinearLayout llCancelConcern;
	}

}
