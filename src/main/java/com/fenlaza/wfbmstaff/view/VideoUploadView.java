/*
 * Frame that stacks a VideoView, a centred play icon and a hint text, with later children drawn on
 * top. Setting a local or network video hides the hint and shows the icon. playVideo then toggles
 * playback and shows the icon whenever playback is not running.
 */
package com.fenlaza.wfbmstaff.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Map;

/**
 * 视频上传预览框
 * Shows a hint until a video is set, then a play icon over the video. The whole box takes the
 * clicks, so the host's click and long-click listeners always fire.
 */
public class VideoUploadView extends FrameLayout {

	VideoView video_view;
	ImageView play_img;
	TextView hint_tv;
	boolean hasVideo;

	public VideoUploadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		video_view = new VideoView(context);
		addView(video_view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		play_img = new ImageView(context);
		play_img.setImageResource(android.R.drawable.ic_media_play);
		play_img.setVisibility(View.GONE);
		addView(play_img, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		hint_tv = new TextView(context);
		hint_tv.setText("点击上传视频");
		addView(hint_tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// When playback reaches the end, the icon returns, as it does on pause.
		video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play_img.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * 设置网络视频
	 */
	public void setNetVideoUri(String url, Map<String, String> headers) {
		video_view.setVideoURI(Uri.parse(url), headers);
		showVideo();
	}

	/**
	 * 设置本地视频
	 */
	public void setVideoUri(Uri uri) {
		video_view.setVideoURI(uri);
		showVideo();
	}

	private void showVideo() {
		// hasVideo is never cleared, so once any video has been set, playVideo always acts.
		hasVideo = true;
		hint_tv.setVisibility(View.GONE);
		play_img.setVisibility(View.VISIBLE);
	}

	/**
	 * 播放或暂停
	 * @return 没有视频时返回false
	 */
	public boolean playVideo() {
		if (!hasVideo) {
			return false;
		}
		if (video_view.isPlaying()) {
			video_view.pause();
			play_img.setVisibility(View.VISIBLE);
		} else {
			video_view.start();
			play_img.setVisibility(View.GONE);
		}
		return true;
	}

	public boolean isPlaying() {
		return video_view.isPlaying();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every event from ACTION_DOWN on keeps touches away from the VideoView and
		// the icon; playback changes only through playVideo.
		return true;
	}
}
