/*
 * A hold-to-talk button. A long press asks AudioManager to prepare, and its onPrepared callback,
 * relayed through mHandler, shows the record dialog. It also sets isRecording and starts a thread
 * that adds 0.1 to recordTime every 100 ms and refreshes the voice level. While recording, finger
 * movement switches between the recording and want-to-cancel states depending on position. Release
 * does one of three things: shows a too-short hint, hands the path and whole seconds to the
 * listener, or cancels. In every case resetAll then returns the button to normal.
 */
package com.zenrodor.axcx_d_flu.audioRecorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.zenrodor.axcx_d_flu.R;

/**
 * 类说明：适宜格式的录音Button
 */
public class RecordButton extends AppCompatButton implements AudioManager.OnStateChangeListener {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_WANNA_CANCEL = -1;
    /**
     * Slack in pixels above the top edge and below the bottom edge before a drag counts as
     * cancelling. Sideways there is no slack; see wantToCancel.
     */
    public static final int OUT_OFFSET_Y = 120;
    /**
     * Message codes for mHandler: recorder ready, per-tick voice refresh, and delayed dismissal of
     * the too-short hint.
     */
    private static final int MSG_AUDIO_PREPARED = 1;
    private static final int MSG_VOICE_CHANGED = 2;
    private static final int MSG_DIALOG_DISMISS = 3;
    private int curState = STATE_NORMAL;
    /**
     * Written on the UI side and read by the ticker thread's loop, hence volatile. Clearing it
     * ends that loop after its current 100 ms sleep.
     */
    private volatile boolean isRecording = false;
    private RecordDialogManager dialogManager;
    private AudioManager audioManager;
    /**
     * Seconds recorded, advanced in 0.1 steps by the ticker thread and reset to 0 by resetAll.
     * After 25 ticks it is about 2.5.
     */
    private volatile float recordTime;
    /**
     * Set only by the long-press listener. ACTION_UP uses it to tell a plain tap, which never
     * prepared anything, from a hold.
     */
    private boolean isLongClicked = false;
    private onRecordSucceedListener recordSucceedListener;

    public RecordButton(Context context) {
        this(context, null);
    }

    /**
     * This constructor wires the recorder, listener, dialog and long-press. Layout inflation
     * uses it, and the one-argument constructor hands on to it.
     */
    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = AudioManager.getInstance();
        audioManager.setOnStateChangeListener(this);
        dialogManager = new RecordDialogManager(getContext());
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isLongClicked = true;
                // This only starts preparation; recording counts as live once onPrepared arrives
                // and MSG_AUDIO_PREPARED is handled.
                audioManager.prepare();
                return false;
            }
        });
        setText("按住 说话");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The label and background change immediately. The dialog's recording() call does
                // nothing here, because no dialog is shown until preparation finishes.
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:
                // Until preparation finishes, movement is ignored, so dragging away early does not
                // switch to the cancel state.
                if (isRecording) {
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANNA_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap, or a release before the long press fired. Nothing was prepared, so only
                // the UI is reset and the event goes to the button as usual.
                if (!isLongClicked) {
                    resetAll();
                    return super.onTouchEvent(event);
                }
                // The too-short case covers both a recorder that never became ready and less than
                // one second of ticks, such as a release after 7 ticks (recordTime about 0.7). The
                // hint stays for 1000 ms before MSG_DIALOG_DISMISS closes it.
                if (!isRecording || recordTime < 1.0f) {
                    dialogManager.tooShort();
                    audioManager.cancel();
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1000);
                } else if (curState == STATE_RECORDING) {
                    dialogManager.dismissDialog();
                    audioManager.release();
                    if (recordSucceedListener != null) {
                        // The cast truncates, so 2.9 seconds is reported as 2.
                        recordSucceedListener.onSucceed(audioManager.getPath(), (int) recordTime);
                    }
                } else if (curState == STATE_WANNA_CANCEL) {
                    dialogManager.dismissDialog();
                    audioManager.cancel();
                }
                // Clearing isRecording here also stops the ticker thread.
                resetAll();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: whatever was being recorded is dropped.
                if (isLongClicked) {
                    dialogManager.dismissDialog();
                    audioManager.cancel();
                }
                resetAll();
                break;
        }
        // Every event still reaches the superclass, which drives the pressed state and the
        // long-press detection that starts recording.
        return super.onTouchEvent(event);
    }

    /**
     * Returns the flags and the timer to idle and restores the normal look. It runs at the end of
     * every release or cancel.
     */
    private void resetAll() {
        isRecording = false;
        recordTime = 0;
        isLongClicked = false;
        changeState(STATE_NORMAL);
    }

    private void changeState(int newState) {
        // Repeated MOVE events in the same zone return here, so the text, background and dialog
        // are only touched on a real transition.
        if (curState == newState) {
            return;
        }
        curState = newState;
        switch (curState) {
            case STATE_NORMAL:
                setText("按住 说话");
                setBackground(getResources().getDrawable(R.drawable.btn_record_normal));
                break;
            case STATE_RECORDING:
                setText("松开 结束");
                setBackground(getResources().getDrawable(R.drawable.btn_record_pressed));
                dialogManager.recording();
                break;
            case STATE_WANNA_CANCEL:
                setText("松开手指 取消发送");
                setBackground(getResources().getDrawable(R.drawable.btn_record_pressed));
                dialogManager.wantToCancel();
                break;
        }
    }

    /**
     * Coordinates are relative to the button. With a height of 100, y = -130 or y = 230 means
     * cancel and y = -100 does not. Any x left of 0 or beyond the width also means cancel.
     */
    private boolean wantToCancel(int x, int y) {
        if (x < 0 || x > getWidth()) {
            return true;
        }
        return y < -OUT_OFFSET_Y || y > getHeight() + OUT_OFFSET_Y;
    }

    @Override
    public void onPrepared() {
        // This posts a message instead of acting directly, so the dialog work runs on mHandler's
        // thread whatever thread the callback comes from.
        mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }

    /**
     * Bound to the looper of the thread that constructs the button; every dialog update from this
     * class goes through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    dialogManager.showDialog();
                    isRecording = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Loops until isRecording is cleared. Each tick adds 0.1 s and asks
                            // for a voice-level refresh.
                            while (isRecording) {
                                try {
                                    Thread.sleep(100);
                                    recordTime += 0.1f;
                                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                    break;
                case MSG_VOICE_CHANGED:
                    // Passes AudioManager's level (requested with 7) to the dialog, whose
                    // updateVoice shows an image for levels 1 to 7.
                    dialogManager.updateVoice(audioManager.getVoiceLevel(7));
                    break;
                case MSG_DIALOG_DISMISS:
                    dialogManager.dismissDialog();
                    break;
            }
        }
    };

    public void setOnRecordSucceedListener(onRecordSucceedListener recordSucceedListener) {
        this.recordSucceedListener = recordSucceedListener;
    }

    /**
     * Receives the recording's file path and its length in whole seconds after a successful
     * release.
     */
    public interface onRecordSucceedListener {
        void onSucceed(String path, int seconds);
    }
}
