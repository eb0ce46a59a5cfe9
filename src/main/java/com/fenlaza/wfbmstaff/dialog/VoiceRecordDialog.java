/*
 * Dialog that shows recording feedback: a recorder or cancel icon, a volume image and a tip line.
 * Its views are bound in onCreate, which runs on the first show(), so recording() and wantCancel()
 * touch them only while the dialog is showing.
 */
package com.fenlaza.wfbmstaff.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;

/**
 * 录音对话框
 */
public class VoiceRecordDialog extends Dialog {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 录音图标
     */
    private ImageView mRecorderImage;

    /**
     * 音量图片
     */
    private ImageView mVolumeImage;

    /**
     * 提示文本
     */
    private TextView mTipText;

    public VoiceRecordDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_voice_record);
        mRecorderImage = (ImageView) this.findViewById(R.id.recorder_image);
        mVolumeImage = (ImageView) this.findViewById(R.id.volume_image);
        mTipText = (TextView) this.findViewById(R.id.tip_text);
    }

    /**
     * 录音中
     */
    public void recording() {
        if (this.isShowing()) {
            mVolumeImage.setVisibility(View.VISIBLE);

            mRecorderImage.setImageResource(R.drawable.ic_recorder);
            mTipText.setText("手指上滑，取消录音");
        }
    }

    /**
     * 想要取消
     */
    public void wantCancel() {
        if (this.isShowing()) {
            mRecorderImage.setImageResource(R.drawable.ic_cancel);
            // The cancel look hides the volume image, and recording() makes it visible again.
            mVolumeImage.setVisibility(View.GONE);
            mTipText.setText("松开手指，取消保存");
        }
    }

    /**
     * 更新音量
     *
     * @param level 级别
     */
    public void updateVolume(int level) {
        // The drawable is looked up by name among the mipmap resources, so level 5 resolves "v5".
        // This needs onCreate to have run so that mVolumeImage is set.
        int drawableId = mContext.getResources().getIdentifier("v" + level, "mipmap", mContext.getPackageName());
        mVolumeImage.setImageResource(drawableId);
    }

}
