// Replaces DialogUtil of the missing com.cyberway.frame library: progress dialogs.
package com.cyberway.frame.components;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil
{
	public static ProgressDialog showDialog(Context context, String title, String msg)
	{
		ProgressDialog dialog = new ProgressDialog(AlertDialogUtil.topContext(context));
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		AlertDialogUtil.show(dialog, context);
		return dialog;
	}

	public static ProgressDialog showHoriDialog(Context context, String title, String msg)
	{
		ProgressDialog dialog = new ProgressDialog(AlertDialogUtil.topContext(context));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		AlertDialogUtil.show(dialog, context);
		return dialog;
	}

	public static void dismiss(Dialog dialog)
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
}
