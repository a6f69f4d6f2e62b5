package com.allelin.domesticservice4.ArrayListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Upload progress bar (0 to 100) that shows the percentage while loading and, once finishLoad is
 * called, stays full with "上传完成".
 */
public class FlikerProgressBar extends View {
    private float progress;
    private boolean finished = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        if (finished) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public void finishLoad() {
        finished = true;
        progress = 100;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0x2E, 0x86, 0xDE));
        canvas.drawRect(1, 1, w - 1, h - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(1, 1, (w - 1) * progress / 100, h - 1, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(h / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(finished ? "上传完成" : (int) progress + "%", w / 2f, h * 0.7f, paint);
    }
}
