/*
 * Binds an alphabetized contact list: each row shows name, mobile and avatar, plus a letter header
 * when it is the first row with its sort letter. The right icon either opens a one-to-one chat or,
 * for contacts that meet a virtual, non-admin, non-master condition, asks for confirmation and has
 * the server send that user a password SMS. The constructor registers receivers for the SMS sent
 * and delivered actions on the given activity. It also registers an application lifecycle callback
 * that unregisters them when that same activity is destroyed, so each adapter ties its receivers
 * to one live activity. Tapping an avatar opens the user's own center or another user's page, both
 * with request code 10.
 */
package com.zx.vlearning.activitys.alumnibook.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.alumnibook.model.Contact;
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.user.UserCenterActivity;
import com.zx.vlearning.components.CustomApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * These action names serve both as receiver filters in the constructor and as PendingIntent
	 * actions in sendMsg, so the two must match.
	 */
	private String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	private Context context;
	private Activity activity;
	private List<Contact> contactList;
	private String circleID;
	private BitmapManage bitmapManage;

	public ContactAdapter(Context context, List<Contact> list, Activity activity, String circleID) {
		this.context = context;
		this.contactList = list;
		this.activity = activity;
		this.circleID = circleID;
		bitmapManage = BitmapManage.getInstance(context);
		// Receivers are registered on the activity rather than the application context, so they
		// must be unregistered on that activity.
		activity.registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));
		activity.registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity a) {
				// Only the adapter's own activity triggers cleanup, and the callback removes
				// itself so it runs once.
				if (a == ContactAdapter.this.activity) {
					a.unregisterReceiver(sendMessage);
					a.unregisterReceiver(receiver);
					a.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}
		});
	}

	/**
	 * Replaces the list reference outright, e.g. with a filtered result, and redraws.
	 */
	public void updateListView(List<Contact> list) {
		this.contactList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.contactList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.contactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		final Contact contact = this.contactList.get(position);
		// Recycled rows reuse the cached view lookups, so every field and listener below is reset
		// on each bind to avoid showing a previous contact.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.alumnibook_contact_item, null);
			viewHolder.nameTextV = (TextView) convertView.findViewById(R.id.contact_name);
			viewHolder.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
			viewHolder.sortKeyTextV = (TextView) convertView.findViewById(R.id.sort_key);
			viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.imageView_contact);
			viewHolder.iconRImageV = (ImageView) convertView.findViewById(R.id.contact_right_imageView);
			viewHolder.phoneNoTextV = (TextView) convertView.findViewById(R.id.contact_phone);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameTextV.setText(contact.getName());

		String phoneNum = contact.getMobile();
		viewHolder.phoneNoTextV.setText(phoneNum);
		// The message branch is taken only when isVirtual is "0", isAdmin is false and
		// circleMaster is "0"; e.g. isVirtual "0", isAdmin false and circleMaster "1" still shows
		// the chat icon.
		if (StringUtil.isEmpty(contact.getIsVirtual()) || !contact.getIsVirtual().equals("0") || StringUtil.toBoolean(contact.getIsAdmin()) || StringUtil.isEmpty(contact.getCircleMaster())
				|| !contact.getCircleMaster().equals("0")) {
			viewHolder.iconRImageV.setImageResource(R.drawable.member_list_item_icon_weixin);
			viewHolder.iconRImageV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, MessageDetailsActivity.class);
					intent.putExtra("targetId", contact.getId());
					intent.putExtra("targetName", contact.getName());
					intent.putExtra("studyCircle", circleID);
					intent.putExtra("targetType", "1");
					activity.startActivity(intent);
				}
			});
		} else {
			viewHolder.iconRImageV.setImageResource(R.drawable.member_list_item_icon_msg);
			viewHolder.iconRImageV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks for confirmation first because confirming triggers a server-side SMS to
					// the contact.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("发送短信");
					builder.setMessage("确定要发送短信提醒该用户吗？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendPassWord(contact.getId());
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			});
		}

		// The avatar path from the contact is appended to the server base address; the image loads
		// asynchronously into this row's view.
		String ImgUrl = "http://www.app-server.example" + contact.getAvatar();
		this.bitmapManage.get(ImgUrl, viewHolder.imageView);
		viewHolder.imageView.setOnClickListener(new UserImageOnClickListen(contact));

		// The section is the char code of the first sort letter. The header shows only at the
		// first index with that letter, e.g. for sort letters A, A, B, position 2 gives 66, which
		// maps back to 2, so it is shown; position 1 gives 65, which maps to 0, so it is hidden.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.sortKeyLayout.setVisibility(View.VISIBLE);
			viewHolder.sortKeyTextV.setText(contact.getSortLetters());
		} else {
			viewHolder.sortKeyLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the view tag so findViewById runs only when a row is first
	 * inflated.
	 */
	final class ViewHolder {
		public TextView nameTextV;
		public LinearLayout sortKeyLayout;
		public TextView sortKeyTextV;
		public CircleImageView imageView;
		public ImageView iconRImageV;
		public TextView phoneNoTextV;
	}

	class UserImageOnClickListen implements OnClickListener {

		private Contact contact;

		public UserImageOnClickListen(Contact contact) {
			this.contact = contact;
		}

		@Override
		public void onClick(View v) {
			// Compares the tapped contact with the logged-in user held by the application to
			// choose between own and another user's page.
			CustomApplication application = (CustomApplication) activity.getApplication();
			String userId = application.getUserModel().getId();
			if (this.contact.getId().equals(userId)) {
				Intent intent = new Intent(context, UserCenterActivity.class);
				((Activity) context).startActivityForResult(intent, 10);
			} else {
				Intent intent = new Intent(context, OthersIndexActivity.class);
				intent.putExtra("userId", this.contact.getId());
				((Activity) context).startActivityForResult(intent, 10);
			}
		}
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan that returns the first index whose uppercased first sort letter equals
		// sectionIndex, or -1 when none does; every contact needs a non-empty sortLetters or
		// charAt throws.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = this.contactList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return this.contactList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Asks the server to send the password SMS; a reply whose obj is 1 shows success, any other
	 * integer shows failure, and an unparsable reply is only logged.
	 */
	private void sendPassWord(String userId) {
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.app-server.example/classmate/classmateService.jws?sendPwd");
		param.setParam("userId", userId);
		ModelTask task = new ModelTask(param, this.context, BaseModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				JSONObject obj = null;
				try {
					obj = new JSONObject((String) value);
					int code = obj.getInt("obj");
					switch (code) {
					case 1:
						Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
						break;
					default:
						Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					LogUtil.e("ContactAdapter", e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e("ContactAdapter", e.getErrorMessage());
				Toast.makeText(activity.getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * Builds an invitation text with the current user's full name and the given code, then sends
	 * it through the default SmsManager. Texts longer than 70 characters are split with
	 * divideMessage, and each part is sent with the same sent and delivered PendingIntents, so the
	 * receivers may fire once per part.
	 */
	private void sendMsg(String phone, String code) {
		CustomApplication application = (CustomApplication) activity.getApplication();
		String userName = application.getUserModel().getFullName();
		SmsManager smsManager = SmsManager.getDefault();
		String sms_content = "尊敬的用户：【童学圈】您的朋友" + userName + "邀请您访问加入职场学习社交平台“童学圈”，各大应用商店及网址http://www.app-server.example均可"
				+ "下载童学圈APP应用，您的账号为本人手机号码，收到的随机密码为（" + code + "），谢谢！";

		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// Both PendingIntents use request code 0 and flags 0; their distinct actions keep the sent
		// and delivered broadcasts apart.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0, deliverIntent, 0);
		if (sms_content.length() > 70) {
			List<String> contents = smsManager.divideMessage(sms_content);
			for (String msg : contents) {
				smsManager.sendTextMessage(phone, null, msg, sentPI, deliverPI);
			}
		} else {
			smsManager.sendTextMessage(phone, null, sms_content, sentPI, deliverPI);
		}
	}

	private BroadcastReceiver sendMessage = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The result code reflects the send outcome; RESULT_OK toasts success, and any other
			// code toasts failure.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Toast.makeText(context, "短信发送成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires on any delivery broadcast and shows the received toast without checking the
			// result.
			Toast.makeText(context, "对方接收成功", Toast.LENGTH_SHORT).show();
		}
	};

}
