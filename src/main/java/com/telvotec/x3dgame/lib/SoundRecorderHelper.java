/*
 * Records microphone audio to AMR files for a Unity game, streams the volume level to Unity while
 * recording, and plays recorded files back. init must receive the host activity first, because
 * every entry point posts its work to the UI thread through it. The CompatActivity variants cast
 * to X3DGameAppCompatActivity while the others cast to X3DGameActivity, so callers must pick the
 * set that matches the host. Recorder, player, timestamps and file name are static and shared by
 * all calls, and results reach Unity only through UnitySendMessage to GameMain.
 */
package com.telvotec.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;
import com.telvotec.x3dgame.X3DGameActivity;
import com.telvotec.x3dgame.X3DGameAppCompatActivity;

import java.io.File;
import java.util.Calendar;

public class SoundRecorderHelper {

    private static final String TAG = SoundRecorderHelper.class.getName();
    private static Context sContext = null;
    private static String sTempFilePath = null;
    private static String sTempFileName = null;
    private static MediaRecorder mrRecorder = null;
    private static MediaRecorder mRecorder = null;
    private static MediaPlayer mPlayer = null;
    /**
     * Number of volume levels; updateMicStatus clamps its reports into 0..7.
     */
    private static final int mMicNum = 8;

    private static String mCurPath = "";
    /**
     * Wall-clock seconds at start and stop; their difference is the whole-second duration sent on
     * finish.
     */
    private static int mLastStartSecond = 0;
    private static int mLastStopSecond = 0;
    /**
     * Incremented on each start, giving record_android_0.amr, record_android_1.amr and so on
     * within this process.
     */
    private static int mRandomCount = 0;
    private static String pathName = "";
    private static File soundFile;

    private static native void nativeOnRecordFinish(boolean isSuccess, String sPath, int nDuration);
    private static final Handler mHandler = new Handler();
    private static Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() { updateMicStatus(); }
    };

    /**
     * BASE divides the raw amplitude before the decibel step; SPACE is the polling delay in
     * milliseconds.
     */
    private static int BASE = 600;
    private static int SPACE = 200;
    /**
     * Last level sent to Unity; because it starts at 0, silence is not reported until a louder
     * level has been sent.
     */
    private static int pre_db = 0;

    public static void init(Context context) {
        sContext = context;
        mCurPath = "";
    }

    /**
     * Returns true as soon as the work is posted, before recording has begun, so a failed start
     * shows up only as missing volume or finish messages; a null path reuses the previous
     * pathName.
     */
    public static boolean startRecord(String path) {
        if (path != null) {
            pathName = path;
        }
        ((Activity)sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Discards any unfinished recording and its polling before a new recorder
                    // takes over mRecorder.
                    releaseRecorder();
                    mRecorder =  new MediaRecorder();
                    mCurPath = String.format("record_android_%s.amr", mRandomCount++);

                    File tempPath = new File(pathName + File.separator + "record" + File.separator + "local");
                    if (!tempPath.exists()) {
                        // If the folder cannot be created, the new recorder is released and
                        // nothing is recorded.
                        if (!tempPath.mkdirs()) {
                            releaseRecorder();
                            return;
                        }
                    }
                    soundFile = new File(pathName + File.separator + "record" + File.separator + "local" + File.separator + mCurPath);

                    // MediaRecorder requires the source, then the format, then the encoder and
                    // output file before prepare and start; any other order throws
                    // IllegalStateException, which lands in the catch.
                    mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mRecorder.setOutputFile(soundFile.getAbsolutePath());

                    mRecorder.prepare();
                    mRecorder.start();
                    mLastStartSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                    // The first call starts the polling loop, which reposts itself every SPACE ms
                    // while mRecorder is set.
                    updateMicStatus();//第一次调用，开启刷新
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseRecorder();
                }
            }
        });
        return true;
    }

    public static void stopRecord() {
        ((X3DGameActivity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing mRecorder also ends polling, since updateMicStatus stops reposting
                    // once it sees null; Unity then gets a message such as record_android_3.amr@5.
                    // If stop throws, as it can for a very short recording, no finish message is
                    // sent.
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;
                        mLastStopSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                        UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_OnRecordFinish", mCurPath + "@" + (mLastStopSecond - mLastStartSecond));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseRecorder();
                }
            }
        });
    }

    public static void stopRecordCompatActivity() {
        ((X3DGameAppCompatActivity) sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same as stopRecord, for an X3DGameAppCompatActivity host.
                    if (mRecorder != null) {
                        mRecorder.stop();
                        mRecorder.release();
                        mRecorder = null;
                        mLastStopSecond = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
                        UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_OnRecordFinish", mCurPath + "@" + (mLastStopSecond - mLastStartSecond));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    releaseRecorder();
                }
            }
        });
    }

    /**
     * Releases a recorder that failed or is replaced, which also ends its volume polling.
     */
    private static void releaseRecorder() {
        if (mRecorder != null) {
            mHandler.removeCallbacks(mUpdateMicStatusTimer);
            mRecorder.release();
            mRecorder = null;
        }
    }

    public static int getRecordSecond() {
        return mLastStopSecond - mLastStartSecond;
    }

    private static void updateMicStatus() {
        if (mRecorder != null) {
            try {
                // Example: amplitude 32767 gives ratio 54; 20 x log10(54) is 34.6, cast to 34,
                // divided by 4 is 8, and clamped to 7. Amplitude 6000 gives ratio 10 and level 5,
                // and a ratio of 0 or 1 stays at level 0.
                int ratio = mRecorder.getMaxAmplitude() / BASE;
                int db = 0;// 分贝
                if (ratio > 1)
                    db = (int) (20 * Math.log10(ratio)) / 4;

                if (db < 0) {
                    db = 0;
                }
                if (db >= mMicNum) {
                    db = mMicNum - 1;
                }

                // only report when the volume level changes
                if (pre_db != db) {
                    pre_db = db;
                    UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_VolumeChanged", String.valueOf(db));
                }

                // Only this repost keeps the loop alive, so an exception above ends polling for
                // the current recording.
                mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays pathName joined with fileName. The player is kept in mPlayer so endRecord can stop it, and
     * released when the next play replaces it.
     */
    public static void playRecord(String fileName , String pathName) {
        ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();
                    String musicPath = pathName+ File.separator + fileName;
                    mPlayer.setDataSource(musicPath);
                    // prepare blocks until the file is loaded; a missing file throws into the
                    // catch, leaving mPlayer holding a player that never started.
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void playRecordCompatActivity(String fileName , String pathName) {
        ((X3DGameAppCompatActivity)sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mPlayer != null) {
                        mPlayer.release();
                    }
                    mPlayer = new MediaPlayer();
                    String musicPath = pathName+ File.separator + fileName;
                    mPlayer.setDataSource(musicPath);
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void endRecord() {
        ((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stops playback but keeps the player; before any play, mPlayer is null and
                    // the resulting exception is caught and printed.
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public static void endRecordCompatActivity() {
        ((X3DGameAppCompatActivity)sContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same as endRecord, for an X3DGameAppCompatActivity host.
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
};
