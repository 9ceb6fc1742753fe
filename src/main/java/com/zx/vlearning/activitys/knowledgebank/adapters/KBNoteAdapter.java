/*
 * Lists notes as numbered rows with author and content, and lets a long press delete a note after
 * confirmation. bindView fills the rows through a cached holder, and Lisenter opens the confirm
 * dialog with the row's note. DelLisenter passes the note to delData, and a successful request
 * removes it from the inherited list and refreshes the rows.
 */
package com.zx.vlearning.activitys.knowledgebank.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyberway.frame.adapters.CommonListAdapter;
import com.cyberway.frame.asyTask.BaseTask;
import com.cyberway.frame.asyTask.ModelTask;
import com.cyberway.frame.components.AlertDialogUtil;
import com.cyberway.frame.httpUtils.HttpParam;
import com.zx.vlearning.R;
import com.zx.vlearning.activitys.knowledgebank.models.KBNoteModel;

public class KBNoteAdapter extends CommonListAdapter{
	private LayoutInflater layoutInflater = null;
	private HolderView holderView = null;
	private Context mContext;
	/**
	 * When true, the author name view is hidden on every row.
	 */
	private boolean isSelf = false;

	public KBNoteAdapter(Context c,boolean isSelf) {
		mContext = c;
		this.isSelf = isSelf;
		layoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && convertView.getTag() != null) {
			holderView = (HolderView) convertView.getTag();
		} else {
			holderView = new HolderView();
			convertView = layoutInflater.inflate(R.layout.item_kb_note_list, null);
			holderView.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
			holderView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holderView.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holderView);
			// Name visibility depends only on isSelf, which is fixed at construction, so it is set
			// once per inflated row.
			holderView.tvName.setVisibility(isSelf?View.GONE:View.VISIBLE);
		}
		KBNoteModel model = (KBNoteModel) list.get(position);
		// position + 1 is added as numbers before the text is joined, so position 0 shows "1. "
		// and position 9 shows "10. ".
		holderView.tvIndex.setText(position+1+". ");
		holderView.tvName.setText(model.getUserName());
		holderView.tvContent.setText(model.getContent());

		// A new listener per bind ties the long press to this row's note, not to the note a
		// recycled view showed earlier.
		convertView.setOnLongClickListener(new Lisenter(model));
		return convertView;
	}

	private class HolderView {
		TextView tvIndex;
		TextView tvName;
		TextView tvContent;
	}
	private class Lisenter implements View.OnClickListener, View.OnLongClickListener {

		private KBNoteModel model = null;

		public Lisenter(KBNoteModel model) {
			this.model = model;
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public boolean onLongClick(View v) {
			AlertDialogUtil.showDialog(mContext, "温馨提示", "确定要删除吗？", new DelLisenter(model));
			return false;
		}
	}
	private class DelLisenter implements android.content.DialogInterface.OnClickListener {

		private KBNoteModel model = null;

		public DelLisenter(KBNoteModel model) {
			this.model = model;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			delData(model);
		}
	}
	/**
	 * Sends a GET with the note id. Success removes that same note object from the list and
	 * redraws; failure shows the task's error message in a toast.
	 */
	private void delData(final KBNoteModel model) {
		HttpParam httpParam = new HttpParam();
		httpParam.setType("GET");
		httpParam.setUrl("http://www.learning-host.example/bankCourse/bankCourseService.jws?deleteCourseNote&noteId="+model.getId());
		ModelTask httpTask = new ModelTask(httpParam, mContext, null, 3);
		httpTask.setNeedShowDialog(true);
		httpTask.setOnFinishTaskListener(new BaseTask.OnFinishTaskListener() {

			@Override
			public void update(int process) {

			}

			@Override
			public void success(Object value) {

				list.remove(model);
				notifyDataSetChanged();
				Toast.makeText(mContext, "删除成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void fail(BaseTask.RemoteTaskException e) {
				Toast.makeText(mContext, e.getErrorMessage(), Toast.LENGTH_SHORT).show();

			}
		});
		httpTask.execute();
	}
}
