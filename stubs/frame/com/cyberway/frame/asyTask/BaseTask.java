// Replaces the missing com.cyberway.frame library: an AsyncTask reporting to an OnFinishTaskListener, with an optional progress dialog.
package com.cyberway.frame.asyTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class BaseTask extends AsyncTask<Object, Integer, Object> {

	public interface OnFinishTaskListener {
		void update(int process);

		void success(Object value);

		void fail(RemoteTaskException e);
	}

	public static class RemoteTaskException extends Exception {
		private static final long serialVersionUID = 1L;

		public RemoteTaskException(String message) {
			super(message);
		}

		public String getErrorMessage() {
			return getMessage();
		}
	}

	protected Context context = null;
	protected OnFinishTaskListener onFinishTaskListener = null;
	private boolean needShowDialog = false;
	private String dialogText = "正在加载数据...";
	private ProgressDialog dialog = null;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BaseTask(Context context) {
		this.context = context;
	}

	public void setOnFinishTaskListener(OnFinishTaskListener onFinishTaskListener) {
		this.onFinishTaskListener = onFinishTaskListener;
	}

	public void setNeedShowDialog(boolean needShowDialog) {
		this.needShowDialog = needShowDialog;
	}

	public void setDialogText(String dialogText) {
		this.dialogText = dialogText;
	}

	@Override
	protected void onPreExecute() {
		if (!needShowDialog) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			showDialog();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showDialog();
				}
			});
		}
	}

	private void showDialog() {
		Context c = context;
		while (!(c instanceof Activity) && c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() != c) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		if (!(c instanceof Activity) || getStatus() == Status.FINISHED) {
			return;
		}
		Activity activity = (Activity) c;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		if (activity.isFinishing()) {
			return;
		}
		try {
			dialog = new ProgressDialog(activity);
			dialog.setMessage(dialogText);
			dialog.show();
		} catch (RuntimeException e) {
			Log.e("BaseTask", "dialog: " + e);
			dialog = null;
		}
	}

	private void dismissDialog() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				Log.e("BaseTask", "dismiss: " + e);
			}
			dialog = null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (onFinishTaskListener != null && values.length > 0) {
			onFinishTaskListener.update(values[0]);
		}
	}

	/** Results are either the value for success or a RemoteTaskException for fail. */
	@Override
	protected void onPostExecute(Object result) {
		dismissDialog();
		if (onFinishTaskListener == null) {
			return;
		}
		if (result instanceof RemoteTaskException) {
			onFinishTaskListener.fail((RemoteTaskException) result);
		} else {
			onFinishTaskListener.success(result);
		}
	}

	@Override
	protected void onCancelled() {
		dismissDialog();
	}
}
