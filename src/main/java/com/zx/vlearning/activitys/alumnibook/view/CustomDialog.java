/*
 * The Builder inflates the dialog layout once, in its constructor, and then collects a title, an
 * optional replacement content view and two button listeners. create() puts these into a new
 * CustomDialog. The built-in EditText is reachable through getEditText both before and after
 * create, so listeners can read the typed text from it.
 */
package com.zx.vlearning.activitys.alumnibook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zx.vlearning.R;

/**
 * 带标题、输入框（或自定义内容）和确定、取消按钮的对话框；按钮不会自动关闭对话框，由调用方dismiss
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private View layout;
		private EditText editText;
		private String title;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
			// Inflating here rather than in create lets getEditText and setEditTextHint work
			// before the dialog exists.
			layout = LayoutInflater.from(context).inflate(R.layout.alumnibook_custom_dialog, null);
			editText = (EditText) layout.findViewById(R.id.et_custom_dialog);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		// 为null时使用对话框自带的输入框
		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public EditText getEditText() {
			return editText;
		}

		public void setEditTextHint(String hint) {
			editText.setHint(hint);
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must run before setContentView below; a window feature cannot be requested after
			// content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(title);
			// A supplied view replaces everything in the frame, including the built-in EditText,
			// which getEditText still returns but which is no longer shown.
			if (contentView != null) {
				FrameLayout content = (FrameLayout) layout.findViewById(R.id.fl_custom_dialog_content);
				content.removeAllViews();
				content.addView(contentView);
			}
			Button btnPositive = (Button) layout.findViewById(R.id.btn_custom_dialog_positive);
			// The listener fields are read at click time, not at create time, so a listener set
			// after create still takes effect. Both listeners must be set before the user can
			// press a button.
			btnPositive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is passed in so the listener can dismiss it; dismissal is left to
					// the caller.
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button btnNegative = (Button) layout.findViewById(R.id.btn_custom_dialog_negative);
			btnNegative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
