/*
 * Draws motion feedback as six nested stroked rectangles centred on the view. Higher indices are
 * smaller, shift further along the velocity vector and turn further by the angular value. The
 * setters store a value and call postInvalidate, which works from non-UI threads, and onDraw reads
 * the stored fields.
 */
package com.alverel.luminancer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.math.MathUtils;
import android.util.AttributeSet;
import android.view.View;

public class FeedbackView extends View {
    private double Offset=10;
    private double VeloX=0;
    private double VeloY=0;
    private double VeloMag=0;
    private double Scale=1.0;
    private double Angvelo =0;
    private int Count = 6;

    Paint paint = new Paint();

    public FeedbackView(Context context) {
        super(context);
        init(null, 0);
    }

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FeedbackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }


    public void setVelocity(float x, float y, float mag)
    {
        this.VeloX = x;
        this.VeloY = y;
        this.VeloMag = mag;
        postInvalidate();
    }

    public void setScale(float s)
    {
        this.Scale = s;
        // Values below 1.0 are raised to 1.0, so in onDraw the spacing per index is
        // Offset*(Scale-1), and it is zero at the default 1.0.
        if (Scale<1.0)Scale=1.0;

        postInvalidate();
    }

    public void setAngvelo(float a)
    {
        this.Angvelo = a;
        postInvalidate();
    }

    private void init(AttributeSet attrs, int defStyle) {
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float magmax = 6000;
        // Speed becomes a 0..1 fraction of 6000 and then pixels: magnitude 3000 on a 1080-wide
        // view gives 540, so index i shifts by 540*i per unit of velocity.
        float veloScale =  MathUtils.clamp((float) (VeloMag/magmax),0,1);
        veloScale = getWidth() * veloScale;

        for (int i=Count;i>0;i--){
            double offsetscale = i * Math.abs(Offset * (1-Math.abs(Scale)));

            // Half-size shrinks with the index: width 1080, Offset 10 and Scale 1.5 give
            // 540-6*5=510 for i=6.
            double px = getWidth() / 2 - offsetscale;
            double py = getHeight() / 2 - offsetscale;

            int ix = (int) px;
            int iy = (int) py;





            if (px < getWidth() && py<getHeight()) {
                // The rectangle spans -ix..ix around the origin, and translate moves that origin,
                // so the rectangle stays centred when it is rotated.
                Rect rect = new Rect(-ix,-iy,ix,iy);
                Point pt = new Point(getWidth() / 2, getHeight() / 2);

                // Colours repeat every three indices: 6 and 3 cyan, 5 and 2 magenta, 4 and 1
                // yellow; the loop counts down, so index 1 is drawn last, on top.
                if (i % 3 == 2) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.MAGENTA);
                } else if(i % 3 == 1) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.YELLOW);
                }
                else if(i % 3 == 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.CYAN);
                }
                // save/restore stops each translate and rotate from stacking onto the next
                // rectangle; rotate takes degrees.
                canvas.save();
                canvas.translate(pt.x + (float) (VeloX * veloScale)*i,pt.y + (float) (VeloY * veloScale)*i);
                canvas.rotate((float)Angvelo*i);
                paint.setStrokeWidth((float)Offset);
                canvas.drawRect(rect, paint);
                canvas.restore();


            }
        }
    }
    public static double DegreesToRadians(double Degrees) {
        return (Degrees * 1.0 * Math.PI) / 180.0;
    }

}
