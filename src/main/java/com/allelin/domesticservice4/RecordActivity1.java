/*
 * Records microphone audio with MediaRecorder into a 3GP file on external storage, plays it back
 * with MediaPlayer and returns the file path to the caller. onCreate labels five buttons and
 * attaches one listener class to each. The recorder and player are fields shared by the listeners:
 * a start listener creates and stores one, and the matching stop listener releases it and sets the
 * field to null. Each stop therefore expects its start to have run first. Save puts the path under
 * the "file" extra with RESULT_OK and finishes.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

public class RecordActivity1 extends Activity {
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * One fixed path at the external storage root: every recording overwrites this file, and
     * playback and save both use it.
     */
    private String fileName = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/audiorecordtest.3gp";
    private Button startRecord, stopRecord, startPlay, stopPlay, save;// 开始 结束 播放
                                                                      // 结束播放 保存 按钮

    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record1);
        startRecord = (Button) findViewById(R.id.startRecord);
        startRecord.setText("开始");
        startRecord.setOnClickListener(new startRecordListener());
        stopRecord = (Button) findViewById(R.id.stopRecord);
        stopRecord.setText("结束");
        stopRecord.setOnClickListener(new stopRecordListener());
        startPlay = (Button) findViewById(R.id.startPlay);
        startPlay.setText("回放");
        startPlay.setOnClickListener(new startPlayListener());
        stopPlay = (Button) findViewById(R.id.stopPlay);
        stopPlay.setText("结束回放");
        stopPlay.setOnClickListener(new stopPlayListener());
        save = (Button) findViewById(R.id.save);
        save.setText("保存");
        save.setOnClickListener(new savePlayListener());
    }

    // 返回录音文件路径
    class savePlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the path is returned; the caller reads the recording from that file.
            Intent intent = new Intent();
            intent.putExtra("file", fileName);
            RecordActivity1.this.setResult(RESULT_OK, intent);
            RecordActivity1.this.finish();
        }

    }

    // 结束播放~
    class stopPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Requires that playback was started, since mPlayer is null otherwise; nulling it lets
            // the next start create a fresh player.
            mPlayer.release();
            mPlayer = null;
        }
    }

    // 开始播放
    class startPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A new player is created on each click; prepare is synchronous, so start runs only
            // after the file is read, and an IOException, such as no recording yet, is only
            // logged.
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(fileName);
                mPlayer.prepare();
                mPlayer.start();
            } catch (IOException e) {
                Log.e(LOG_TAG, "播放失败");
            }
        }
    }

    // 停止录音
    class stopRecordListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // stop comes before release so the recorder finishes writing the file; nulling the
            // field marks that no recording is active.
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    // 开始录音
    class startRecordListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, then prepare, then start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setOutputFile(fileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                // A prepare failure is only logged, and execution continues to start.
                Log.e(LOG_TAG, "prepare() failed");
            }
            mRecorder.start();
        }
    }
}
