/*
 * Reads the phone's contacts on a background task, sorts them with a pinyin comparator into a list
 * indexed by a side bar, and sends one SMS invitation request for the selected entries.
 * GetContactsTask.doInBackground fills the shared field list, and loadData only reads it after
 * onPostExecute. So the task must finish before loadData runs. loadData turns each row into a
 * UserModel, appends it to contactList (the adapter's backing list), sorts in place and notifies
 * the adapter. onClick collects the phones of checked rows and hands them, joined, to
 * SendInviteMsg.
 */
package com.zx.vlearning.activitys.user.personal;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.DialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.user.personal.adapters.ContactAdapter;
import com.zx.vlearning.components.CustomApplication;
import com.zx.vlearning.components.sidebar.PinyinComparator;
import com.zx.vlearning.components.sidebar.SideModel;
import com.zx.vlearning.components.sidebar.Sidebar;
import com.zx.vlearning.components.sidebar.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 邀请好友
 */
public class InviteFriendsActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "InviteFriendsActivity";
	private CustomApplication application = null;
	private ImageButton btnBack = null;
	private Button btnInvite = null;
	private TextView tvTitle = null;
	private ListView listview = null;
	/**
	 * Backing list of the adapter built in initView; loadData appends to and sorts this same
	 * instance, so replacing the reference would leave the adapter showing the old list.
	 */
	private ArrayList<UserModel> contactList;
	private ContactAdapter adapter = null;
	/**
	 * Raw contact rows built in the background; each map has "id" and "name", and "mobile" only
	 * when a mobile-type number was found.
	 */
	private List<Map<String, Object>> list = null;
	/**
	 * Working row for the background loop; a fresh HashMap is assigned per contact, so rows in
	 * list are never the same map.
	 */
	private Map<String, Object> map = null;
	private Sidebar slidebar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_invite_friends);
		application = (CustomApplication) getApplication();
		// Created before initView because the adapter is constructed over this list.
		contactList = new ArrayList<UserModel>();
		initView();
		initEvent();
		// Started after the views exist because onPostExecute calls loadData, which notifies the
		// adapter.
		new GetContactsTask().execute();
	}
	/** 初始化控件 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.ibtnLeft);
		btnInvite = (Button) findViewById(R.id.btnRight);
		tvTitle = (TextView) findViewById(R.id.tvTopTitle);
		btnBack.setVisibility(View.VISIBLE);
		btnInvite.setVisibility(View.VISIBLE);
		btnInvite.setText("确定");
		tvTitle.setText("邀请好友");
		listview = (ListView) findViewById(R.id.list);
		adapter = new ContactAdapter(this, R.layout.row_contact,contactList);
		slidebar = (Sidebar) findViewById(R.id.sidebar);
		slidebar.setListView(listview);
		listview.setAdapter(adapter);
	}
	/** 获取本地通讯录，并在侧边导航栏中排序显示 */
	private void loadData() {
		List<String> name = new ArrayList<String>();
		List<String> phone = new ArrayList<String>();
		// 读取本地通讯录
		for (int i = 0; i < list.size(); i++) {
			name.add((String) list.get(i).get("name"));
			// A contact without a mobile-type number has no "mobile" key, so Map.get gives null
			// and that entry's phone is null.
			phone.add((String) list.get(i).get("mobile"));
		}
		PinyinComparator comparator = new PinyinComparator();
		for (int i = 0; i < name.size(); i++) {
			UserModel model = new UserModel();
			model.setUsername(name.get(i));
			model.setPhone(phone.get(i));
			// 汉字转换成拼音
			String pinyin = PinyinComparator.getPingYinShort(model.getUsername());
			model.setHeader(pinyin);
			contactList.add(model);
		}
		// Sorted in place and then notified, so the list view redraws in the new order.
		Collections.sort(contactList, comparator);
		adapter.notifyDataSetChanged();
	}
	
	/** 初始化监听方法 */
	private void initEvent() {
		btnBack.setOnClickListener(this);
		btnInvite.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		} else if (v == btnInvite) {
			// A row counts as selected whenever the state map holds any value for it, since only
			// null is tested.
			HashMap<SideModel, Boolean> check = adapter.state;
			List<String> checkPhoneList = new ArrayList<String>();
			for (int i = 0; i < contactList.size(); i++) {
				UserModel userModel = contactList.get(i);
				if (check.get(userModel) != null) {
					checkPhoneList.add(userModel.getPhone());
				}}
				int result = checkPhoneList.size();
				int type = 0;
				String mobile = "";
				// One number is sent as is with type 0. Two or more numbers A and B become "A,B,"
				// with a trailing comma and type 1.
				if (result == 0) {
					Toast.makeText(getApplicationContext(), "至少选择一个联系人", Toast.LENGTH_SHORT).show();
					return;
				} else if (result == 1) {
					type = 0;
					mobile = mobile + checkPhoneList.get(0);
				} else {
					type = 1;
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < checkPhoneList.size(); i++) {
						sb.append(checkPhoneList.get(i) + ",");
					}
					mobile = sb.toString();
				}
				SendInviteMsg(type, mobile);
		}
	}
	/**
	 * 发送邀请短信
	 * @param type 0:普通短信 1:群发短信
	 * @param mobile 电话号码
	 */
	private void SendInviteMsg(int type, String mobile) {
		HttpParam params = new HttpParam();
		params.setType("POST");
		params.setUrl("http://www.learning-portal.example/common/commonService.jws?sendSMS");
		params.setParam("type", String.valueOf(type));
		params.setParam("mobile", mobile);
		// The message text includes the current user's full name, taken from the application's
		// user model.
		params.setParam("content", "尊敬的用户，您的好友"+application.getUserModel().getFullName()+"邀请您使用知行园【知行园】");
		ModelTask task = new ModelTask(params, this, null, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int flag) {
			}

			@Override
			public void success(Object obj) {
				try {
					// The response is parsed as a JSON object, and its "obj" string is shown as a
					// toast; a parse error is only logged.
					JSONTokener jsonParser = new JSONTokener((String) obj);
					JSONObject person = (JSONObject) jsonParser.nextValue();
					Toast.makeText(getApplicationContext(),
							person.getString("obj"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					LogUtil.e("InviteFriendsActivity", e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e("InviteFriendsActivity", exception.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}
	/** 获取手机联系人 */
	class GetContactsTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = DialogUtil.showDialog(InviteFriendsActivity.this,
					"正在获取手机联系人", "请稍后...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Replaced on each run; it is written on the worker thread and read on the UI thread
			// only after onPostExecute.
			list = new ArrayList<Map<String, Object>>();
			int i = 0;
			ContentResolver cr = getContentResolver();
			String[] projection = { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME };
			// Lists every contact's id and display name; a null cursor leaves list empty.
			Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI,
					projection, null, null, null);
			if (c != null) {
				while (c.moveToNext()) {
					map = new HashMap<String, Object>();
					int contact_id = c.getInt(c
							.getColumnIndex(ContactsContract.Contacts._ID));
					String displayName = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					map.put("id", contact_id);
					map.put("name", displayName);
					// 获取手机电话号码
					Cursor phones = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] {
									ContactsContract.CommonDataKinds.Phone.DATA1,
									ContactsContract.CommonDataKinds.Phone.DATA2 },
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + contact_id, null, null);
					// A second query per contact, filtered by CONTACT_ID, returns its phone rows.
					// DATA2 holds the number type and DATA1 the number.
					if (phones != null) {
						while (phones.moveToNext()) {
							int phone_type = phones
									.getInt(phones
											.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2));
							if (phone_type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
								String phone_num = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
								// When a contact has several mobile numbers, each put overwrites
								// the last, so the final row read is kept.
								map.put("mobile", phone_num);
							}
						}
						phones.close();
					}
					// Every contact is added, with or without a mobile; i always equals the list
					// size, so each add appends.
					list.add(i++, map);
				}
				c.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the list is built on the UI thread.
			DialogUtil.dismiss(progressDialog);
			loadData();
		}
	}
}
