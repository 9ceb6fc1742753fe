// Replaces the missing com.cyberway.frame library: a listener that does nothing unless overridden.
package com.cyberway.frame.asyTask;

public class OnFinishTaskListenerAdaper implements BaseTask.OnFinishTaskListener {

	@Override
	public void update(int process) {
	}

	@Override
	public void success(Object value) {
	}

	@Override
	public void fail(BaseTask.RemoteTaskException e) {
	}
}
