// Replaces AlertDialogUtil of the missing com.cyberway.frame library: message and confirm dialogs.
package com.cyberway.frame.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

public class AlertDialogUtil
{
	public static void showDialog(Context context, String title, String msg)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(topContext(context));
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", null);
		show(builder.create(), context);
	}

	public static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener okListener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(topContext(context));
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", okListener);
		builder.setNegativeButton("取消", null);
		show(builder.create(), context);
	}

	/** A child of an ActivityGroup has no window of its own for dialogs, so its top-most parent is used. */
	static Context topContext(Context context)
	{
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			while (activity.getParent() != null)
			{
				activity = activity.getParent();
			}
			return activity;
		}
		return context;
	}

	/** Shows the dialog; from a service or application context it is shown as a system alert window. */
	static void show(Dialog dialog, Context context)
	{
		if (!(context instanceof Activity))
		{
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		dialog.show();
	}
}
