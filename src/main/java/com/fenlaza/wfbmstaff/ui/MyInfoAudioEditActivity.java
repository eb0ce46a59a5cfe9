/*
 * Records, plays back and uploads a short voice clip. The record button's events drive a
 * MediaRecorder; while it records, a background thread posts a message every 200 ms to
 * mRecordHandler, which shows elapsed seconds and a volume level and ends the clip at 30 seconds.
 * mCurrentVoiceFilePath is shared by all stages: it starts from the "audio" intent extra, is
 * replaced by each new recording and cleared when a clip is dropped. The play button creates a
 * MediaPlayer lazily, and mProgressRunnable moves the seek bar and time text while it plays. Save
 * uploads the file when it exists on disk and closes with RESULT_OK once the server reports
 * success.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.dialog.VoiceRecordButton;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoAudioEditActivity extends Activity implements VoiceRecordButton.OnVoiceRecordEventListener, SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener, ResultCallback {

    public static final String KEY_VOICE_FILE_PATH = "voice_file";
    public static final int RECORD_MSG_UPDATE_TIME = 0x01;
    private MediaRecorder mMediaRecorder;
    VoiceRecordButton mVoiceRecordButton;
    ImageView mControlImageBtn;
    TextView mRecordTimeText;

    SeekBar mIndicatorSeekBar;

    TextView mTimeIndicatorText;

    ImageView cancle_iv, sure_iv;

    /**
     * The runnable reposts itself every 200 ms only while the player exists and is playing, so
     * pausing or releasing the player ends the loop without removing callbacks.
     */
    private Handler mProgressHandler = new Handler();
    private Runnable mProgressRunnable = new Runnable() {

        @Override
        public void run() {
            if (mProgressHandler != null && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                updateRunTimeText(mMediaPlayer.getCurrentPosition());
                mIndicatorSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                mProgressHandler.postDelayed(this, 200);
            }
        }
    };

    /** 录音开始的时间 */
    private long mRecordStartTime;
    /** 是否正在录音 */
    private boolean mIsRecording;

    /**
     * Created on the main thread with the activity, so handleMessage can update views while the
     * timer thread only sends messages.
     */
    private Handler mRecordHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Elapsed whole seconds since start; for example 12400 ms gives 12, shown as "12".
            int second = (int) ((System.currentTimeMillis() - mRecordStartTime) / 1000);
            mRecordTimeText.setText(String.format("%02d", second));
            // Fires once elapsed time reaches 30 whole seconds; onCompleteRecord keeps the clip
            // because 30 s passes its 2 s minimum, and the button is reset.
            if (second == 30) {
                ApplicationContext.showToastShort("录音时间请限制在30s内");
                onCompleteRecord();
                mVoiceRecordButton.reset();
            }
            try {
                // getMaxAmplitude returns at most 32767, so the level runs from 1 to 7; an
                // amplitude of 16384 gives 16384 * 7 / 32768 + 1 = 4. Once resetRecordState has
                // released and nulled the recorder the call throws, and the level falls back to 1.
                mVoiceRecordButton.updateVolumeLevel(mMediaRecorder.getMaxAmplitude() * 7 / 32768 + 1);
            } catch (Exception e) {
                mVoiceRecordButton.updateVolumeLevel(1);
            }
            return false;
        }
    });

    private Runnable mRecordRunnable = new Runnable() {

        @Override
        public void run() {
            // The loop ends once resetRecordState clears mIsRecording, so a message may still
            // arrive just after the recorder has been released.
            while (mIsRecording) {
                mRecordHandler.sendEmptyMessage(RECORD_MSG_UPDATE_TIME);
                try {
                    TimeUnit.MILLISECONDS.sleep(200);
                } catch (InterruptedException e) {
                }
            }
        }
    };
    /**
     * The clip that play and save act on; null or empty means there is no clip.
     */
    private String mCurrentVoiceFilePath;
    private MediaPlayer mMediaPlayer;
    private int mAudioDuration;
    private File mAppFileDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!BaseApplication.getSystem().equals("sys_emui")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true))
                    StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
            }
        }
        setContentView(R.layout.myinfoaudio_layout);

        // 获取Music根目录
        mAppFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (!mAppFileDir.exists() && !mAppFileDir.mkdirs()) {
            // 当读取不到外部存储时则读取程序内部存储空间
            mAppFileDir = getFilesDir();
        }
        String audio = getIntent().getStringExtra("audio");
        Log.i("tag", "audio = " + audio);
        // The literal string "null" is treated like a missing extra.
        if (audio != null && !audio.equals("") && !audio.equals("null"))
            mCurrentVoiceFilePath = audio;
        initView();
    }

    private void initView() {
        mVoiceRecordButton = (VoiceRecordButton) findViewById(R.id.record_voice_button);
        mControlImageBtn = (ImageView) findViewById(R.id.media_control_btn);
        mIndicatorSeekBar = (SeekBar) findViewById(R.id.media_seekbar);
        mTimeIndicatorText = (TextView) findViewById(R.id.playback_time_text);
        mRecordTimeText = (TextView) findViewById(R.id.record_time_text);
        cancle_iv = (ImageView) findViewById(R.id.myinfo_edit_cancle);
        sure_iv = (ImageView) findViewById(R.id.myinfo_edit_save);

        mVoiceRecordButton.setOnVoiceRecordEventListener(this);
        mIndicatorSeekBar.setOnSeekBarChangeListener(this);
        // The seek bar starts disabled so it cannot be dragged before there is a player for
        // onStopTrackingTouch to seek.
        mIndicatorSeekBar.setEnabled(false);
        mVoiceRecordButton.setOnClickListener(this);
        cancle_iv.setOnClickListener(this);
        sure_iv.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // Nulling the field is what makes the next play press build a fresh player.
        mMediaPlayer = null;
    }

    @Override
    public void onBeginRecord() {
        // MediaRecorder needs the source set before the output format and the format before the
        // encoder; prepare must succeed before start.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // Each recording is named from the current time in milliseconds, so an older clip file
        // stays on disk while its path is replaced.
        mCurrentVoiceFilePath = mAppFileDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr";
        mMediaRecorder.setOutputFile(mCurrentVoiceFilePath);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mRecordStartTime = System.currentTimeMillis();
            // mIsRecording is set only after start succeeds, so on an IOException the timer thread
            // never starts and the flag stays false.
            mIsRecording = true;
            // 开启计时器
            new Thread(mRecordRunnable).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancelRecord() {
        resetRecordState();
        // Deleting the file and clearing the path means neither play nor save will see the dropped
        // clip.
        File file = new File(mCurrentVoiceFilePath);
        file.delete();
        mCurrentVoiceFilePath = null;
    }

    @Override
    public void onCompleteRecord() {
        Log.i("tag", "MyInfoAudioEdit mIsRecording= " + mIsRecording);
        Log.i("tag", "MyInfoAudioEdit mRecordStartTime= " + mRecordStartTime);
        // A clip is kept only while recording is active and at least 2000 ms have passed;
        // releasing after 1.5 s, or when recording never started, deletes it and shows the
        // too-short toast.
        if (mIsRecording && System.currentTimeMillis() - mRecordStartTime >= 2000) {
            resetRecordState();
        } else {
            onCancelRecord();
            ApplicationContext.showToastShort("录音时间过短");
        }
    }

    /**
     * 重置录音状态，恢复默认值
     */
    private void resetRecordState() {
        mIsRecording = false;
        mRecordTimeText.setText(String.format("%02d", 0));

        if (mMediaRecorder != null) {
            // stop must come before release; the recorder is nulled so a later reset does not stop
            // it again. stop throws when nothing was recorded (a very short press, or start never
            // ran); such a clip is then dropped by onCancelRecord.
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void createAndInitMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);
        try {
            // prepareAsync returns at once; playback starts later in onPrepared.
            mMediaPlayer.setDataSource(mCurrentVoiceFilePath);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            ApplicationContext.showToast("音频资源无法正确加载");
        }
    }

    private void updateRunTimeText(int currentTime) {
        // Splits a millisecond value into minutes and leftover seconds; 75500 ms gives 1 minute
        // and 75 - 60 = 15 seconds, shown as "01:15" before the slash, with the duration after it.
        int durationInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(mAudioDuration);
        int durationInSeconds = (int) (TimeUnit.MILLISECONDS.toSeconds(mAudioDuration)
                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mAudioDuration)));

        int currentInMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(currentTime);
        int currentInSeconds = (int) (TimeUnit.MILLISECONDS.toSeconds(currentTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                .toMinutes(currentTime)));
        mTimeIndicatorText.setText(String.format("%02d:%02d/%02d:%02d", currentInMinutes, currentInSeconds, durationInMinutes,
                durationInSeconds));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds because onPrepared set the seek bar maximum to the duration,
        // so it goes straight to seekTo.
        mMediaPlayer.seekTo(seekBar.getProgress());
        updateRunTimeText(mMediaPlayer.getCurrentPosition());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mMediaPlayer.start();
        // The duration is known only once the player is prepared; it becomes the seek bar maximum
        // and the total in the time text.
        mAudioDuration = mMediaPlayer.getDuration();
        mIndicatorSeekBar.setMax(mAudioDuration);
        mIndicatorSeekBar.setProgress(0);
        mProgressHandler.postDelayed(mProgressRunnable, 200);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Returns the bar, icon and time text to the start and releases the player, so the next
        // play press prepares the clip again from the beginning.
        mIndicatorSeekBar.setProgress(0);
        mIndicatorSeekBar.setEnabled(false);

        mControlImageBtn.setImageResource(android.R.drawable.ic_media_play);
        updateRunTimeText(0);
        mProgressHandler.removeCallbacks(mProgressRunnable);
        releaseMediaPlayer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myinfo_edit_cancle :
                finish();
                break;
            case R.id.myinfo_edit_save :
                // Like the video screen: a clip recorded here is uploaded, otherwise it just closes.
                if (!TextUtils.isEmpty(mCurrentVoiceFilePath) && new File(mCurrentVoiceFilePath).exists()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("token", MainConfig.USER_TOCKEN);
                    try {
                        // The clip goes up as a file part named "audio" along with the user token;
                        // the screen stays open until onResponse handles the reply.
                        OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/modResumeMedia", this, new File(mCurrentVoiceFilePath), "audio", 1, params);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.media_control_btn :
                if (TextUtils.isEmpty(mCurrentVoiceFilePath)) {
                    ApplicationContext.showToastShort("没有音频文件");
                    break;
                }
                // The first press only prepares the player and onPrepared starts it; later presses
                // toggle pause and resume, and pausing needs no callback removal because the
                // progress runnable stops once isPlaying is false.
                if (mMediaPlayer == null) {
                    createAndInitMediaPlayer();
                } else if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mControlImageBtn.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    mControlImageBtn.setImageResource(android.R.drawable.ic_media_pause);
                    mMediaPlayer.start();
                    mProgressHandler.postDelayed(mProgressRunnable, 200);
                    mIndicatorSeekBar.setEnabled(true);
                }
                break;
            default :
                break;
        }

    }

    @Override
    public void onError(Request request, Exception e, int type) {
    }

    @Override
    public void onResponse(Object response, int type) {
        if (response != null) {
            String result = response.toString();
            if (TextUtils.isEmpty(result)) {
                ApplicationContext.showToast("提交失败，请重试！");
                return;
            }
            try {
                // getJSONObject throws when "status" is missing, which goes to the catch and shows
                // the retry toast.
                JSONObject status = new JSONObject(result).getJSONObject("status");
                // On success the caller receives RESULT_OK; on a failure status the screen stays
                // open with the server's error_desc so saving can be tried again.
                if (status.getString("succeed").equals("1")) {
                    ApplicationContext.showToast("保存成功！");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ApplicationContext.showToast(status.optString("error_desc"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ApplicationContext.showToast("提交失败，请重试！");
            }
        }
    }
}
