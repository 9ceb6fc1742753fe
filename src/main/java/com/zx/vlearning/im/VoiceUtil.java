/*
 * On the recording side, start registers for the group and records into AMR files in the cache
 * directory. A timer calls nextSegment every three seconds, which stops the current file, sends it
 * as a voice message and starts the next. stop cancels the timer and sends the last piece. On the
 * listening side, addGroup joins the group and creates the player. Incoming messages whose ids are
 * in sentIds are dropped. Others are handled on the main thread, with text going to the listener
 * and voice to the player. Recorder changes happen under this object's monitor.
 */
package com.zx.vlearning.im;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.cyberway.frame.utils.LogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播课堂的语音和指令通道（环信群聊）：老师录音分段发到群里，学生加入群后按顺序播放；
 * 翻页、状态等指令以文本消息发送，收到的指令在主线程交给CommandLisenter。
 */
public class VoiceUtil {

	private static final String TAG = "VoiceUtil";
	// 每段语音的秒数
	private static final int SEGMENT_SECONDS = 3;

	/**
	 * Gives the cache directory for recordings and the context for the player.
	 */
	private Activity activity = null;
	private String groupId = null;
	private CommandLisenter lisenter = null;
	private VoicePaly voicePaly = null;
	private MediaRecorder recorder = null;
	private File voiceFile = null;
	private long recordStart = 0;
	/**
	 * Runs nextSegment on its own daemon thread, and is null when not recording.
	 */
	private Timer timer = null;
	// 自己发出的消息id，群里转回来时不再处理
	private Set<String> sentIds = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Bound to the main looper, so handleMessage and the listener callbacks run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private EMMessageListener messageListener = new EMMessageListener() {
		@Override
		public void onMessageReceived(final EMMessage message) {
			// remove both tests for the id and forgets it, so each sent message is skipped only
			// once when it comes back.
			if (sentIds.remove(message.getMsgId())) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					handleMessage(message);
				}
			});
		}
	};

	public VoiceUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置课程的群id，并开始接收该群的消息
	 */
	public void setGroupId(String groupId) {
		// The listener is removed from the old group before it is added to the new one.
		if (this.groupId != null) {
			EMChatManager.getInstance().removeGroupMessageListener(this.groupId, messageListener);
		}
		this.groupId = groupId;
		EMChatManager.getInstance().addGroupMessageListener(groupId, messageListener);
	}

	/**
	 * 老师开始讲课：录音并分段发送到群里
	 */
	public void start(String groupId) throws IOException {
		// groupId must not be null here. A different group re-registers the listener.
		if (!groupId.equals(this.groupId)) {
			setGroupId(groupId);
		}
		synchronized (this) {
			// When a recording is already running, a second start returns before a second timer
			// can be made.
			if (recorder != null) {
				return;
			}
			startRecord();
		}
		// The daemon timer does not keep the process alive. The first rollover comes after three
		// seconds, then one every three seconds.
		timer = new Timer("VoiceUtil-record", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				nextSegment();
			}
		}, SEGMENT_SECONDS * 1000, SEGMENT_SECONDS * 1000);
	}

	/**
	 * 老师结束讲课：停止录音，发出最后一段
	 */
	public void stop() {
		// The timer is cancelled first, so no later rollover can start a new recording after the
		// final stopRecord.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		synchronized (this) {
			if (recorder != null) {
				stopRecord();
			}
		}
	}

	/**
	 * 发送文本指令到群里
	 */
	public void sendText(String text) {
		// Text commands use the same send path, so their ids are recorded and their echoes
		// ignored.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		send(message);
	}

	public void setLisenter(CommandLisenter lisenter) {
		this.lisenter = lisenter;
	}

	/**
	 * 学生加入群，之后收到的语音依次播放
	 */
	public boolean addGroup() {
		try {
			// Joining can throw. On failure, no player is created and false is returned.
			EMGroupManager.getInstance().joinGroup(groupId);
		} catch (EaseMobException e) {
			LogUtil.e(TAG, e.getMessage());
			return false;
		}
		// The player is created once and reused on later calls.
		if (voicePaly == null) {
			voicePaly = new VoicePaly(activity);
		}
		return true;
	}

	public void distroy() {
		// Stops any recording, releases the player and unregisters the listener. Clearing lisenter
		// makes later posted messages do nothing.
		stop();
		if (voicePaly != null) {
			voicePaly.distroy();
			voicePaly = null;
		}
		if (groupId != null) {
			EMChatManager.getInstance().removeGroupMessageListener(groupId, messageListener);
		}
		lisenter = null;
	}

	private void handleMessage(EMMessage message) {
		// Voice messages are ignored until addGroup has created the player.
		if (message.getType() == EMMessage.Type.TXT) {
			if (lisenter != null) {
				lisenter.receiveTxtMessage(((TextMessageBody) message.getBody()).getMessage());
			}
		} else if (message.getType() == EMMessage.Type.VOICE) {
			if (voicePaly != null) {
				voicePaly.addVoice(message);
			}
		}
	}

	private void send(EMMessage message) {
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.setReceipt(groupId);
		// The id is recorded before sending, so even an echo that arrives quickly is recognised.
		sentIds.add(message.getMsgId());
		// Only failures are logged. Success and progress are ignored.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				LogUtil.e(TAG, "发送失败:" + error);
			}
		});
	}

	private void startRecord() throws IOException {
		// Each segment gets a new file in the cache directory, named by the current time.
		voiceFile = new File(activity.getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
		MediaRecorder r = new MediaRecorder();
		r.setAudioSource(MediaRecorder.AudioSource.MIC);
		r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		r.setOutputFile(voiceFile.getAbsolutePath());
		// On failure, the recorder is released and the exception rethrown, so recorder stays null
		// and start can be tried again.
		try {
			r.prepare();
			r.start();
		} catch (IOException e) {
			r.release();
			throw e;
		} catch (RuntimeException e) {
			r.release();
			throw e;
		}
		recorder = r;
		recordStart = System.currentTimeMillis();
	}

	/**
	 * 结束当前一段录音并发送
	 */
	private void stopRecord() {
		File file = voiceFile;
		// Whole seconds, truncated, so a segment of 2.9 s reports 2.
		int length = (int) ((System.currentTimeMillis() - recordStart) / 1000);
		try {
			// stop throws when nothing was recorded. The file is then dropped so no voice message
			// is sent, but the recorder is still released.
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音太短没有数据
			LogUtil.e(TAG, e.getMessage());
			file = null;
		}
		recorder.release();
		recorder = null;
		if (file != null) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			message.addBody(new VoiceMessageBody(file, length));
			send(message);
		}
	}

	/**
	 * Synchronized with start and stop, so a rollover never overlaps them. A null recorder means
	 * stop has already run.
	 */
	private synchronized void nextSegment() {
		if (recorder == null) {
			return;
		}
		stopRecord();
		try {
			// If restarting fails, the error is logged and recorder stays null, so later ticks
			// return early.
			startRecord();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * Receives each text command from the group on the main thread.
	 */
	public interface CommandLisenter {
		void receiveTxtMessage(String commandStr);
	}
}
