/*
 * Turns a press-and-hold button into a voice recording control. A long press opens a
 * VoiceRecordDialog, marks recording and tells the listener to begin. Finger moves then switch
 * between the recording and want-cancel states by position. A release or a cancelled gesture
 * reports complete or cancel and closes the dialog. mCurrentState and mIsRecording are shared by
 * the touch handler, changeState and reset, and changeState keeps the button text and dialog look
 * in step with the state.
 */
package com.fenlaza.wfbmstaff.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fenlaza.wfbmstaff.R;

/**
 * 语音按钮
 */
public class VoiceRecordButton extends Button {

    /**
     * 正常状态
     */
    public static final int STATE_NORMAL = 0x01;

    /**
     * 录音状态
     */
    public static final int STATE_RECORDING = 0x02;

    /**
     * 取消状态
     */
    public static final int STATE_WANT_CANCEL = 0x03;

    /**
     * 当前录音状态
     */
    private int mCurrentState = STATE_NORMAL;

    /**
     * 是否正在录音
     */
    private boolean mIsRecording;

    /**
     * 录音Dialog
     */
    private VoiceRecordDialog mVoiceRecordDialog;

    /**
     * 录音事件监听
     */
    private OnVoiceRecordEventListener mOnVoiceRecordEventListener;

    public VoiceRecordButton(Context context) {
        this(context, null);
    }

    public VoiceRecordButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // A session starts only from the long-press callback, so a short tap never sets
        // mIsRecording, and its release, seen in the NORMAL state, calls no listener method.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A new dialog is made for each long press. show() runs before changeState because
                // the dialog binds its views in onCreate and its recording() does nothing unless
                // it is showing.
                mVoiceRecordDialog = new VoiceRecordDialog(context, R.style.VoiceRecordDialog);
                // 显示录音对话框
                mVoiceRecordDialog.show();

                mIsRecording = true;
                if (mOnVoiceRecordEventListener != null) {
                    mOnVoiceRecordEventListener.onBeginRecord(); // 开始录音
                }
                changeState(STATE_RECORDING);
                // Returning false leaves the long press unconsumed, so the framework still
                // performs a click when the finger is lifted.
                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // Moves before a long press, or after a release or reset, are ignored because
                // mIsRecording is false then.
                if (mIsRecording) {
                    // 根据X, Y坐标, 判断是否想要取消
                    if (isWantCancel(x, y)) {
                        changeState(STATE_WANT_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN:
                break;

            // A cancelled gesture, such as a parent taking over the touch, ends as a release in the
            // cancel state.
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentState == STATE_RECORDING) {
                    changeState(STATE_WANT_CANCEL);
                }
            case MotionEvent.ACTION_UP: {
                // The state, not mIsRecording, picks the callback: RECORDING reports complete,
                // WANT_CANCEL reports cancel, and NORMAL reports nothing.
                if (mCurrentState == STATE_RECORDING) {
                    if (mOnVoiceRecordEventListener != null) {
                        mOnVoiceRecordEventListener.onCompleteRecord(); // 完成录音
                    }
                } else if (mCurrentState == STATE_WANT_CANCEL) {
                    if (mOnVoiceRecordEventListener != null) {
                        mOnVoiceRecordEventListener.onCancelRecord(); // 取消录音
                    }
                }

                if (mVoiceRecordDialog != null) {
                    mVoiceRecordDialog.dismiss();
                }

                changeState(STATE_NORMAL); // 释放手指时改变状态
                mIsRecording = false;
                break;
            }

            default:
                break;
        }
        // The superclass still gets each event, which is what detects the long press that starts
        // recording.
        return super.onTouchEvent(event);
    }

    /**
     * 是否想要取消
     *
     * @param x X坐标
     * @param y Y坐标
     * @return true:取消 false:不取消
     */
    private boolean isWantCancel(int x, int y) {
        // Any point outside the button's width cancels, but vertically there is a 100-pixel
        // margin. For a 60-pixel-high button, y = -80 keeps recording, while y = -120 or y = 170
        // asks to cancel.
        return x < 0 || x > getWidth()
                || y < -100 || y > (getHeight() + 100);
    }

    /**
     * 改变录音状态
     *
     * @param state 录音状态
     */
    private void changeState(int state) {
        // Repeated moves within one region pass the same state, and this guard keeps them from
        // setting the text or dialog again.
        if (state != mCurrentState) {
            mCurrentState = state;
            switch (mCurrentState) {
                case STATE_NORMAL:
                    setText("按住说话开始录音");
                    break;

                case STATE_RECORDING:
                    setText("正在录音，松开保存");
                    if (mVoiceRecordDialog != null) {
                        mVoiceRecordDialog.recording();
                    }
                    break;

                case STATE_WANT_CANCEL:
                    setText("正在录音，松开取消");
                    if (mVoiceRecordDialog != null) {
                        mVoiceRecordDialog.wantCancel();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Unlike a release, reset calls no listener method. Later MOVE and UP events of the same
        // touch are ignored, as after a release.
        changeState(STATE_NORMAL);
        mIsRecording = false;

        if (mVoiceRecordDialog != null) {
            mVoiceRecordDialog.dismiss();
        }
    }

    /**
     * 更新音量级别
     *
     * @param level 音量级别
     */
    public void updateVolumeLevel(int level) {
        // Needs a dialog from an earlier long press. The level picks the image named "v" plus the
        // number, so level 3 shows "v3".
        mVoiceRecordDialog.updateVolume(level);
    }

    /**
     * 设置录音事件监听
     *
     * @param onVoiceRecordEventListener 录音事件监听
     */
    public void setOnVoiceRecordEventListener(OnVoiceRecordEventListener onVoiceRecordEventListener) {
        mOnVoiceRecordEventListener = onVoiceRecordEventListener;
    }

    /**
     * 录音事件监听
     */
    public interface OnVoiceRecordEventListener {

        /**
         * Called on a long press, after the dialog is shown and before the state turns to
         * RECORDING.
         */
        public void onBeginRecord();

        public void onCompleteRecord();

        /**
         * Called on a release in WANT_CANCEL, which a cancelled gesture from RECORDING also
         * reaches.
         */
        public void onCancelRecord();

    }

}
