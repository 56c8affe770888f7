/*
 * Draws an animated pie chart from a list of PieChartData slices, each with a percentage and title
 * label. After setData, reload() must run to give each slice its start, end and percentage and
 * reset its current angle to the start. Each onDraw then grows the first unfinished slice by
 * SWEEP_INC degrees and schedules another frame, so slices appear one after another, while
 * drawArcs paints every slice up to its current angle and moves labels to stay inside the canvas
 * and clear earlier labels.
 */
package com.tellalio.android.argus.calories;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.tellalio.android.argus.R;

import java.util.ArrayList;

public class PieChartView extends View {
    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }


    boolean initalized = false;
    private Paint myFramePaint;
    private ArrayList<PieChartData> data;
    float angle;

    private final static String LOG_TAG = PieChartView.class.getSimpleName();
    /**
     * Degrees added to one slice per frame; a 90 degree slice needs 19 steps, from 0 to 95, before
     * it counts as done.
     */
    private static final float SWEEP_INC = 5;


    public ArrayList<PieChartData> getData() {
        return data;
    }

    public void setData(ArrayList<PieChartData> data) {
        this.data = data;
    }

    private Paint myPaint;

    private int startX;
    private int startY;
    private int radius;
    public PieChartView(Context context) {
        super(context);
        init();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        myPaint = new Paint();
        myPaint.setAntiAlias(true);
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(Color.RED);
        myPaint.setStrokeWidth(3);
        myPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.calories_pie_chart_dimen));
        myFramePaint = new Paint();
        myFramePaint.setAntiAlias(true);
        myFramePaint.setColor(Color.BLACK);
    }

    private void drawArcs(Canvas canvas) {
        // radius is used as the oval's full width, so this centres a radius-by-radius square:
        // width 1080 and radius 600 give startX 240.
        setStartX((canvas.getWidth()-getRadius())/2);
        setStartY((canvas.getHeight()-getRadius())/2);
        ArrayList<RectF> textBounds = new ArrayList<>();
        int d = 0;
        for (int i=0; i < data.size(); i++) {
            PieChartData datum = data.get(i);
            RectF oval = new RectF();
            // Pushes each slice outward along its middle angle: with radius 600, x is 300, so a
            // selected slice moves 30 px and others 6 px.
            int x = getRadius() / 2;
            if(datum.selected){
                x = x/10;
            }else{
                x = x/50;
            }

            Point startPoint = new Point(getStartX(), getStartY());
            double avgAngle = (datum.startAngle+datum.endAngle)/2.0d;
            Point offsetCenter = new Point((int)(startPoint.x+x*Math.cos(Math.toRadians(avgAngle))), (int)(startPoint.y+x*Math.sin(Math.toRadians(avgAngle))));
            // d grows by 30 per slice, so each later slice's oval is inset 30 px more on every
            // side, making later slices smaller.
            oval.set(offsetCenter.x+d, offsetCenter.y+d, offsetCenter.x + getRadius() - d, getRadius() -d + offsetCenter.y);
            Log.v(LOG_TAG, "radius" + oval.centerX() + ":" + oval.centerY());
            float titleX = (float) Math.cos(Math.toRadians(avgAngle));
            float titleY = (float) Math.sin(Math.toRadians(avgAngle));
            // Places the label past the oval edge: for width 600 and a middle angle of 0, titleX
            // is 500 against a 300 px half width.
            titleX *= oval.width() / 1.2f;
            titleY *= oval.height() / 1.4f;
            datum.radius = oval.width() / 2;

            // Caps the drawn end at endAngle because currentAngle steps past it by up to SWEEP_INC
            // before the slice counts as done.
            float sweepAngle = datum.currentAngle > datum.endAngle ? datum.endAngle : datum.currentAngle;
            myPaint.setColor(datum.color);
            if(datum.startAngle != datum.currentAngle) {
                canvas.drawArc(oval, datum.startAngle, sweepAngle - datum.startAngle, true, myPaint);
                datum.path = new Path();
                datum.path.addArc(oval, datum.startAngle, sweepAngle - datum.startAngle);
                Log.v(LOG_TAG, "start:" + datum.startAngle + "end:" + sweepAngle);
            }
            d += 30;
            String per = String.format("%.1f%%",datum.percentage);

            float measure = myPaint.measureText(per);
            myPaint.setColor(Color.WHITE);
            float x1= oval.centerX() + titleX - measure/2;
            // Slices with an empty title get no label and add no box to textBounds, so later
            // labels ignore them.
            if(datum.title.length() > 0) {

                // keep the label inside the canvas
                while(oval.centerY()+titleY + 40 > canvas.getHeight()){
                    // Moves the oval up 5 px per step; the arc is already drawn, so only the label
                    // position uses the moved oval.
                    oval.set(oval.left, oval.top - 5, oval.right, oval.bottom - 5);
                }

                // shift the label until it no longer overlaps earlier labels
                RectF rectangle = new RectF(x1, oval.centerY()+titleY-10, x1+100, oval.centerY()+titleY+60);
                for(RectF boundedText:textBounds){
                    while(rectangle.intersect(boundedText)){

                        // A label lower than the earlier one moves down 1 px, otherwise up 1 px,
                        // and its box is rebuilt from the moved oval before testing again.
                        if(rectangle.centerY() > boundedText.centerY())
                        {
                            oval.set(oval.left, oval.top+1, oval.right, oval.bottom + 1);
                        }
                        else{
                            oval.set(oval.left, oval.top - 1, oval.right, oval.bottom - 1);
                        }
                        rectangle.set(x1, oval.centerY()+titleY-10, x1+100, oval.centerY()+titleY+60);

                    }
                }

                // Resets the size for each label because the title line below shrinks it to 70
                // percent.
                myPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.calories_pie_chart_dimen));
                canvas.drawText(per,x1,oval.centerY()+titleY,myPaint);
                myPaint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.calories_pie_chart_dimen) *0.7f);
                canvas.drawText(datum.title,x1,oval.centerY()+ titleY + 30,myPaint);
                // Records the label's final position so later labels are moved away from it.
                RectF rectangle1 = new RectF(x1, oval.centerY()+titleY-10, x1+100, titleY+oval.centerY()+60);
                textBounds.add(rectangle1);
            }
        }


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(data == null)
            return;
        boolean hasInvalidate = false;
        for (int i=0; i < data.size(); i++) {
            PieChartData datum = data.get(i);
            // A slice is done only once currentAngle is past endAngle; the first unfinished slice
            // gets the step and the loop stops, so slices animate one at a time.
            if(datum.currentAngle > datum.endAngle) {
                continue;
            }
            datum.currentAngle += SWEEP_INC;
            hasInvalidate = true;
            break;
        }
        drawArcs(canvas);
        // Requests another frame while a slice is still growing; once all are done no further
        // redraw is scheduled here.
        if(hasInvalidate)
            invalidate();

    }

    /**
     * Worked example: values 1, 1 and 2 total 4, giving angles 0 to 90, 90 to 180 and 180 to 360
     * with 25, 25 and 50 percent. End angles are rounded up and the next slice starts there. data
     * must be set, and a total of zero makes the percentages non-finite.
     */
    public void reload() {
        float tot = 0;
        for(int i=0; i < data.size(); i++) {
            tot += data.get(i).value;
        }
        float start = 0;
        for(int i=0; i < data.size(); i++) {
            PieChartData datum = data.get(i);
            datum.startAngle = start;
            datum.percentage = datum.value / tot * 100;
            datum.currentAngle = datum.startAngle;
            datum.endAngle = (int) Math.ceil(start + datum.value * 360 / tot);
            start = datum.endAngle;
            datum.path = new Path();
        }
        invalidate();
    }
}
