/*
 * Draws a round voice button whose look depends on status: 1 is a filled circle with the voice
 * icon, 2 is an outlined circle with rings that step outward every 300 ms, 3 adds the play icon
 * and 4 the stop icon. setCurrentStatus changes the state, restarts the ring cycle and requests a
 * redraw, while onDraw keeps posting redraws for as long as status stays 2.
 */
package com.jieli.remarry.ui.opinion.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jieli.remarry.R;

/**
 * 语音播放开始/停止的按钮
 */
public class VoiceButton extends View {

    // 保存当前帧数，用以判断波纹数量
    private int frameIndex = 0;

    // 默认显示的状态
    public int status = 1;

    /**
     * Each instance decodes all three icons once, when it is constructed.
     */
    private Bitmap voiceIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.voice_icon);
    private Bitmap playIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_play_normal);
    private Bitmap stopIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_stop_normal);

    /**
     * A single paint is reused; onDraw changes its colour and style on every pass.
     */
    private Paint paint = new Paint();

    public VoiceButton(Context context) {
        this(context, null);
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
    }

    /**
     * 获取当前的状态
     */
    public int getCurrentStatus() {
        return status;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取当前view的中心坐标位置
        float centerX = getWidth() / 2;
        // Integer division: at width 134 the radius is 40 px; at width 200 it is 16000 / 134 =
        // 119, then 119 / 2 = 59.
        float centerY = getHeight() / 2;
        float radius = getWidth() * 80 / 134 / 2;

        // 绘制圆形
        paint.setColor(getResources().getColor(R.color.app_base_color));
        // Only status 1 fills the circle; every other status draws a 5 px outline, and the rings
        // of status 2 are drawn with that same outline style.
        if (status == 1) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
        }
        canvas.drawCircle(centerX, centerY, radius, paint);

        // 绘制图标
        if (status == 1) {
            canvas.drawBitmap(voiceIcon,
                    (getWidth() - voiceIcon.getWidth()) / 2,
                    (getHeight() - voiceIcon.getHeight()) / 2,
                    paint);
        } else if (status == 2) {
            // 按帧数逐层绘制向外扩散的波纹
            if (frameIndex % 4 != 0) {
                // With frameIndex % 4 equal to 0 no ring is drawn, with 1 the inner ring is drawn,
                // with 2 the inner and middle rings, and with 3 all three, the outermost sitting
                // just inside the view's edge.
                paint.setColor(Color.parseColor("#72ff9066"));
                canvas.drawCircle(centerX, centerY, getWidth() * 93 / 134 / 2, paint);
                if (frameIndex % 4 != 1) {
                    paint.setColor(Color.parseColor("#4cff9066"));
                    canvas.drawCircle(centerX, centerY, getWidth() * 109 / 134 / 2, paint);
                    if (frameIndex % 4 != 2) {
                        paint.setColor(Color.parseColor("#19ff9066"));
                        canvas.drawCircle(centerX, centerY, (getWidth() - 2) / 2, paint);
                    }
                }
            }
            frameIndex++;
            // Drawing the next frame 300 ms later gives a 1.2 s cycle, which stops as soon as
            // status is no longer 2.
            postInvalidateDelayed(300);
        } else if (status == 3) {
            canvas.drawBitmap(playIcon,
                    (getWidth() - playIcon.getWidth()) / 2,
                    (getHeight() - playIcon.getHeight()) / 2,
                    paint);
        } else if (status == 4) {
            canvas.drawBitmap(stopIcon,
                    (getWidth() - stopIcon.getWidth()) / 2,
                    (getHeight() - stopIcon.getHeight()) / 2,
                    paint);
        }
    }

    public void setCurrentStatus(int status) {
        this.status = status;
        // Resetting the frame counter makes the ring cycle start again from no rings.
        this.frameIndex = 0;
        postInvalidate();
    }
}
