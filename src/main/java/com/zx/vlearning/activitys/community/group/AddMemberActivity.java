/*
 * Shows the members of one chat group, named by the "roomId" extra, and lets the group owner
 * remove members or open the invite screen. onCreate builds the views, wires the listeners and
 * calls loadData. loadData fetches the group through a ModelTask, reorders its members so the
 * owner comes first, and hands them to the inner Adapter. The Adapter and its IListener read the
 * activity's ownerId, isOwner and roomId; ownerId is set by loadData's success callback. A removal
 * confirmed in the dialog sends a request and, on success, drops that member from the adapter's
 * list.
 */
package com.zx.vlearning.activitys.community.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zx.vlearning.activitys.community.model.ChatModel;
import com.zx.vlearning.activitys.community.model.GroupMembersModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>内容摘要：			添加成员页面</p>
 */
public class AddMemberActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG="AddMemberActivity";
	private ImageButton ibtnBack=null;
	private TextView tvTitle=null;
	private RelativeLayout rlInviteFriend=null;
	private RefreshListView listView=null;
	private Adapter adapter=null;
	
	private ChatModel chatModel=null;
	/**
	 * User id of the owner of the last loaded group; rows compare against it both to place the
	 * owner first and to hide the delete icon on the owner's own row.
	 */
	private String ownerId=null;
	// 判断是否为群主
	private boolean isOwner = false;
	/**
	 * Group id taken from the "roomId" extra; it is used in the load, invite and remove requests.
	 */
	private String roomId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member);
		
		// isOwner defaults to false when the extra is absent, which hides every delete icon.
		Intent intent = this.getIntent();
		if (intent != null) {
			roomId = intent.getStringExtra("roomId");
			isOwner = intent.getBooleanExtra("isOwner", false);
		}
		
		initViews();
		initEvents();
		loadData();
	}

	private void initViews(){
		ibtnBack=(ImageButton) findViewById(R.id.ibtnLeft);
		ibtnBack.setVisibility(View.VISIBLE);
		tvTitle=(TextView) findViewById(R.id.tvTopTitle);
		tvTitle.setText("添加成员");
		
		rlInviteFriend=(RelativeLayout) findViewById(R.id.rl_add_member_friend);
		listView=(RefreshListView) findViewById(R.id.listview);
		
		adapter=new Adapter(this);
		listView.setAdapter(adapter);
		// Shows the header spinner for the first load started in onCreate; both callbacks of
		// loadData close it with showHeaderDone.
		listView.showHeaderLoading();
	}
	
	private void initEvents(){
		ibtnBack.setOnClickListener(this);
		rlInviteFriend.setOnClickListener(this);
		
		// Pulling down reruns the same full load of the group.
		listView.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
	}	
	
	private void loadData(){
		HttpParam param = new HttpParam("GET");
		param.setUrl("http://www.studyapp.example/friendGroup/friendGroupService.jws?get&&id="+roomId);
		ModelTask task = new ModelTask(param, this, ChatModel.class, 2);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int arg0) {
				
			}
			
			@Override
			public void success(Object arg0) {
				listView.showHeaderDone();
				
				// The result is cast to ChatModel, the class passed to the ModelTask above.
				chatModel=(ChatModel) arg0;
				ownerId=chatModel.getOwnerId();
				List<GroupMembersModel>models=new ArrayList<GroupMembersModel>();//定义一个数组list
				//改变显示的顺序，群主第一个显示
					List<GroupMembersModel> lists=chatModel.getGroupMembersModels();
					
					//找到群主，放到新列表的第一位
					for(int i=0;i<lists.size();i++){
						// A member whose user id equals ownerId is moved to the new list and
						// removed from lists; the second loop then appends what is left in its
						// original order, e.g. A, Owner, B becomes Owner, A, B.
						if(ownerId.equals(lists.get(i).getUserId())){
							models.add(lists.get(i));
							lists.remove(i);
						}
					}

					for(int i=0;i<lists.size();i++){
						models.add(lists.get(i));
					}

				adapter.changeDatas(models);
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException arg0) {
				listView.showHeaderDone();
				LogUtil.e(TAG, arg0.getErrorMessage());
				Toast.makeText(getApplicationContext(), arg0.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}
	
	@Override
	public void onClick(View view) {
		if (view == ibtnBack) {
			finish();
		}else if(view==rlInviteFriend){
			Intent intent = new Intent(this,InviteFriendActivity.class);
			intent.putExtra("groupId", roomId);
			// Passes the room id under the key "groupId" and starts the invite screen with request
			// code 10.
			startActivityForResult(intent, 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 10 from a child activity triggers a reload, so newly invited members
		// appear; the request code is not checked.
		if (resultCode==10) {
			//刷新
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * <p>描         述：	添加成员</p>
	 */
	private class Adapter extends CommonListAdapter{
		private Context mContext = null;
		private LayoutInflater layoutInflater=null;
		private BitmapManage bitmapManage = null;

		public Adapter(Context context) {
			this.mContext = context;
			layoutInflater=LayoutInflater.from(mContext);
			bitmapManage = BitmapManage.getInstance(context);
		}
		
		@Override
		public View bindView(int position, View view, ViewGroup parent) {
			 ViewHolder holder=null;
			 // A recycled row reuses the holder stored in its tag; otherwise item_invite_friend is
			 // inflated and its four views are cached in a new holder.
			 if(view != null && view.getTag() != null){
				 holder=(ViewHolder)view.getTag();
			 }else{
				 holder=new ViewHolder();
				 view=layoutInflater.inflate(R.layout.item_invite_friend, parent, false);
				 holder.imgIcon=(CircleImageView) view.findViewById(R.id.iv_item_invite_finend_icon);
				 holder.tvName=(TextView) view.findViewById(R.id.tv_item_invite_finend_name);
				 holder.imgVip=(ImageView) view.findViewById(R.id.iv_item_invite_finend_vip);
				 holder.imgDel=(ImageView) view.findViewById(R.id.iv_item_invite_finend_del);
				 view.setTag(holder);
			 }
			 
			 GroupMembersModel groupMembersModel=(GroupMembersModel) list.get(position);
			 holder.tvName.setText(groupMembersModel.getUserName());
			 // The photo path from the model is appended to the site host to form the image URL
			 // loaded into the round icon.
			 bitmapManage.get("http://www.studyapp.example"+groupMembersModel.getUserPhoto(), holder.imgIcon);
			 // A vip value of "0" hides the badge; any other value shows it.
			 if (groupMembersModel.getVip().equals("0")) {
				holder.imgVip.setVisibility(View.GONE);
			}else{
				holder.imgVip.setVisibility(View.VISIBLE);
			}
			 // The delete icon shows only when the current user owns the group and the row is not
			 // the owner's own, so members who are not the owner never see a delete control.
			 if(!ownerId.equals(groupMembersModel.getUserId())&&isOwner){
				 holder.imgDel.setVisibility(View.VISIBLE);
				 
			 }else{
				 holder.imgDel.setVisibility(View.GONE);
			 }
			 // A new listener is set on every bind, so a recycled icon acts on the member now
			 // shown in that row.
			 holder.imgDel.setOnClickListener(new IListener(groupMembersModel,position));
			 
			 // Clears any click listener on the row, so tapping the row itself does nothing.
			 view.setOnClickListener(null);
			return view;
		}
		
		class ViewHolder{
			CircleImageView imgIcon;
			TextView tvName;
			ImageView imgVip;
			ImageView imgDel;
		}
		
		//事件监听器
		class IListener implements View.OnClickListener{
			private GroupMembersModel model;
			private int pos;
			public IListener(GroupMembersModel model,int pos) {
				super();
				this.model = model;
				this.pos = pos;
			}
			
			@Override
			public void onClick(View arg0) {
				// Asks for confirmation first; only the positive button calls delMember, and the
				// negative button just closes the dialog.
				AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
				builder.setTitle("提示").setMessage("是否移除该成员?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delMember();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
				
			}
			
			private void delMember(){
				HttpParam httpParams=new HttpParam("GET");
				// Sends the member's user id and the room id as query parameters of a GET request.
				httpParams.setUrl("http://www.studyapp.example/friendGroup/friendGroupService.jws?groupMember&&userId="+model.getUserId()+"&id="+roomId+"&action=0");
				
				ModelTask task=new ModelTask(httpParams, mContext, null, 3);
				task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
					
					@Override
					public void update(int process) {}
					
					@Override
					public void success(Object result) {
						Toast.makeText(getApplicationContext(), "移除成员成功", Toast.LENGTH_SHORT).show();
						// Removes the member by object rather than by the stored position, so rows
						// that shifted since binding do not matter, then redraws the list.
						list.remove(model);
						notifyDataSetChanged();
					}
					
					@Override
					public void fail(BaseTask.RemoteTaskException exception) {
						LogUtil.e(TAG, exception.getErrorMessage());
						Toast.makeText(getApplicationContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
					}
				});
				// Shows a progress dialog while the removal request runs.
				task.setNeedShowDialog(true);
				task.execute();
			}
		}
		
	}
}
