/*
 * Shows a study-circle roster or a name-search result, fetched from a remote classmate service and
 * grouped by initial letter for a side-bar index. onCreate reads the "intentTag" extra to choose
 * one of three requests and passes it to loadgroupList. Its success callback parses the JSON into
 * Contact objects, builds the side-bar letter list, sorts the contacts with PinyinComparator and
 * installs a ContactAdapter. The side-bar listener then scrolls using that adapter's section
 * positions. Inviting through showAlertDialog and inviteMember clears the shared contactList and
 * letterList, then reloads listUrl.
 */
package com.zx.vlearning.activitys.alumnibook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.models.BaseModel;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.alumnibook.adapter.ContactAdapter;
import com.zx.vlearning.activitys.alumnibook.model.Contact;
import com.zx.vlearning.activitys.alumnibook.view.CustomDialog;
import com.zx.vlearning.activitys.alumnibook.view.ListSideBar;
import com.zx.vlearning.activitys.alumnibook.view.PinyinComparator;
import com.zx.vlearning.activitys.alumnibook.view.PinyinUtils;
import com.zx.vlearning.activitys.user.stucontacts.SCAddMemberActivity;
import com.zx.vlearning.activitys.user.stucontacts.SCInviteMemberActivity;
import com.zx.vlearning.components.CustomApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlumniBookGrouplistActivity extends BaseActivity implements
		View.OnClickListener {

	protected static final String TAG = "AlumniBookGrouplistActivity";
	private static final long serialVersionUID = 1L;

	private ListSideBar listSideBar;
	private TextView sectionToastText;
	private ListView contactsListView;
	private ImageButton mImageBt_header_left;
	private Button inviteContact, btnAddContact;
	private EditText nameET, phoneET;
	private TextView mTextV_header_title;
	private AlphabetIndexer indexer;
	/**
	 * Each successful load appends to this list, so a reload must clear it first, as inviteMember
	 * does, or every contact would appear twice.
	 */
	private List<Contact> contactList = new ArrayList<Contact>();
	private ContactAdapter adapter;
	/**
	 * These keep their empty defaults unless a branch sets them: only "list" sets unitID and
	 * objType, "laren" sets only circleID, and "search" sets only content.
	 */
	private String unitID = "", circleID = "", objType = "",content="";
	private Context context;
	private Activity activity;
	private String listUrl, searchUrl, intentTAG, sTAG;
	private PinyinComparator pinyinComparator;
	/**
	 * Holds the distinct initials A–Z seen so far, sorted, then followed by "#" when letterEnd is
	 * set; it is handed to the side bar after each load.
	 */
	private List<String> letterList = new ArrayList<String>();
	/**
	 * Becomes "#" once any contact's sort key is not a single capital letter, and nothing ever
	 * resets it.
	 */
	private String letterEnd = "";
	/**
	 * Read only in the "list" branch, so it stays false in the other modes and the success
	 * callback then hides the invite button.
	 */
	private boolean circleMaster;
	private CustomApplication application = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alumnibook_contact_list);

		context = this;
		activity = this;
		application = (CustomApplication) getApplication();
		pinyinComparator = new PinyinComparator();

		initViews();

		Intent intent = getIntent();
		if (intent != null) {
			intentTAG = intent.getStringExtra("intentTag");
			sTAG = intent.getStringExtra("TAG");
			// A tag matching none of the three branches sends no request, and the list stays
			// empty.
			if (intentTAG.equals("list")) {
				circleMaster = intent.getBooleanExtra("circleMaster", false);
				unitID = intent.getStringExtra("unitID");
				circleID = intent.getStringExtra("circleID");
				objType = intent.getStringExtra("objType");
				// An empty circle id hides the invite button right away, but the success callback
				// may change visibility again after loading.
				if (circleID.equals("")) {
					inviteContact.setVisibility(View.GONE);
				}
				// The circle and unit ids go into the query string exactly as received.
				listUrl = "http://www.alumni.example/classmate/classmateService.jws"
						+ "?searchList&&studyCircle=" + circleID + "&unitId="
						+ unitID + "&labelId=&mobile=";
				loadgroupList("GET", listUrl);
			} else if (intentTAG.equals("search")) {
				content=	intent.getStringExtra("content");
				// The search text is sent as the POST parameter "name" by loadgroupList, and both
				// buttons are hidden for search results.
				searchUrl = "http://www.alumni.example/classmate/classmateService.jws" + "?topUserList";
				inviteContact.setVisibility(View.GONE);
				btnAddContact.setVisibility(View.GONE);
				loadgroupList("POST", searchUrl);
			} else if (intentTAG.equals("laren")) {
				circleID = intent.getStringExtra("circleID");
				// Uses the same query shape as "list" but with an empty unitId.
				listUrl = "http://www.alumni.example/classmate/classmateService.jws"
						+ "?searchList&&studyCircle=" + circleID
						+ "&unitId=&labelId=&mobile=";
				loadgroupList("GET", listUrl);
			}
		}

	}

	private void initViews() {
		sectionToastText = (TextView) findViewById(R.id.section_toast_text);
		contactsListView = (ListView) findViewById(R.id.contacts_list_view);

		mImageBt_header_left = (ImageButton) findViewById(R.id.ibtnLeft);
		mImageBt_header_left.setVisibility(View.VISIBLE);
		mImageBt_header_left.setOnClickListener(this);
		inviteContact = (Button) findViewById(R.id.btnInvite);
		inviteContact.setOnClickListener(this);

		mTextV_header_title = (TextView) findViewById(R.id.tvTopTitle);
		mTextV_header_title.setText("名单");

		btnAddContact = (Button) findViewById(R.id.btnAdd);
		btnAddContact.setOnClickListener(this);

		listSideBar = (ListSideBar) findViewById(R.id.listsidebar);
		listSideBar.setTextView(sectionToastText);
		// The side bar starts with no letters until the first successful load calls setLetterList.
		listSideBar.clearArrayB();
		listSideBar
				.setOnTouchingLetterChangedListener(new ListSideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// Touches are ignored until the first load has created the adapter, and
						// also when the letter is missing or empty.
						if (adapter == null || s == null || s.equals(""))
						 return;
						// A result of -1 means no contact falls under that letter, so the list
						// keeps its current position.
						int position = adapter.getPositionForSection(s
								.charAt(0));
						if (position != -1) {
							contactsListView.setSelection(position);
						}
					}
				});
	}

	/**
	 * Only type "POST" adds the "name" parameter from content; any other type sends the URL alone.
	 * The task's raw result is parsed by hand in success.
	 */
	private void loadgroupList(String type, String url) {
		HttpParam param = new HttpParam(type);
		param.setUrl(url);
		if (type.equals("POST")) {
			param.setParam("name", content);
		}
		ModelTask task = new ModelTask(param, context, Contact.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {
				try {
					// Expects a top-level "obj" object with a "list" array. A missing key throws
					// JSONException into the catch below, and contacts already appended stay in
					// contactList with no new adapter set.
					JSONObject obj = new JSONObject((String) value)
							.getJSONObject("obj");
					JSONArray list = obj.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject contactJ = list.getJSONObject(i);
						Contact contact = new Contact();
						contact.setDatas(contactJ);
						// The key counts as a letter only when it is exactly one character from A
						// to Z. For example, "B" is filed under B, while "?" or any longer string
						// falls under "#".
						String sortStr = PinyinUtils.getAlpha(contactJ
								.getString("name"));// 事先把每一个朋友昵称分解好，以后所有操作都在变量上面进行
						String isVirtual = contactJ.getString("isVirtual");
						contact.setIsVirtual(isVirtual);
						// A "?" key is also caught by the else branch below, since it never
						// matches [A-Z].
						if (sortStr.startsWith("?")) {
							contact.setSortLetters("#");
						}
						if (sortStr.matches("[A-Z]")) {
							// The match already guarantees a capital letter, so toUpperCase leaves
							// it unchanged.
							contact.setSortLetters(sortStr.toUpperCase());
							if (!letterList.contains(sortStr)) {
								letterList.add(sortStr);// 建立一个字母表，供侧边栏使用
							}
						} else {
							contact.setSortLetters("#");
							letterEnd = "#"; // 如果不以字母开头，则此项加入最后一项
						}
						contactList.add(contact);
					}
					// The letters are sorted before "#" is appended, which keeps "#" last on the
					// side bar.
					Collections.sort(letterList);// 把首字母表进行排序
					if (!letterEnd.equals("")) {
						letterList.add(letterEnd); // 把不以字母开头的项添加到字母表的最后一项
					}
					listSideBar.setLetterList(letterList);
					Collections.sort(contactList, pinyinComparator); // 把list里相对应字符的项进行排序
					adapter = new ContactAdapter(context, contactList,
							activity, circleID);
					contactsListView.setAdapter(adapter);

					// These visibility checks run in order, and each later one overrides the
					// earlier ones. For example, a non-owner with objType "2", circleMaster true
					// and no sTAG sees both buttons: the first check hides them and the objType
					// check shows them again.
					if (intentTAG.equals("laren")
							|| intentTAG.equals("list")) {
						// The circle owner's id, read under the key "circleOnwerId", is compared
						// with the logged-in user's id.
						String ownerId = obj.getString("circleOnwerId");
						if (!ownerId
								.equals(application.getUserModel().getId())) {
							inviteContact.setVisibility(View.GONE);
							btnAddContact.setVisibility(View.GONE);
						}
					}

					if (!StringUtil.isEmpty(objType) && objType.equals("2")) {
						inviteContact.setVisibility(View.VISIBLE);
						btnAddContact.setVisibility(View.VISIBLE);
					}
					if (!circleMaster) {
						inviteContact.setVisibility(View.GONE);
					}
					if (!StringUtil.isEmpty(sTAG)) {
						inviteContact.setVisibility(View.GONE);
						btnAddContact.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}

			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		// List loads show a progress dialog; inviteMember does not ask for one.
		task.setNeedShowDialog(true);
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnLeft:
			finish();
			break;
		// The add screen always receives an empty circleID, while the invite screen gets the
		// current circleID and circleMaster.
		case R.id.btnAdd:
			Intent intent = new Intent(this, SCAddMemberActivity.class);
			intent.putExtra("unitId", unitID);
			intent.putExtra("circleID", "");
			startActivity(intent);
			break;
		case R.id.btnInvite:
			Intent inviteIntent = new Intent(this,
					SCInviteMemberActivity.class);
			inviteIntent.putExtra("unitId", unitID);
			inviteIntent.putExtra("circleID", circleID);
			inviteIntent.putExtra("circleMaster", circleMaster);
			startActivity(inviteIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * The given view must contain the content_nameText and content_phoneText fields. They are
	 * stored in fields so the positive-button listener can read them later.
	 */
	public void showAlertDialog(View view) {
		nameET = (EditText) view.findViewById(R.id.content_nameText);
		phoneET = (EditText) view.findViewById(R.id.content_phoneText);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("邀请新成员");
		builder.setContentView(view);
		builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes before validation, so an empty field only shows a toast and
				// the user must open the dialog again.
				dialog.dismiss();
				String name = nameET.getText().toString();
				String phone = phoneET.getText().toString();
				if (name.trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入姓名",
							Toast.LENGTH_SHORT).show();
				} else if (phone.trim().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入手机号",
							Toast.LENGTH_SHORT).show();
				} else {
					inviteMember(name, phone);
				}

				// The soft keyboard is hidden whether or not the invite was sent.
				getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	private void inviteMember(String name, String phone) {
		HttpParam param = new HttpParam("GET");
		// Name and phone are URL-encoded because they are free user input, while the ids are
		// inserted as they are.
		String url = "http://www.alumni.example/classmate/classmateService.jws" + "?invite&&studyCircle="
				+ circleID + "&unitId=" + unitID + "&name=" + encodeParam(name)
				+ "&mobile=" + encodeParam(phone);
		param.setUrl(url);
		ModelTask task = new ModelTask(param, context, BaseModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				// Both lists are cleared because the reload appends to them. letterEnd is kept, so
				// a "#" seen earlier stays in the index.
				contactList.clear();
				letterList.clear();
				loadgroupList("GET", listUrl);
				Toast.makeText(getApplicationContext(), "添加成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * Java platforms must support UTF-8, so the fallback that returns the raw value is not
	 * expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
