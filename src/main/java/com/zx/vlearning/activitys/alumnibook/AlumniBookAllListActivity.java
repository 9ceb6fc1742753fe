/*
 * Fetches a classmate list from a fixed service, sorts it by the first letter of each name's
 * pinyin and shows it in a ListView with an alphabet side bar and a collapsible header of admins
 * and circle masters. The success callback in loadUserList fills contactList, contact_adminList
 * and letterList, then feeds the side bar, builds the header through initListHeader, sorts the
 * list and creates the ContactAdapter. Side-bar jumps and search both do nothing until that
 * adapter exists. The hasHeadView flag mirrors whether headView is attached, and each add or
 * remove of the header updates it so that side-bar positions can be offset correctly.
 */
package com.zx.vlearning.activitys.alumnibook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.CircleImageView;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.BitmapManage;
import com.cyberway.frame.utils.LogUtil;
import com.cyberway.frame.utils.StringUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.alumnibook.adapter.ContactAdapter;
import com.zx.vlearning.activitys.alumnibook.model.Contact;
import com.zx.vlearning.activitys.alumnibook.view.ListSideBar;
import com.zx.vlearning.activitys.alumnibook.view.PinyinComparator;
import com.zx.vlearning.activitys.alumnibook.view.PinyinUtils;
import com.zx.vlearning.activitys.community.square.OthersIndexActivity;
import com.zx.vlearning.activitys.user.UserCenterActivity;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlumniBookAllListActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "AlumniBookAllListActivity";
	private static final long serialVersionUID = 1L;

	private ListView contactsListView;

	private List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * Full parsed list, sorted by pinyinComparator; search always filters from this list, not from
	 * the currently shown rows.
	 */
	private List<Contact> contactList = new ArrayList<Contact>();
	private List<Contact> contact_adminList = new ArrayList<Contact>();// 联系人列表(管理员)

	private ContactAdapter adapter;

	private ListSideBar listLetterBar;
	private PinyinComparator pinyinComparator;

	private LayoutInflater inflater;

	private Context context;
	private Activity activity;

	private ImageButton mImageBt_header_left;
	private TextView mTextV_header_title;
	private TextView toastTextV;
	private ImageButton searchButton;// 搜索按钮
	private EditText searchEditText;// 搜索框
	private TextView headTitle;// 头部信息
	private View headView;
	private LinearLayout headLayout; // 头部布局
	private AlphabetIndexer indexer;

	private boolean hasHeadView ;// false 表示头部布局没有被添加
	private ImageView sortimageV;

	/**
	 * Distinct single-letter initials seen while parsing, sorted, with "#" appended last when any
	 * name fell outside A-Z.
	 */
	private List<String> letterList = new ArrayList<String>();
	/**
	 * Becomes "#" once at least one contact has no A-Z initial; it stays empty otherwise, and then
	 * no "#" entry is added.
	 */
	private String letterEnd = "";

	/**
	 * Id of the logged-in user, compared with each avatar's contact to pick which screen to open.
	 */
	private String userId;

	private BitmapManage bitmapManage;// 图片加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alumnibook_contact_main);

		context = this;
		activity=this;
		inflater = LayoutInflater.from(this);

		pinyinComparator = new PinyinComparator();
		bitmapManage = BitmapManage.getInstance(context);

		headView = inflater.inflate(R.layout.alumnibook_contact_head, null);

		CustomApplication app = (CustomApplication)getApplication();
		userId = app.getUserModel().getId();

		initViews();
		loadUserList();
	}

	private void initViews() {

		contactsListView = (ListView) findViewById(R.id.contacts_list_view);
		

		mImageBt_header_left = (ImageButton) findViewById(R.id.ibtnLeft);
		mImageBt_header_left.setVisibility(View.VISIBLE);
		mImageBt_header_left.setOnClickListener(this);

		mTextV_header_title = (TextView) findViewById(R.id.tvTopTitle);
		mTextV_header_title.setText("全部名单");
		

		toastTextV = (TextView) findViewById(R.id.section_toast_text);
		listLetterBar = (ListSideBar) findViewById(R.id.listsidebar);
		listLetterBar.setTextView(toastTextV);
		listLetterBar.clearArrayB();
		// 设置右侧触摸监听
		listLetterBar
				.setOnTouchingLetterChangedListener(new ListSideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {

						if( adapter != null ){
							if (s != null && !s.equals("")) {
								// -1 means no contact sits under that letter, so the list does not
								// move.
								int position = adapter
										.getPositionForSection(s.charAt(0));
								
								if (position != -1) {
									// 如果有头部布局，则定位要加上头部布局所站的列数（1）
									if( hasHeadView ){
										// The header occupies row 0 while attached; for example, a
										// section starting at adapter position 3 becomes list row
										// 4.
										contactsListView.setSelection(position + 1);
									}else{
										contactsListView.setSelection(position);
									}
								}
							}
						}
					}
				});

		searchButton = (ImageButton) findViewById(R.id.imageB_search_execute);
		searchButton.setOnClickListener(this);
		searchEditText = (EditText) findViewById(R.id.editText_search_content);

	}
	
	private void loadUserList(){
		HttpParam param = new HttpParam("GET");
		String url="http://www.app-host.example/classmate/classmateService.jws?topUserList&";

		param.setUrl(url);
		
		ModelTask task = new ModelTask(param, context, Contact.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			
			@Override
			public void update(int process) {
				
			}
			
			@Override
			public void success(Object value) {
				
				try {
					// The task hands back the raw response text; contacts are read from obj.list.
					JSONObject contactJO = new JSONObject((String) value).getJSONObject("obj");
					JSONArray array = contactJO.getJSONArray("list");
					
					// getString throws if name, isAdmin, circleMaster or isVirtual is missing,
					// which ends the loop in the catch block with the lists partly filled and no
					// adapter created.
					for (int i = 0; i < array.length(); i++) {
						
						JSONObject itemObject = array.getJSONObject(i);
						
						Contact c = new Contact();
						c.setDatas(itemObject);
						
						String sortStr = PinyinUtils.getAlpha(itemObject.getString("name"));
						String isAdmin = itemObject.getString("isAdmin"); // 是否为管理员
						String circleMaster = itemObject.getString("circleMaster");//是否为圈主
						String isVirtual = itemObject.getString("isVirtual");
						
						c.setIsAdmin(isAdmin);
						c.setCircleMaster(circleMaster);
						c.setIsVirtual(isVirtual);
						
						if (sortStr.startsWith("?")) {
							c.setSortLetters("#");
						}
						
						// Only a result that is exactly one uppercase letter gets its own section;
						// for example "Z" passes, while "ZH", "z" or "?" are grouped under "#".
						if ( sortStr.matches("[A-Z]") ) {
							c.setSortLetters(sortStr.toUpperCase());
							// 判断letterList集合里是否已经存在该字母，若没有则添加
							if (!letterList.contains(sortStr)) {
								letterList.add(sortStr);
							}
						}else{
							c.setSortLetters("#");
							letterEnd = "#";
						}
						
						// A contact qualifies for the header if isAdmin converts to true or
						// circleMaster is "1". It is still added to contactList, so it appears in
						// both the header and the main list.
						if( StringUtil.toBoolean(isAdmin) ){//判断是否为管理员
							contact_adminList.add(c);
						}else if(circleMaster.equals("1")){
							contact_adminList.add(c);
						}
						
						contactList.add(c);
					}
					
					/** 把集合中的所有字符按字母排序 */
					Collections.sort(letterList);
					// "#" 放在字母列表的最后
					if (!letterEnd.equals("")) {
						// For example, initials B and A plus one digit-led name give letterList A,
						// B, #.
						letterList.add(letterEnd);
					}
					// 将集合中的数据传送到侧方触摸条中
					listLetterBar.setLetterList(letterList);
					// 初始化列表头部
					initListHeader(contact_adminList);
					// Collections.sort( list,comparator) 方法对 list 集合进行排序。
					// comparator(自定义的) 用于比较元素的顺序
					Collections.sort(contactList, pinyinComparator);

					// The adapter is created only here, after the header and the sort, so the side
					// bar and search are inert until a load succeeds.
					adapter = new ContactAdapter(context, contactList,activity ,"");
					contactsListView.setAdapter(adapter);
					
				} catch (JSONException e) {
					// A parse error is only logged; unlike a request failure, no toast is shown.
					LogUtil.e(TAG, e.getMessage());
				}
			}
			
			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * 初始化联系人列表头部布局
	 */
	private void initListHeader(List<Contact> contact_adminList) {

		// The title, arrow and toggle row are looked up in the activity layout, not in headView;
		// the count covers admins and circle masters together.
		headTitle = (TextView) findViewById(R.id.sort_key);
		sortimageV = (ImageView) findViewById(R.id.sort_Image);
		RelativeLayout sortRelayout = (RelativeLayout) findViewById(R.id.sort_key_layout);
		sortRelayout.setOnClickListener(this);
		// 显示圈主、管理员人数
		headTitle.setText("圈主，管理员（"+contact_adminList.size()+"人)");

		// Rows go into headView's container, and this runs once per successful load before the
		// header is attached.
		LinearLayout headLayout = (LinearLayout) headView
				.findViewById(R.id.headView_layout);

		for(Contact contact:contact_adminList){
			
			View itemV = inflater.inflate(R.layout.alumnibook_contact_head_item,
					null);
			TextView nameTextV = (TextView) itemV.findViewById(R.id.contact_name);
			TextView phoneNoTextV = (TextView) itemV
					.findViewById(R.id.contact_phone);
			TextView groupNameT=(TextView) itemV.findViewById(R.id.begroup_textView);
			TextView adminTextV = (TextView) itemV
					.findViewById(R.id.contact_right_textView);
			CircleImageView circleImage = (CircleImageView) itemV
					.findViewById(R.id.imageView_contact);

			bitmapManage.get("http://www.app-host.example"+contact.getAvatar(), circleImage);

			circleImage.setOnClickListener(new UserImageOnClickListen(contact));
			nameTextV.setText(contact.getName());
			phoneNoTextV.setText(contact.getMobile());
			
			String circleName=contact.getCircleName();
			// The group label is hidden when the circle name is null, empty or the literal text
			// "null".
			if (circleName != null && !circleName.equals("")&& !circleName.equals("null")) {
				groupNameT.setText(circleName);
			} else {
				groupNameT.setVisibility(View.GONE);
			}
			
			if(StringUtil.toBoolean(contact.getIsAdmin())){//根据isAdmin判断是否为管理员
				adminTextV.setText("管理员");
				// Admins are inserted at index 0 and masters are appended, so admins come first
				// and in reverse order. For example, admin X, admin Y and master M end up as Y, X,
				// M.
				headLayout.addView(itemV, 0);
			}else{
				if( contact.getCircleMaster().equals("1") ){
					adminTextV.setText("圈主");
					headLayout.addView(itemV);
				}
				
			}
			
		}

		// Attaching the header here means it shows expanded by default, matching hasHeadView being
		// true.
		contactsListView.addHeaderView(headView);
		hasHeadView = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnLeft:
			finish();
			break;
		case R.id.sort_key_layout:
			// Collapsing detaches the whole header view and shows the right arrow; expanding
			// re-attaches it with the down arrow.
			if (hasHeadView) {
				contactsListView.removeHeaderView(headView);
				hasHeadView = false;
				sortimageV
						.setImageResource(R.drawable.zx_personal_list_arrow_right);
			} else {
				contactsListView.addHeaderView(headView);
				hasHeadView = true;
				sortimageV
						.setImageResource(R.drawable.zx_personal_list_arrow_down);
			}

			break;
		case R.id.imageB_search_execute:
			String filtString = searchEditText.getEditableText().toString();
			filterData(filtString);
			break;
		default:
			break;
		}
	}

	// 根据输入框中的内容筛选列表
	private void filterData(String filterStr) {
		// Before the first successful load there is nothing to filter.
		if (adapter == null) {
			return;
		}
		// 记录筛选后的集合
		List<Contact> filterDateList = new ArrayList<Contact>();
		
		// An empty query restores the header and the full list. filterDateList then refers to
		// contactList itself, so the sort below re-sorts the master list in place.
		if (TextUtils.isEmpty(filterStr)) {

			if (!hasHeadView) {
				contactsListView.addHeaderView(headView);
				hasHeadView = true;
			}
			filterDateList = contactList;

		} else {
			// The header is removed during a search so the results start at row 0.
			if (hasHeadView) {
				contactsListView.removeHeaderView(headView);
				hasHeadView = false;
			}
			filterDateList.clear();
			
			for (Contact contact : contactList) {
				String name = contact.getName();
				
				String sortStr = PinyinUtils.getAlpha(name);
				
				if (sortStr.startsWith("?")) {
					contact.setSortLetters("#");
				}
				// A contact matches if its name contains the query, ignoring case, or its pinyin
				// key starts with the uppercased query; for example, "z" matches any name whose
				// key begins with "Z".
				if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1
						|| sortStr.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(contact);
				}
			}
		}
		// 根据a-z进行排序
	   
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter is given the filtered, sorted list in place of the current one.
		adapter.updateListView(filterDateList);
		//此处传入的是一个按照字符匹配之后的联系人集合
	}

	/**
	 * Bound to one header contact. Tapping its avatar opens the user center when the contact is
	 * the logged-in user, and otherwise opens that user's page with their id passed as "userId";
	 * both requests use code 10.
	 */
	class UserImageOnClickListen implements View.OnClickListener {

		private Contact c;

		public UserImageOnClickListen(Contact c) {
			this.c = c;
		}

		@Override
		public void onClick(View v) {
			if (c.getId().equals(userId)) {
				Intent intent = new Intent(context, UserCenterActivity.class);
				((Activity) context).startActivityForResult(intent, 10);
			} else {
				Intent intent = new Intent(context, OthersIndexActivity.class);
				intent.putExtra("userId", c.getId());
				((Activity) context).startActivityForResult(intent, 10);
			}
		}
	}
}
