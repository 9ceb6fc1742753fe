/*
 * A scrolling list of the chat groups in the current study circle, loaded page by page and
 * optionally filtered by a keyword. The constructor sets up the adapter and listeners and
 * immediately calls loadData. pageIndex, pageSize and keyWord are state shared between the
 * triggers and loadData. A header refresh or loadKeyWordData resets pageIndex to 1, and a footer
 * click advances it. loadData's callbacks then replace or append rows, and on failure they undo
 * the advance. Tapping a row opens MessageDetailsActivity for that group.
 */
package com.zx.vlearning.activitys.community.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.RefreshListView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.community.model.ChatModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

/**
 * <p>内容摘要：			聊天列表</p>
 */
public class ChatView extends RefreshListView {
	private static final String TAG="ChatView";
	private Context mContext=null;
	
	private CustomApplication application=null;
	private LayoutInflater layoutInflater=null;
	
	private Adapter adapter=null;
	
	/**
	 * One-based page number sent as page_no; refresh and search reset it to 1.
	 */
	private int pageIndex=1;
	private int pageSize=10;
	/**
	 * The search key is sent with every page, so paging past page 1 keeps the last keyword's
	 * filter.
	 */
	private String keyWord="";
	
	public ChatView(Context context) {
		super(context);
		this.mContext=context;
		
		// The context must be an Activity whose application is a CustomApplication, or these casts
		// throw ClassCastException.
		application=(CustomApplication) ((Activity)mContext).getApplication();
		
		initializa();
	}

	private void initializa(){
		layoutInflater=LayoutInflater.from(mContext);
		
		adapter=new Adapter();
		
		setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.transparent)));
		setCacheColorHint(0);
		setDividerHeight(0);
		setAdapter(adapter);
		
		setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageIndex=1;
				loadData();
			}
		});
		setFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pageIndex++;
				loadData();
			}
		});
		
		loadData();
	}
	
	/**
	 * 按关键字搜索
	 * @param keyWord 搜索关键字
	 */
	public void loadKeyWordData(String keyWord){
		this.keyWord=keyWord;
		pageIndex=1;
		loadData();
	}
	
	public void loadData(){
		HttpParam param=new HttpParam();
		param.setType("POST");
		param.setUrl("http://www.studyapp.example/friendGroup/friendGroupService.jws?listPageable");
		// Needs the application to hold a current circle model; its id limits the list to that
		// circle.
		param.setParam("studyCircle", application.getCircleListModel().getId());
		param.setParam("page_no", pageIndex+"");
		param.setParam("page_size", pageSize+"");
		param.setParam("key", keyWord);
		
		showHeaderLoading();
		ModelTask task = new ModelTask(param, mContext, ChatModel.class, 1);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int arg0) {
				
			}
			
			@Override
			public void success(Object arg0) {
				showHeaderDone();
				// Page 1 replaces the rows, and later pages are appended to them.
				if(pageIndex==1)
					adapter.changeDatas((List<ChatModel>) arg0);
				else
					adapter.addDatas((List<ChatModel>) arg0);
				
				// A full page means more may follow. With pageSize 10, a page of 10 rows keeps the
				// "more" footer, while 7 rows mark the list as over and hide the footer.
				if (((List<ChatModel>) arg0).size()>=pageSize) {
					setOver(false);
					showFooterMore();
				}else {
					setOver(true);
					hiddenFooter();
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				showHeaderDone();
				// Rolls back the footer's increment, so the next click asks for the same page
				// again.
				if(pageIndex>1)
					pageIndex--;
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(mContext, exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * <p>描         述：	适配器</p>
	 */
	private class Adapter extends CommonListAdapter{
		
		public Adapter(){}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			if(convertView!=null&&convertView.getTag()!=null)
				holder=(ViewHolder) convertView.getTag();
			else{
				holder=new ViewHolder();
				convertView=layoutInflater.inflate(R.layout.item_chat_view, parent, false);
				holder.tvName=(TextView) convertView.findViewById(R.id.tv_item_chat_view_name);
				holder.tvCount=(TextView) convertView.findViewById(R.id.tv_item_chat_view_count);
				
				convertView.setTag(holder);
			}
			ChatModel model=(ChatModel) list.get(position);
			holder.tvName.setText(model.getGroupName());
			// Shows the member count in brackets, e.g. "(5人)" for five members.
			holder.tvCount.setText("("+model.getGroupMenberNum()+"人)");
			convertView.setOnClickListener(new ItemClickListener(mContext,model));
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tvName;
			TextView tvCount;
		}
		
		class ItemClickListener implements View.OnClickListener{
			private Context mContext;
			private ChatModel cModel;
			public ItemClickListener(Context context,ChatModel cModel) {
				this.mContext=context;
				this.cModel=cModel;
			}
			
			@Override
			public void onClick(View v) {
				// Opens the message screen for this group, passing its id, its name and targetType
				// "2", with request code 10 through the hosting activity.
				Intent intent=new Intent(mContext, MessageDetailsActivity.class);
				intent.putExtra("targetId", cModel.getId());
				intent.putExtra("targetName", cModel.getGroupName());
				intent.putExtra("targetType", "2");
				((Activity)mContext).startActivityForResult(intent, 10);
			}
		}
	}

}
