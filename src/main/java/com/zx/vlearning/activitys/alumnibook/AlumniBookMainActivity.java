/*
 * Builds an address-book screen from four server requests: the total member count, the list of
 * circles, the custom tags, and, for each circle, its member list. Each request runs as a
 * ModelTask, and its success callback parses the JSON reply and fills views that initViews has
 * already looked up. createGroup inflates one row per circle, stores that row's expandable list in
 * expandList at the circle's position, and then requests the circle's details; that reply finds
 * its list again by the same position. tagNameList mirrors the tag views and is what the
 * create-tag dialog checks for duplicates. onRestart clears the views and both lists and then
 * reloads everything.
 */
package com.zx.vlearning.activitys.alumnibook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.activity.BaseActivity;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.MainActivityGroup;
import com.zx.vlearning.activitys.alumnibook.adapter.AlumniBookExpandableAdapter;
import com.zx.vlearning.activitys.alumnibook.model.AlumniBookCircleListModel;
import com.zx.vlearning.activitys.alumnibook.model.AlumniBookCircleModel;
import com.zx.vlearning.activitys.alumnibook.model.Contact;
import com.zx.vlearning.activitys.alumnibook.view.CustomDialog;
import com.zx.vlearning.activitys.alumnibook.view.ExpandableListViewForScroll;
import com.zx.vlearning.activitys.studycirlce.CircleListModel;
import com.zx.vlearning.components.CustomApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlumniBookMainActivity extends BaseActivity implements
		View.OnClickListener {

	protected static final String TAG = "AlumniBookMainActivity";
	private static final long serialVersionUID = 1L;
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	private ImageButton searchButton;
	private EditText searchContent;
	private TextView allCountTextV;
	private ImageView negativeView;
	private EditText nameET, memoET;
	private LinearLayout tagLayout, groupLayout;
	private RelativeLayout reLayout;
	private ScrollView scrollView;
	private RelativeLayout customTag;
	private String userID;// 用户ID
	/**
	 * Index k holds the expandable list of the k-th circle row that createGroup added, so a
	 * circle's position in the server list also finds its list view when the detail reply arrives.
	 */
	private List<ExpandableListViewForScroll> expandList = new ArrayList<ExpandableListViewForScroll>();// 大组展开
	private CustomApplication application;
	// 存放自定义标签名称—用于判断新建的标签是否重复
	private List<String> tagNameList = new ArrayList<String>();
	private ImageButton mImageBt_header_left;
	private TextView mTextV_header_title;

	/**
	 * A single instance is shared by every circle row: each "enter circle" click overwrites its id
	 * and name before handing it to the application.
	 */
	private CircleListModel model = null;

	/**
	 * The calls run in this order because the load callbacks write into views that initViews looks
	 * up, and loadDate builds its URL from userID. So initViews and the userID read must come
	 * before the loads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alumnibook_main);

		context = this;
		activity = this;
		model = new CircleListModel();
		application = (CustomApplication) getApplication();
		inflater = LayoutInflater.from(context);
		initViews();// 加载控件
		userID = application.getUserModel().getId();// 获取用户ID
		loadCount();// 获取总人数
		loadDate();// 获取学习圈列表
		loadCustomTag();// 获取自定义分组

	}

	// 初始化控件
	private void initViews() {

		// 表头返回按钮
		mImageBt_header_left = (ImageButton) findViewById(R.id.ibtnLeft);
		mImageBt_header_left.setVisibility(View.VISIBLE);
		mImageBt_header_left.setOnClickListener(this);

		// 表头标题
		mTextV_header_title = (TextView) findViewById(R.id.tvTopTitle);
		mTextV_header_title.setText("童学录");

		searchButton = (ImageButton) findViewById(R.id.imageB_search_execute);
		searchButton.setOnClickListener(this);
		searchContent = (EditText) findViewById(R.id.editText_search_content);
		allCountTextV = (TextView) findViewById(R.id.textV_allList_count);
		negativeView = (ImageView) findViewById(R.id.imageV_addView);
		negativeView.setOnClickListener(this);
		tagLayout = (LinearLayout) findViewById(R.id.layout_custom_tag);
		groupLayout = (LinearLayout) findViewById(R.id.group_layout_view);
		reLayout = (RelativeLayout) findViewById(R.id.contactlist_Relayout);
		reLayout.setOnClickListener(this);
		customTag = (RelativeLayout) findViewById(R.id.customTag_relayout);
		customTag.setOnClickListener(this);

	}

	/**
	 * Expects nameET and memoET to be already bound to fields inside the given view; the
	 * imageV_addView branch of onClick sets them just before calling this.
	 */
	public void showAlertDialog(View view) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("新建自定义分类");
		builder.setContentView(view);
		builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes before validation, so a rejected name shows a toast and the
				// user must open the dialog again to retry.
				dialog.dismiss();
				String circleName = nameET.getText().toString();
				String circleMemo = memoET.getText().toString();
				if (circleName.equals("")) {
					Toast.makeText(context, "标签名不能为空！", Toast.LENGTH_SHORT).show();
				} else if (tagNameList.contains(circleName)) {
					Toast.makeText(context, "已存在相同标签名！", Toast.LENGTH_SHORT).show();
				} else {
					addGroupCircle(circleName, circleMemo);
				}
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

	// 创建分组，加载组内列表
	private void createGroup(final JSONArray circleList) {
		try {
			for (int i = 0; i < circleList.length(); i++) {
				final JSONObject object = (JSONObject) circleList.get(i);
				View view = inflater.inflate(
						R.layout.alumnibook_custom_group_item, null);
				final LinearLayout layout_ex = (LinearLayout) view
						.findViewById(R.id.layout_expandable);
				final ImageView imageViewIcon = (ImageView) view
						.findViewById(R.id.imageV_allList_Ricon);
				TextView numTextV = (TextView) view
						.findViewById(R.id.textV_allList_count);
				TextView nameTextV = (TextView) view
						.findViewById(R.id.textV_allList_text);
				nameTextV.setText(object.getString("circleName"));
				numTextV.setText(object.getInt("circleNum") +"");

				ImageView circleImageV = (ImageView) view
						.findViewById(R.id.moveToCircle_ImageV);

				// 点击进入学习圈按钮
				circleImageV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							// The values are read at click time from the captured JSON object, so
							// each row sends its own circle's id and name even though model is
							// shared.
							model.setId(object.getString("studyCircle"));
							model.setName(object.getString("circleName"));
						} catch (JSONException e) {
							LogUtil.e(TAG, e.getMessage());
						}

						Intent intent = new Intent(context,
								MainActivityGroup.class);
						application.setCircleListModel(model);
						startActivity(intent);

					}
				});

				// 进入成员列表
				numTextV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								AlumniBookMainActivity.this,
								AlumniBookGrouplistActivity.class);
						// Any studyCircle read error is only logged, so the activity can still
						// start without a circleID extra.
						intent.putExtra("intentTag", "laren");

						try {
							intent.putExtra("circleID",
									object.getString("studyCircle"));
						} catch (JSONException e) {
							LogUtil.e(TAG, e.getMessage());
						}
						startActivity(intent);
					}
				});

				// 大组展开
				final ExpandableListViewForScroll expandable = (ExpandableListViewForScroll) view
						.findViewById(R.id.group_expandable);
				// Added before loadCircleDetailList is called with the same i, so the detail
				// callback can always find this list at index i as long as expandList is not
				// cleared in between.
				expandList.add(expandable);
				RelativeLayout relayout = (RelativeLayout) view
						.findViewById(R.id.allcontact_Relayout);
				relayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the row between expanded and collapsed: GONE shows the right
						// arrow, VISIBLE shows the down arrow.
						if (layout_ex.getVisibility() == View.VISIBLE) {
							layout_ex.setVisibility(View.GONE);
							imageViewIcon
									.setImageResource(R.drawable.zx_personal_list_arrow_right);
						} else {
							layout_ex.setVisibility(View.VISIBLE);
							imageViewIcon
									.setImageResource(R.drawable.zx_personal_list_arrow_down);
						}

					}
				});
				groupLayout.addView(view);

				// 加载圈组详细列表
				boolean circleMaster = object.getBoolean("circleMaster");
				loadCircleDetailList(object.getString("studyCircle"), i,
						circleMaster);
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	// 圈组列表
	private void loadDate() {
		HttpParam httpParam = new HttpParam("GET");
		String url = "http://api.classbook.example/classmate/classmateService.jws?list&&userId="
				+ userID;

		httpParam.setUrl(url);
		ModelTask task = new ModelTask(httpParam, context,
				AlumniBookCircleModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object data) {
				try {
					JSONArray circleObj = new JSONObject((String) data)
							.getJSONObject("obj").getJSONArray("list");
					createGroup(circleObj);
				} catch (JSONException e) {

					LogUtil.e(TAG, e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	// 加载学习圈详细列表
	private void loadCircleDetailList(final String circleID, final int i,
			final boolean circleMaster) {
		HttpParam httpParam = new HttpParam("GET");
		String url = "http://api.classbook.example/classmate/classmateService.jws?unitList&&studyCircle="
				+ circleID + "&type=4" + "&isViewNum=1";
		httpParam.setUrl(url);
		ModelTask task = new ModelTask(httpParam, context,
				AlumniBookCircleListModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object data) {
				JSONObject obj;
				try {
					obj = new JSONObject((String) data).getJSONObject("obj");
					JSONArray detailList = obj.getJSONArray("list");
					List<JSONObject> childOne = new ArrayList<JSONObject>();
					List<JSONObject> childTwo = new ArrayList<JSONObject>();
					// This loop's i shadows the captured position only inside the loop. After it
					// ends, i again means the circle's position, which the check below uses.
					for (int i = 0; i < detailList.length(); i++) {
						JSONObject jsonObj = (JSONObject) detailList.get(i);
						// Items with objType 1 go to the first child list and items with objType 2
						// go to the second. Any other objType is dropped. For example, types
						// [1,2,1,5] give childOne of size 2 and childTwo of size 1.
						if (jsonObj.getInt("objType") == 1) {
							childOne.add(jsonObj);
						} else if (jsonObj.getInt("objType") == 2) {
							childTwo.add(jsonObj);
						}
					}
					// The two fixed groups line up with children by index: group 0 (organization
					// string) with childOne and group 1 (discuss string) with childTwo.
					List<AlumniBookCircleModel> group = new ArrayList<AlumniBookCircleModel>();
					AlumniBookCircleModel groupOne = new AlumniBookCircleModel();
					AlumniBookCircleModel groupTwo = new AlumniBookCircleModel();
					groupOne.setCircleID(circleID);
					groupTwo.setCircleID(circleID);
					groupOne.setCircleName(context
							.getString(R.string.alumnibook_organization));
					groupTwo.setCircleName(context
							.getString(R.string.alumnibook_discuss));
					group.add(groupOne);
					group.add(groupTwo);
					List<List<JSONObject>> children = new ArrayList<List<JSONObject>>();
					children.add(childOne);
					children.add(childTwo);
					ExpandableListViewForScroll expandableListView = new ExpandableListViewForScroll(
							context);
					// If the reply arrives after expandList was cleared (onRestart), the index
					// misses and the adapter goes to a new list view that is never added to the
					// layout.
					if (i < expandList.size()) {
						expandableListView = expandList.get(i);
					}
					AlumniBookExpandableAdapter adapter = new AlumniBookExpandableAdapter(
							context, activity,
							R.layout.alumnibook_expandable_group_item, group,
							R.layout.alumnibook_expandable_child_item,
							children,circleMaster,expandableListView);
					expandableListView.setAdapter(adapter);
					// Every group starts expanded; with the two fixed groups this runs for 0 and
					// 1.
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						expandableListView.expandGroup(i); // initialize group
															// expand status
					}
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	// 自定义分组
	private void loadCustomTag() {
		HttpParam httpParam = new HttpParam("GET");
		String url = "http://api.classbook.example/classmate/classmateService.jws?unitList&&studyCircle="
				+ "&type=3" + "&isViewNum=1";
		httpParam.setUrl(url);
		ModelTask task = new ModelTask(httpParam, context,
				AlumniBookCircleListModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object data) {
				JSONObject obj;
				try {
					obj = new JSONObject((String) data).getJSONObject("obj");
					final JSONArray detailList = obj.getJSONArray("list");
					for (int i = 0; i < detailList.length(); i++) {
						final JSONObject object = (JSONObject) detailList
								.get(i);
						View view = inflater.inflate(
								R.layout.alumnibook_custom_tag_item, null);
						TextView textView = (TextView) view
								.findViewById(R.id.tagName_textView);
						textView.setText(object.getString("objName"));
						tagNameList.add(object.getString("objName"));
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// If objId is missing, the empty default is still sent as unitID.
								String unitID = "";
								try {
									unitID = object.getString("objId");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(context,
										AlumniBookGrouplistActivity.class);
								intent.putExtra("unitID", unitID);
								intent.putExtra("circleID", "");
								intent.putExtra("intentTag", "list");
								// Unlike the tag views that addGroupCircle builds, this one also
								// sets a TAG extra.
								intent.putExtra("TAG", "TAG");
								startActivity(intent);
							}
						});
						tagLayout.addView(view);
					}
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		// Of the tasks here, only the custom-tag load turns on the task's dialog flag.
		task.setNeedShowDialog(true);
		task.execute();
	}

	/**
	 * Posts a new unit with type "3", the same type that loadCustomTag lists. On success it adds
	 * the new tag view in place, without reloading the list.
	 */
	private void addGroupCircle(final String circleName,
			final String circleMemo) {
		HttpParam httpParam = new HttpParam("POST");
		String url = "http://api.classbook.example/classmate/classmateService.jws?addUnit";
		httpParam.setUrl(url);
		httpParam.setParam("studyCircle", "null");
		httpParam.setParam("name", circleName);
		httpParam.setParam("type", "3");
		httpParam.setParam("memo", circleMemo);
		ModelTask task = new ModelTask(httpParam, context,
				AlumniBookCircleListModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object data) {
				View view = inflater.inflate(
						R.layout.alumnibook_custom_tag_item, null);
				TextView textView = (TextView) view
						.findViewById(R.id.tagName_textView);
				textView.setText(circleName);
				JSONObject obj;
				try {
					obj = new JSONObject((String) data).getJSONObject("obj");
					// The id comes from the reply's obj. If parsing fails, neither the view nor
					// the name is added, so tagNameList stays in step with what is shown.
					final String objId = obj.getString("id");
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AlumniBookGrouplistActivity.class);
							intent.putExtra("unitID", objId);
							intent.putExtra("circleID", "");
							intent.putExtra("intentTag", "list");
							startActivity(intent);
						}
					});
					tagLayout.addView(view);
					tagNameList.add(circleName);
				} catch (JSONException e) {
					LogUtil.e("AlumniBookExpandableAdapter", e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e("AlumniBookExpandableAdapter",
						exception.getErrorMessage());
				Toast.makeText(context.getApplicationContext(),
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

	/**
	 * Resolves a clicked child through the same nested list layout the adapter gets,
	 * children[group][child], and opens that unit's list for the given circle.
	 */
	class MyChildOncliker implements ExpandableListView.OnChildClickListener {
		private List<List<JSONObject>> children;
		private String circleID;

		public MyChildOncliker(List<List<JSONObject>> children, String circleID) {
			this.children = children;
			this.circleID = circleID;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			try {
				// Relies on groupPosition and childPosition indexing the same lists the adapter
				// shows; an out-of-range pair would throw IndexOutOfBoundsException, which this
				// catch does not handle.
				String unitID = children.get(groupPosition).get(childPosition)
						.getString("objId");
				Intent intent = new Intent(context,
						AlumniBookGrouplistActivity.class);
				intent.putExtra("circleID", circleID);
				intent.putExtra("unitID", unitID);
				intent.putExtra("intentTag", "list");
				startActivity(intent);
			} catch (JSONException e) {
				LogUtil.e(TAG, e.getMessage());
			}

			// Returning false reports the click as not consumed.
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtnLeft:// 退出通讯录主界面
			finish();
			break;
		case R.id.imageB_search_execute:
			// The text is sent as typed, including when it is empty.
			String content = searchContent.getText().toString();
			Intent resultIntent = new Intent(context,
					AlumniBookGrouplistActivity.class);
			resultIntent.putExtra("content", content);
			resultIntent.putExtra("intentTag", "search");
			startActivity(resultIntent);
			break;
		case R.id.contactlist_Relayout:
			Intent intent = new Intent(context, AlumniBookAllListActivity.class);
			startActivity(intent);
			break;
		case R.id.customTag_relayout:
			// Shows or hides the whole custom-tag strip; the tags stay loaded either way.
			if (tagLayout.getVisibility() == View.VISIBLE) {
				tagLayout.setVisibility(View.GONE);
			} else {
				tagLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.imageV_addView:
			// The new views are stored in nameET and memoET, which showAlertDialog's positive
			// button then reads.
			View addView = inflater.inflate(R.layout.dialog_normal_item, null);
			nameET = (EditText) addView.findViewById(R.id.content_nameText);
			nameET.setHint("给你们的标签取个好听的名字吧~");
			memoET = (EditText) addView.findViewById(R.id.content_phoneText);
			memoET.setHint("备注");
			showAlertDialog(addView);
			break;
		}
	}

	@Override
	protected void onRestart() {
		// The layouts are emptied and the lists cleared before each reload; otherwise rows and
		// tags would be added twice. Clearing expandList also keeps circle positions pointing at
		// the new rows, and clearing tagNameList keeps the duplicate check in step with the
		// reloaded tags.
		super.onRestart();
		loadCount();
		groupLayout.removeAllViews();
		expandList.clear();
		loadDate();
		tagLayout.removeAllViews();
		tagNameList.clear();
		loadCustomTag();
	}

	// 获取通讯录总人数
	private void loadCount() {
		HttpParam httpParam = new HttpParam("GET");
		String url = "http://api.classbook.example/classmate/classmateService.jws?topUserList&";
		httpParam.setUrl(url);
		ModelTask task = new ModelTask(httpParam, context, Contact.class,
				3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {
			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object data) {
				JSONObject obj;
				try {
					obj = new JSONObject((String) data).getJSONObject("obj");
					int allNum = obj.getInt("allNum");
					allCountTextV.setText(allNum + "");
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException exception) {
				LogUtil.e(TAG, exception.getErrorMessage());
				Toast.makeText(getApplicationContext(),
						exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}
}
