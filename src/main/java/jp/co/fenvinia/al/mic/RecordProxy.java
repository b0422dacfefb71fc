/*
 * Records microphone audio into a fixed 3GP file in a folder named after the app package on
 * external storage, and plays that file or any given path back. createAudioRecorder has to run
 * before start and play, since it sets the directory and path they use. The recorder and player
 * fields are null when idle: start and playFile act on them only when null, and stop, onInfo,
 * stopPlay and onCompletion release and clear them. The class itself is the recorder's info
 * listener and the player's completion listener.
 */
package jp.co.fenvinia.al.mic;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.appcelerator.kroll.KrollDict;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.titanium.TiApplication;

public class RecordProxy extends KrollProxy implements MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener {

    private static final String LCAT = "MicProxy";

    // 最大録音時間設定（msec）
    private static final int MAX_DURATION = 10000;

    // 録音音声ファイル名（定数） ***.3gp
    private static final String FILENAME = "__tmpvoice.3gp";

    // 録音オブジェクト
    private MediaRecorder recorder = null;

    // 再生オブジェクト
    private MediaPlayer mp = null;

    // 録音ファイル格納ディレクトリ
    private File fileDir;

    // 録音ファイルのファイルパス
    private String filePath = "";

    private Context micContext = null;

    public RecordProxy() {
        super();
        // Keeps the application context of the activity current at construction; only its package
        // name is used, to name the storage folder.
        micContext = TiApplication.getAppCurrentActivity().getApplicationContext();
    }

    @Override
    public void handleCreationDict(KrollDict dict) {
        super.handleCreationDict(dict);
        if (dict.containsKey("message")) {
            Log.d(LCAT, "example created with message: " + dict.get("message"));
        }
    }

    /**
     * 録音ファイルパスの準備
     */
    public void createAudioRecorder() {
        // Example: for package name P the folder is <external storage>/P and the recording goes to
        // <external storage>/P/__tmpvoice.3gp.
        fileDir = new File(Environment.getExternalStorageDirectory(), micContext.getPackageName());
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        filePath = fileDir.getAbsolutePath() + "/" + FILENAME;
    }

    /**
     * 録音開始
     */
    public void start() {
        // A second start while recording is ignored, so the running recording keeps going.
        if (recorder != null) {
            return;
        }
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then encoder, then output file,
        // prepare and start; each recording overwrites the same path.
        try {
            // オーディオのソースを mic(マイク)に指定
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // オーディオのフォーマットを 3gpに指定
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            // オーディオのエンコーダをデフォルトに指定
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            // 録音時間の設定
            recorder.setMaxDuration(MAX_DURATION);
            // リスナー定義
            recorder.setOnInfoListener(this);
            // 録音データの保存
            recorder.setOutputFile(filePath);

            // 録音準備
            recorder.prepare();
            // 録音開始
            recorder.start();
            Log.d(LCAT, "create file " + filePath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LCAT, "create file fail." + filePath);
            // On any setup failure the recorder is released and cleared so a later start can try
            // again.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 録音停止
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        // reset, release and clearing run in finally, so even if recorder.stop throws, the
        // recorder is freed and the exception still reaches the caller.
        try {
            // 録音終了
            recorder.stop();
        } finally {
            // 初期化
            recorder.reset();
            recorder.release();
            recorder = null;
        }

        Log.d(LCAT, "Stop");
    }

    /**
     * 録音音の再生
     */
    public void play() {
        // Plays the path set by createAudioRecorder.
        playFile(filePath);
    }

    /**
     * 指定ファイル再生
     * @param filePath ファイルパス
     */
    public void playFile(String filePath) {
        // Works as a toggle: a call while a player exists stops and frees it, then returns without
        // starting the new file.
        if (mp != null) {
            // mediaplayer active
            Log.v(LCAT, "mediaplayer active.");
            stopPlaying();
            return;
        }

        // 録音音声再生
        mp = new MediaPlayer();

        // 再生終了リスナー
        mp.setOnCompletionListener(this);

        // Every failure path frees the player and clears it so the next call starts fresh;
        // setDataSource errors reach the outer catches, prepare and start errors the inner ones.
        try {
            mp.setDataSource(filePath);
            try {
                mp.prepare();
                mp.start();

                Log.d(LCAT , "Duration " + mp.getDuration());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
                mp = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mp.release();
            mp = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mp.release();
            mp = null;
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            mp = null;
        }
    }

    /**
     * 指定ファイル再生停止
     */
    public void stopPlay() {
        if (mp == null) {
            return;
        } else {
            Log.d("mic ", "Play Stop");

            stopPlaying();
        }
    }

    /**
     * 録音ファイルのパスを返す
     * @return filePath
     */
    public String getAudioFilePath() {
        return filePath;
    }

    /**
     * 最大録音時間を返す
     * @return 時間(msec)
     */
    public int getDuration() {
        return MAX_DURATION;
    }

    /**
     * MediaRecorderの OnInfoListener
     */
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Only the max-duration event is handled; it frees the recorder as stop does, after which
        // stop finds null and returns.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
            // Maximum Duration で終了の場合
            Log.v(LCAT, "Maximum Duration Reached");
            // 停止
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * 再生停止処理
     */
    private void stopPlaying() {
        Log.v(LCAT, "MediaPlayer停止処理");
        // mp is released and cleared even if prepare throws.
        if (mp == null) return;
        mp.stop();
        try {
            mp.prepare();
        } catch(IllegalStateException e) {
            e.printStackTrace();
        } catch(IOException ie) {
            ie.printStackTrace();
        } finally {
            mp.release();
            mp = null;
        }
    }

    /**
     * MediaPlayer 再生完了通知
     */
    public void onCompletion(MediaPlayer mp) {
        // Completion frees the player, so mp is null again and the next playFile starts playback
        // instead of toggling it off.
        stopPlaying();
    }
}
