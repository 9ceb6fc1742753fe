/*
 * A full-screen popup over a translucent dark backdrop offers collect and recommend actions for a
 * document. Each button carries a tag (1 collect, 2 recommend) that onClick passes to the
 * registered Lisenter before dismissing. The collect button's selected state serves as the collect
 * flag that setCollect writes and isCollect reads.
 */
package com.zx.vlearning.activitys.knowledgebank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zx.vlearning.R;

/**
 * <p>
 * 描述: 文档详情弹出窗口 .
 * </p>
 */
public class DocDetailView extends PopupWindow implements View.OnClickListener {
	// 日志输出标志
	private static final String TAG = "CollectDocPopupWindow";

	private Button btnCollect = null;
	private Button btnRecom = null;

	private View view = null;
	
	private Context context = null;
	
	private String docId = "";
	
	private LayoutInflater inflater = null;
	
	private Lisenter lisenter = null;

	/**
	 * <p>
	 * 描述:构造函数 .
	 * </p>
	 * 
	 * @param context
	 * @param docId
	 */
	public DocDetailView(Context context, String docId) {
		super(context);
		this.context = context;
		this.docId = docId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.doc_detail_popwindow, null);
		btnCollect = (Button) view.findViewById(R.id.btn_collect);
		btnCollect.setTag(1);
		btnRecom = (Button) view.findViewById(R.id.btn_recom);
		btnRecom.setTag(2);
		btnCollect.setOnClickListener(this);
		btnRecom.setOnClickListener(this);
		
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#55000000"));
		this.setBackgroundDrawable(dw);

		// 点击弹出内容上方的区域时关闭窗口
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only an ACTION_UP above the top of message_pop_layout dismisses the popup.
				// Returning true consumes every touch delivered to this view.
				int height = view.findViewById(R.id.message_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						DocDetailView.this.dismiss();
					}
				}
				return true;
			}
		});
	}
	
	public void onClick(View v) {
		if(lisenter != null) {
			// The cast relies on the Integer tags set in the constructor. The popup is dismissed
			// even when no listener is set.
			lisenter.onSelectIndex((Integer)v.getTag());
		}
		DocDetailView.this.dismiss();
	}
	
	/**
	 * <p>
	 * 描述: 设置收藏状态 .
	 * </p>
	 * 
	 * @param isCollect
	 */
	public void setCollect(boolean isCollect) {
		// No separate field holds this state, so reads and writes both go through the button.
		btnCollect.setSelected(isCollect);
	}
	
	/**
	 * <p>
	 * 描述: 是否收藏状态 .
	 * </p>
	 * 
	 * @return
	 */
	public boolean isCollect() {
		return btnCollect.isSelected();
	}
	
	
	/**
	 * <p>
	 * 描述: 是否隐藏收藏按钮 .
	 * </p>
	 * 
	 * @param isCollect
	 */
	public void hiddenCollect(boolean isCollect) {
		// Passing true hides the button with GONE so its space is released; false shows it again.
		btnCollect.setVisibility(isCollect?View.GONE:View.VISIBLE);
	}
	

	public void setLisenter(Lisenter lisenter) {
		this.lisenter = lisenter;
	}
	
	/**
	 * <p>
	 * 描述: 监听   .
	 * </p>
	 * 
	 */
	public interface Lisenter {
		
		/**
		 * <p>
		 * 描述: 选择  .
		 * </p>
		 * 
		 */
		public void onSelectIndex(int index);
	}
}
