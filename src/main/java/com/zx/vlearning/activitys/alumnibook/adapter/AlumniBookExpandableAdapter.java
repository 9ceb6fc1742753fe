/*
 * Builds a two-level list in which each group is a circle model and each child is a JSON object
 * describing a unit inside that circle. Group 0 is drawn green and creates units of type "1";
 * every later group is drawn pink and creates type "2". Tapping a child opens a chat or a unit
 * list screen. The add button on a group header opens a naming dialog that checks the name against
 * the group's existing children and then posts a create request. On success the new unit is
 * inserted at the top of a child list, the adapter is refreshed and that group is expanded. The
 * group and children lists are held by reference and indexed in parallel, so children.get(i) must
 * exist for every group i.
 */
package com.zx.vlearning.activitys.alumnibook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.httpUtils.HttpParam;
import com.cyberway.frame.utils.LogUtil;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.alumnibook.AlumniBookGrouplistActivity;
import com.zx.vlearning.activitys.alumnibook.model.AlumniBookCircleListModel;
import com.zx.vlearning.activitys.alumnibook.model.AlumniBookCircleModel;
import com.zx.vlearning.activitys.alumnibook.view.CustomDialog;
import com.zx.vlearning.activitys.alumnibook.view.ExpandableListViewForScroll;
import com.zx.vlearning.activitys.community.group.MessageDetailsActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlumniBookExpandableAdapter extends BaseExpandableListAdapter {

	private final static String TAG = "AlumniBookExpandableAdapter";

	/**
	 * Hides the add button on group 0 for non-masters and is forwarded unchanged to the unit list
	 * screen.
	 */
	private boolean circleMaster;
	private LayoutInflater inflater;
	private Context context;
	private Activity activity;
	private List<AlumniBookCircleModel> group;
	private List<List<JSONObject>> children;
	private int grouplayout;
	private int childlayout;
	/**
	 * Self-reference so the asynchronous success callback in addGroupCircle can call
	 * notifyDataSetChanged.
	 */
	private AlumniBookExpandableAdapter adapter;
	/**
	 * Expanded after an insert so the newly created unit is visible.
	 */
	private ExpandableListViewForScroll eListView;

	public AlumniBookExpandableAdapter(Context context, Activity activity, int grouplayout, List<AlumniBookCircleModel> group, int childlayout, List<List<JSONObject>> children,
			boolean circleMaster, ExpandableListViewForScroll eListView) {
		this.context = context;
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.grouplayout = grouplayout;
		this.group = group;
		this.childlayout = childlayout;
		this.children = children;
		this.circleMaster = circleMaster;
		this.adapter = this;
		this.eListView = eListView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, and hasStableIds returns false, so the list does not track rows
		// across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is ignored, so each listener
		// below captures this call's positions and JSON object.
		View childView = inflater.inflate(this.childlayout, null);
		final JSONObject obj = this.children.get(groupPosition).get(childPosition);
		RelativeLayout relayout = (RelativeLayout) childView.findViewById(R.id.child_Relayout);
		ImageView imageView = (ImageView) childView.findViewById(R.id.icon_imageView);
		TextView tagNameTextV = (TextView) childView.findViewById(R.id.tagName_textView);
		TextView countTextV = (TextView) childView.findViewById(R.id.count_textView);
		ImageView toDiscuss = (ImageView) childView.findViewById(R.id.moveToDiscuss_ImageV);
		TextView redCountTextV = (TextView) childView.findViewById(R.id.red_count_textView);

		toDiscuss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AlumniBookExpandableAdapter.this.context, MessageDetailsActivity.class);
				// If either key is missing, the remaining extras are skipped, but the chat still
				// starts with targetType "2".
				try {
					intent.putExtra("targetId", obj.getString("groupId"));
					intent.putExtra("targetName", obj.getString("objName"));
					intent.putExtra("studyCircle", group.get(groupPosition).getCircleID());
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
				intent.putExtra("targetType", "2");
				activity.startActivity(intent);
			}
		});
		// Child icon colour follows the group colour: green for group 0, pink for all others.
		if (groupPosition == 0) {
			imageView.setImageResource(R.drawable.record_list_icon_cire_grend);
		} else {
			imageView.setImageResource(R.drawable.record_list_icon_cire_pink);
		}
		try {
			// The badge shows the unread count only when it is positive, e.g. msgCount 3 shows "3"
			// and 0 hides it; a missing key also skips setting the name and count.
			if (obj.getInt("msgCount") > 0) {
				redCountTextV.setVisibility(View.VISIBLE);
				redCountTextV.setText(obj.getInt("msgCount") + "");
			} else {
				redCountTextV.setVisibility(View.GONE);
			}
			tagNameTextV.setText(obj.getString("objName"));
			countTextV.setText(obj.getString("objNum"));
		} catch (JSONException e1) {
			LogUtil.e(TAG, e1.getMessage());
		}
		relayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keys are re-read from the children list at click time; if they are missing,
				// unitID stays null and objType stays empty, but the screen is still opened.
				String unitID = null;
				String objType = "";
				try {
					unitID = children.get(groupPosition).get(childPosition).getString("objId");
					objType = children.get(groupPosition).get(childPosition).getString("objType");
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
				}
				Intent intent = new Intent(context, AlumniBookGrouplistActivity.class);
				intent.putExtra("circleID", group.get(groupPosition).getCircleID());
				intent.putExtra("objType", objType);
				intent.putExtra("unitID", unitID);
				intent.putExtra("intentTag", "list");
				intent.putExtra("circleMaster", circleMaster);
				activity.startActivity(intent);
			}
		});
		return childView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View groupView = inflater.inflate(this.grouplayout, null);
		ImageView iconImageV = (ImageView) groupView.findViewById(R.id.icon_imageView);
		TextView textView = (TextView) groupView.findViewById(R.id.tagName_textView);
		final ImageView imageView = (ImageView) groupView.findViewById(R.id.addgroupchild_imageView);
		if (groupPosition == 0) {
			iconImageV.setImageResource(R.drawable.record_list_icon_green);
			imageView.setImageResource(R.drawable.record_list_btn_add_green);
		} else {
			iconImageV.setImageResource(R.drawable.record_list_icon_pink);
			imageView.setImageResource(R.drawable.record_list_btn_add_pink);
		}
		final String groupName = this.group.get(groupPosition).getCircleName();
		final String groupCircleID = this.group.get(groupPosition).getCircleID();
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialog(groupName, groupCircleID, groupPosition);
			}
		});
		textView.setText(this.group.get(groupPosition).getCircleName());
		// Non-masters cannot add to group 0; the button is visible on every other group and on
		// group 0 for masters.
		if (!circleMaster && groupPosition == 0) {
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setVisibility(View.VISIBLE);
		}
		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shows the create dialog for one group; position decides both the hint text and the unit type
	 * sent to the server.
	 */
	@SuppressWarnings("deprecation")
	public void showAlertDialog(String name, final String id, final int position) {
		// 自定义dialog
		final CustomDialog.Builder builder = new CustomDialog.Builder(context);

		builder.setTitle("新建" + name);

		// 设置dialog中的view
		builder.setContentView(null);

		// 为确认按钮添加事件,校验名称后新建
		builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Existing names are collected at click time, so units added earlier in the
				// session count as duplicates; children without objName are skipped.
				List<JSONObject> list = children.get(position);
				final List<String> nameList = new ArrayList<String>();
				for (JSONObject object : list) {
					try {
						String name = object.getString("objName");
						nameList.add(name);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Hides the soft keyboard before validating.
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				final String content = builder.getEditText().getText().toString();
				// The dialog stays open on an empty or duplicate name because dismiss runs only in
				// the final branch; the duplicate check is an exact string match, so "A " and "A"
				// differ.
				if (content.equals("")) {
					Toast.makeText(context, "名称不能为空！", Toast.LENGTH_SHORT).show();
				} else if (nameList.contains(content)) {
					Toast.makeText(context, "名称已存在！", Toast.LENGTH_SHORT).show();
				} else {
					dialog.dismiss();
					// Group 0 maps to type "1", and every other group maps to type "2".
					if (position == 0) {
						addGroupCircle(id, content, "1");
					} else {
						addGroupCircle(id, content, "2");
					}
				}
			}
		});

		builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		final CustomDialog dialog = builder.create();
		if (position == 0) {
			builder.setEditTextHint("给你们的群取个好听的名字吧~");
		} else {
			builder.setEditTextHint("给你们的组取个好听的名字吧~");
		}

		// 显示对话框
		dialog.show();

	}

	// 新建群组、学习组
	private void addGroupCircle(final String circleID, final String circleName, final String type) {
		// Posts the new unit's circle id, name and type with a fixed style of "0"; the reply is
		// handled asynchronously in success or fail.
		HttpParam param = new HttpParam("POST");
		param.setUrl("http://www.app-server.example/classmate/classmateService.jws?addUnit");
		param.setParam("studyCircle", circleID);
		param.setParam("name", circleName);
		param.setParam("type", type);
		param.setParam("style", "0");
		ModelTask task = new ModelTask(param, context, AlumniBookCircleListModel.class, 3);
		task.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {
			}

			@Override
			public void success(Object value) {
				String id = null;
				String groupId = null;

				JSONObject obj = new JSONObject();
				try {
					// The reply is parsed as a JSON string whose obj holds the new id and chat
					// group id; the local child is then built with the same keys that getChildView
					// reads, starting at one member and no unread messages.
					JSONObject resultObj = new JSONObject((String) value);
					id = resultObj.getJSONObject("obj").getString("id");
					groupId = resultObj.getJSONObject("obj").getString("group");

					obj.put("objNum", 1);
					obj.put("objName", circleName);
					obj.put("objId", id);
					obj.put("msgCount", 0);
					obj.put("groupId", groupId);
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage());
					// On a malformed reply nothing is inserted and the list stays unchanged.
					return;
				}
				// Type "1" always goes into children index 0 and type "2" always into index 1;
				// inserting at index 0 puts the new unit first, and the notify call precedes
				// expandGroup so the expanded group includes it.
				if (type.equals("1")) {
					children.get(0).add(0, obj);
					adapter.notifyDataSetChanged();
					eListView.expandGroup(0);
				} else {
					children.get(1).add(0, obj);
					adapter.notifyDataSetChanged();
					eListView.expandGroup(1);
				}
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				LogUtil.e(TAG, e.getErrorMessage());
				Toast.makeText(context.getApplicationContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		task.execute();
	}

}
