package com.allelin.domesticservice4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.allelin.domesticservice4.utils.BitmapUtils;
import com.allelin.domesticservice4.utils.NetPicTask;

/**
 * Shows one work photo full screen. The "pic" extra is the photo's URL on the server.
 */
public class DisplayPhotoActivity extends Activity {
    private ImageView photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_photo);
        photo = (ImageView) findViewById(R.id.id_iv_photo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on every resume, because onPause releases the picture.
        new NetPicTask(photo, 100).execute(getIntent().getStringExtra("pic"));
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        BitmapUtils.recycle(photo);
        super.onPause();
    }
}
