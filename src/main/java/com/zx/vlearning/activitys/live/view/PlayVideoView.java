/*
 * A FrameLayout holding one full-size VideoView, with a MediaController attached, that starts
 * playing the given Uri as soon as it is constructed. The host should call onpause, resume and
 * onDestroy from its own lifecycle. After onDestroy the VideoView reference is null, so these
 * calls and completion handling do nothing. On completion the video is rewound and stopped before
 * the optional OnVideoCompletionListner is called.
 */
package com.zx.vlearning.activitys.live.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cyberway.frame.utils.LogUtil;

public class PlayVideoView extends FrameLayout implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	private Context context;
	private final String TAG = "VideoViewActivity";
	private VideoView videoView = null;
	
	
	public interface OnVideoCompletionListner{
		public void onCompletion(MediaPlayer mp);
	}
	private OnVideoCompletionListner onVideoCompletionListner;
	
	public PlayVideoView(Context context, Uri uri) {
		super(context);
		this.context = context;
		android.widget.FrameLayout.LayoutParams p = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
				android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.CENTER;
		p.setMargins(10, 10, 10, 10);
		this.setLayoutParams(p);
		initViews();
		this.play(uri);
	}
	
	/**
	 * 初始化View
	 */
	private void initViews(){
		
		this.videoView = new VideoView(this.context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		this.videoView.setLayoutParams(params);
		this.videoView.setOnErrorListener(this);
		this.videoView.setOnCompletionListener(this);
		
		this.addView(this.videoView);
		
	}
	
	private void play( Uri uri){
		//为videoView添加控制条
		MediaController mediaController = new MediaController(this.context);  
		// Anchoring the controller to the VideoView positions its control bar over the video.
		mediaController.setAnchorView(this.videoView);  
		this.videoView.setMediaController(mediaController);
		//为videoView设置视频路径
		this.videoView.setVideoURI(uri);  
		this.videoView.start();
	}
	
	/**
	 * 销毁资源
	 */
	public void onDestroy(){
		if(this.videoView != null){
			this.videoView.stopPlayback();
			this.videoView = null;
		}
		
	}
	
	/**
	 * 暂停
	 */
	public void onpause(){
		if(this.videoView != null){
			this.videoView.pause();
		}
	}
	
	/**
	 * 重启
	 */
	public void resume(){
		if(this.videoView != null){
			this.videoView.resume();
		}
	}
	
	/**
	 * 播放异常处理
	 */
	@Override  
    public boolean onError(MediaPlayer mp, int what, int extra) {  
		// Only the error code is logged. Returning true marks the error as handled, so VideoView
		// shows no error dialog and does not call onCompletion.
		LogUtil.i(TAG, String.valueOf(what));  
        return true;  
    }


	/**
	 * 视频播放完毕之后自动调用
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(this.videoView != null){
			// The video is rewound and then stopped before the listener is called; the listener
			// runs only if the view has not been destroyed.
			this.videoView.seekTo(0);
			this.videoView.stopPlayback();
			if(this.onVideoCompletionListner != null){
				this.onVideoCompletionListner.onCompletion(mp);
			}
		}
		
	}


	public OnVideoCompletionListner getOnVideoCompletionListner() {
		return onVideoCompletionListner;
	}


	public void setOnVideoCompletionListner(
			OnVideoCompletionListner onVideoCompletionListner) {
		this.onVideoCompletionListner = onVideoCompletionListner;
	}

	
}
