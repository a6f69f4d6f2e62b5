/*
 * Records voice through AudioRecorder2Mp3Util into a raw file and an MP3 in app-private storage,
 * and returns the MP3 path to the caller. Button enabling drives the flow: start is enabled first,
 * stop only while recording, and save only after a stop. Start creates the util if needed, stop
 * converts, deletes the raw file, closes and drops the util, and save puts the MP3 path in the
 * result with RESULT_OK. onPause passes the background layout to BitmapUtils.recycle.
 */
package com.allelin.domesticservice4;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.allelin.domesticservice4.utils.AudioRecorder2Mp3Util;
import com.allelin.domesticservice4.utils.BitmapUtils;

public class RecordActivity extends Activity {

    private Button start;
    private Button stop;
    private Button save;
    private boolean canClean = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        BitmapUtils.initBackground((LinearLayout)this.findViewById(R.id.id_ll_main));
        
        start = (Button) this.findViewById(R.id.start);
        stop = (Button) this.findViewById(R.id.stop);
        save = (Button) this.findViewById(R.id.save);
        // Initial state: only start can be pressed, so stop and save cannot run before a recording
        // exists.
        start.setEnabled(true);
        stop.setEnabled(false);
        save.setEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Null between recordings: created on start, then closed and set back to null on stop.
     */
    AudioRecorder2Mp3Util util = null;
    public void doClick(View v){
    	switch(v.getId()){
    		case R.id.id_iv_back:
    			finish();
    			break;
    		case R.id.start:
    			start.setEnabled(false);
    			stop.setEnabled(true);
    			save.setEnabled(false);
    			
    	    	if(util == null){
    	    		// Both paths are fixed names under getFilesDir, so each new recording
    	    		// overwrites the previous raw and MP3 files.
    	    		util = new AudioRecorder2Mp3Util(null, getFilesDir() + "/allelin_temp.raw", getFilesDir() + "/allelin_temp.mp3");
    	    	}
    			// canClean is false only before the first start. After that, cleanFile(RAW | MP3) runs
    			// before each new recording.
    			if(canClean){
    				util.cleanFile(AudioRecorder2Mp3Util.RAW | AudioRecorder2Mp3Util.MP3);
    			}
    	    	Toast.makeText(this, "请说话", Toast.LENGTH_SHORT).show();  
    			util.startRecording();
    			canClean = true;
    			break;
    		case R.id.stop:
    			// All three buttons stay disabled while the conversion below runs, so no second
    			// click reaches util during it.
    			start.setEnabled(false);
    			stop.setEnabled(false);
    			save.setEnabled(false);
    			
    	    	Toast.makeText(this, "正在处理", Toast.LENGTH_SHORT).show();  
				// Order matters: convert first, then cleanFile(RAW), then close. Nulling util makes
				// the next start build a new instance.
				util.stopRecordingAndConvertFile();
				util.cleanFile(AudioRecorder2Mp3Util.RAW);
				util.close();
				util = null;
				start.setEnabled(true);
				stop.setEnabled(false);
				save.setEnabled(true);
    			break;
    		case R.id.save:
    			Intent data = new Intent();
    			// This path must match the MP3 path given to the util constructor; both are built
    			// from getFilesDir and the same file name.
    			data.putExtra("mp3Path", getFilesDir() + "/allelin_temp.mp3");
    			this.setResult(Activity.RESULT_OK, data);
    			finish();
    			break;
    	}
    }
    
	@Override
	protected void onPause() {
		super.onPause();
        // Runs on every pause, not only when the activity finishes.
        BitmapUtils.recycle((LinearLayout)this.findViewById(R.id.id_ll_main));
	}
}
