/*
 * Plays queued voice messages one at a time, in the order they were added. A background thread
 * polls every 200 ms. It first waits until the queued, successfully received voice files on disk
 * total at least 10 KB. It then posts to a Handler, which plays the head of the list. The head is
 * removed when playback completes or fails, and the queue returns to buffering when it empties.
 * The list is guarded by synchronizing on itself, and isPlaying tells the thread to idle.
 */
package com.zx.vlearning.im;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.cyberway.frame.utils.LogUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;
import java.util.ArrayList;

public class VoicePaly {

	private final String TAG = "VoicePaly";
	private Activity activity = null;
	private MediaPlayer mediaPlayer = null;
	private ArrayList<EMMessage> messageList = null;
	private String nextMsgId = null;

	/**
	 * Static, so every instance shares it; the polling thread skips its work while it is true.
	 */
	public static boolean isPlaying = false;

	private boolean isRun = false;
	private boolean isRunCache = false;

	public VoicePaly(Activity activity) {
		super();
		this.activity = activity;
		this.isRun = true;
		this.isRunCache = true;
		messageList = new ArrayList<EMMessage>();
		new Thread(new PlayVoiceRunnable()).start();
	}

	public void addVoice(EMMessage message) {
		synchronized (messageList) {
			messageList.add(message);
		}
	}

	public void distroy() {
		stopPlayVoice();
		isPlaying = false;
		// The loop exits after its current 200 ms sleep; queued messages are not cleared.
		isRun = false;
	}

	private void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		isPlaying = false;
	}

	/**
	 * 播放声音
	 * 
	 * @param message
	 */
	private int playVoice(final EMMessage message) {
		// Returns -1 when the message is not SUCCESS, its file is missing or it cannot be played, otherwise 2.
		if (message.status != EMMessage.Status.SUCCESS) {
			return -1;
		}
		VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
		String filePath = voiceBody.getLocalUrl();
		File file = new File(filePath);
		if (!file.exists()) {
			return -1;
		}
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		// The speaker setting picks routing: loudspeaker with the music stream, or the earpiece in
		// call mode with the voice-call stream.
		if (EMChatManager.getInstance().getChatOptions().getUseSpeaker()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Nulling mediaPlayer first means stopPlayVoice only clears isPlaying rather
					// than stopping a released player.
					mediaPlayer.release();
					mediaPlayer = null;
					stopPlayVoice();
					synchronized (messageList) {
						messageList.remove(0);
					}
					nextMsgId = message.getMsgId();
					isPlaying = false;
				}
			});
			// Set before start so the polling thread stops posting play requests while this clip
			// runs.
			isPlaying = true;
			mediaPlayer.start();
			if (message.direct == EMMessage.Direct.RECEIVE) {
				try {
					if (!message.isAcked) {
						message.isAcked = true;
					}
				} catch (Exception e) {
					message.isAcked = false;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			isPlaying = false;
			return -1;
		}
		return 2;
	}

	private class PlayVoiceRunnable implements Runnable {
		@Override
		public void run() {
			while (isRun) {
				if (isPlaying) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						LogUtil.e(TAG, e.getMessage());
					}
					continue;
				}
				if (isRunCache) {
					int cache = 0;
					if (messageList != null) {
						synchronized (messageList) {
							for (EMMessage m : messageList) {
								if (m.status == EMMessage.Status.SUCCESS) {
									VoiceMessageBody body = (VoiceMessageBody) m
											.getBody();
									File file = new File(body.getLocalUrl());
									if (file.exists()) {
										cache += file.length();
										// Example: files of 4096, 3072 and 5120 bytes sum to 4096,
										// 7168, then 12288; the third reaches 10240, so buffering
										// ends.
										if (cache >= 10 * 1024) {
											isRunCache = false;
											break;
										}
									}
								}
							}
						}
					}
				} else {
					handler.sendEmptyMessage(1);
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * Built in a field initializer, so it exists before the constructor starts the thread, and it
	 * runs on the constructing thread's Looper.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!messageList.isEmpty()) {
				EMMessage emMsg = messageList.get(0);
				if (emMsg.status == EMMessage.Status.SUCCESS) {
					if (!isPlaying) {
						int falg = playVoice(emMsg);
						if (falg == -1) {// 缓存资源移除
							synchronized (messageList) {
								messageList.remove(0);
							}
							nextMsgId = emMsg.getMsgId();
						}
					}
				} else {
					isRunCache = true;
				}
			} else {
				isRunCache = true;
			}
			return false;
		}
	});

}
