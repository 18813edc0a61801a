/*
 * Draws a cat picture scaled to the view, with a black quadratic curve for the mouth on top.
 * setRecord moves a counter one step at a time; the counter picks which numbered catcolored_
 * picture is shown and flattens the curve. The first onDraw after construction or startDraw sizes
 * the picture and the curve points to the canvas. catX and catY stay 0 until that draw, and
 * setRecord scales pictures to them.
 */
package com.bravalia.virtual.pet.cats;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class DrawCat extends View {
    private static String TAG = "DrawCat";

    private Context context;
    private int catX, catY;

    private Bitmap catBitmap;
    private float ratio;

    private float x1, y1, x2, y2, x3, y3;
    Paint paint = new Paint();
    Path path = new Path();
    private int recordplus = 1;
    private boolean startDraw = true;

    public DrawCat(Context c, AttributeSet attrs) {
        super(c, attrs);
        context = c;

        BitmapDrawable catface = ((BitmapDrawable) getResources().getDrawable(R.mipmap.but_cat));

        // Height over width of but_cat: a 200×100 image gives 0.5, so an 800 px tall canvas gets
        // catY 400.
        ratio = (float) catface.getBitmap().getHeight() / catface.getBitmap().getWidth();

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Sizing runs once per set flag; later draws reuse the bitmap and points.
        if (startDraw) {
            startDraw = false;
            catX = canvas.getWidth();
            catY = (int) (canvas.getHeight() * ratio);
            int resId = R.mipmap.catcolored_1;

            catBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resId), catX, catY, false);

            // Ends sit at 25% and 75% of the width at 85% height, and the control point at 55%
            // height bows the curve upward; with a 400×400 picture the curve runs from (100,340)
            // to (300,340) with control (200,220).
            x1 = (float) (0.25 * catX);
            y1 = (float) (0.85 * catY);

            x3 = (float) (0.75 * catX);
            y3 = (float) (0.85 * catY);

            x2 = (x3 + x1) / 2;
            y2 = (float) (0.55 * catY);
        }

        path.reset();

        path.moveTo(x1, y1);
        path.quadTo(x2, y2, x3, y3);

        canvas.drawBitmap(catBitmap, 0, 0, paint);
        canvas.drawPath(path, paint);
    }

    public void setRecord(int i) {

        // Positive i increments while the counter is at most 36, anything else decrements while it
        // is at least 0, so the counter stays within −1 to 37.
        if (i > 0) {
            if (recordplus <= 36)
                ++recordplus;
        } else {
            if (recordplus >= 0)
                --recordplus;
        }

        // Only 1 to 36 load a picture; at 0, −1 or 37 the previous picture stays.
        if (recordplus > 0 && recordplus <= 36)
        {
            int id = getResources().getIdentifier("catcolored_" + recordplus, "mipmap", context.getPackageName());

            catBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), id), catX, catY, false);
        }
        // From 0 to 16 the ends rise and the control drops by recordplus pixels, flattening the
        // curve: catY 400 and recordplus 10 give ends at 330 and control at 230. Beyond 16 the
        // curve keeps its last shape.
        if (recordplus >= 0 && recordplus <= 16) {
            y1 = (float) (0.85 * catY - recordplus);
            y2 = (float) (0.55 * catY + recordplus);
            y3 = (float) (0.85 * catY - recordplus);
        }
        this.invalidate();
    }

    public void startDraw() {

        // Setting 1 and then calling setRecord(0) leaves the counter at 0 and sets the curve for
        // 0; the invalidate inside then re-sizes everything in onDraw.
        recordplus = 1;
        startDraw = true;

        setRecord(0);
    }
    public Integer getRecord() {
        return recordplus;
    }
}
