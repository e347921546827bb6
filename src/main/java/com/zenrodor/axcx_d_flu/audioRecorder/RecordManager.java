/*
 * A deprecated singleton that records microphone audio as AMR narrow-band into a timestamp-named
 * file in the external cache directory. All recorder work runs on one scheduled thread, so
 * prepare, finish, cancel and volume polls execute in submission order. Results reach the listener
 * as runnables posted to the main looper, and each runnable re-checks the listener in case dispose
 * cleared it. The volatile isRecording flag gates finishRecord, cancelRecord and polling. The
 * expected sequence is: set the listener, call prepareToRecord, wait for onReady, optionally call
 * keepGettingVolumeLevel, then call finishRecord or cancelRecord, and dispose when done.
 */
package com.zenrodor.axcx_d_flu.audioRecorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.MyApplication;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 类说明：录音管理（已弃用）
 */
@Deprecated
public class RecordManager {
    private static RecordManager instance;                  // 单例模式
    private MediaRecorder mediaRecorder;
    private File audioFile;                                 // 生成文件
    private RecordStateListener stateListener;              // 录音状态监听接口
    /**
     * Volatile because the recording thread sets it while callers on other threads read it. It is
     * true only between a successful start and the next release.
     */
    private volatile boolean isRecording = false;           // 是否正在录音
    /**
     * Both timestamps are in milliseconds; their difference gives the duration reported to
     * onSucceed.
     */
    private long startTime;                                 // 录音开始时间
    private long stopTime;                                  // 录音结束时间
    private ScheduledExecutorService executorService;
    private Handler mainHandler;                            // 主线程Handler
    private static final int MAX_VOLUME_LEVEL = 7;

    /**
     * The single thread keeps recorder calls off the caller's thread and in order. The main-looper
     * handler delivers every listener callback on the main thread.
     */
    private RecordManager() {
        executorService = Executors.newSingleThreadScheduledExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public interface RecordStateListener {
        void onReady();

        void updateVolume(int level);

        void onSucceed(String path, int duration);

        void onTooShort();

        void onFailed();

        void onCancel();
    }

    /**
     * The instance is created lazily on first call; later calls return the same one.
     */
    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    public void prepareToRecord() {
        // A second prepare during an active recording is ignored. A prepare queued before the
        // first one finished still runs, and its releaseRecorder drops the earlier recorder.
        if (isRecording) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                releaseRecorder();
                // On failure the recorder is released again, because doRecord may have created it
                // and left it half configured.
                if (!doRecord()) {
                    releaseRecorder();
                    onRecordFailed();
                } else {
                    // Set only after start succeeded, so finish or cancel requests made earlier
                    // return without doing anything.
                    isRecording = true;
                    if (stateListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Re-checked on the main thread because dispose may have cleared
                                // the listener after this was posted.
                                if (stateListener != null) stateListener.onReady();
                            }
                        });
                    }
                }
            }
        });

    }

    private boolean doRecord() {
        mediaRecorder = new MediaRecorder();
        try {
            // The file is named after the current millisecond time with an .amr suffix. Any
            // exception during setup, such as an unavailable cache directory or a refused prepare,
            // is caught below and turns into false.
            audioFile = new File(MyApplication.ApplicationContext.getExternalCacheDir().getAbsolutePath(),
                    System.currentTimeMillis() + ".amr");
            audioFile.getParentFile().mkdir();
            audioFile.createNewFile();
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());           // 设置输出文件
            // MediaRecorder's states require the source first, then the output format, then the
            // encoder, before prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);        // 设置音频源为麦克风
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);   // 设置输出格式
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);   // 设置编码
            mediaRecorder.prepare();
            mediaRecorder.start();          // 开始录音
            // Taken after start, so the measured duration covers only time spent capturing.
            startTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean doFinish() {
        try {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            mediaRecorder.stop();
            stopTime = System.currentTimeMillis();
            // Integer division truncates to whole seconds: 1999 ms becomes 1 and passes, while 999
            // ms becomes 0 and is reported as too short.
            final int duration = (int) ((stopTime - startTime) / 1000);
            if (duration < 1) {
                if (stateListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (stateListener != null) stateListener.onTooShort();
                        }
                    });
                }
                // The short file is deleted, but true is returned because this is not a failure;
                // onTooShort is the only outcome.
                audioFile.delete();
                return true;
            }

            // The path is captured now because the posted callback runs later, when the audioFile
            // field may already refer to a newer recording.
            final String path = audioFile.getAbsolutePath();
            if (stateListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) stateListener.onSucceed(path, duration);
                    }
                });
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void finishRecord() {
        if (!isRecording) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // An exception during stop turns into onFailed. The recorder is released in every
                // case, which also clears isRecording.
                if (!doFinish()) {
                    onRecordFailed();
                }
                releaseRecorder();
            }
        });
    }

    private boolean doCancel() {
        try {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded yet; the recording is dropped all the same.
                e.printStackTrace();
            }
            // The file is deleted whether or not stop succeeded.
            audioFile.delete();

            if (stateListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) stateListener.onCancel();
                    }
                });
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void cancelRecord() {
        if (!isRecording) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (!doCancel()) {
                    onRecordFailed();
                }
                releaseRecorder();
            }
        });
    }

    /**
     * True only between a successful prepare and the next finish, cancel or failure.
     */
    public boolean isRecording() {
        return isRecording;
    }

    private void getVolumeLevel() {
        if (!isRecording) {
            return;
        }
        try {
            // getMaxAmplitude gives 0 to 32767. Amplitude 16384 yields 7 * 16384 / 32768 + 1 = 4,
            // silence yields 1 and the loudest yields 7.
            final int level = MAX_VOLUME_LEVEL * mediaRecorder.getMaxAmplitude() / 32768 + 1;
            if (stateListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) stateListener.updateVolume(level);
                    }
                });
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each run waits 100 ms and reschedules itself after a successful read. Polling stops for good
     * when isRecording is false or the recorder throws. It must therefore be started after
     * onReady, or the first run ends it at once.
     */
    public void keepGettingVolumeLevel() {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                if (!isRecording) {
                    return;
                }
                try {
                    // Same mapping as above, from amplitude to a level between 1 and 7.
                    final int level = MAX_VOLUME_LEVEL * mediaRecorder.getMaxAmplitude() / 32768 + 1;
                    if (stateListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (stateListener != null) stateListener.updateVolume(level);
                            }
                        });
                    }
                    keepGettingVolumeLevel();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    private void onRecordFailed() {
        // The file reference is dropped and the flag cleared before the listener learns of the
        // failure.
        audioFile = null;
        isRecording = false;
        if (stateListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) stateListener.onFailed();
                }
            });
        }
    }

    /**
     * Nulling the recorder makes a repeated call a no-op, and the next doRecord builds a fresh
     * recorder.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = null;
        isRecording = false;
    }

    public void dispose() {
        // The listener is cleared first, so callbacks already posted find it null and do nothing.
        stateListener = null;
        releaseRecorder();
    }

    public void setOnRecordStateListener(RecordStateListener stateListener) {
        this.stateListener = stateListener;
    }
}
