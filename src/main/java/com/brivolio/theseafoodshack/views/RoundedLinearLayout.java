/*
 * LinearLayout whose children are drawn inside a shape with top corners of radius 20 px and square
 * bottom corners. onSizeChanged rebuilds the clip path for each new size, and dispatchDraw applies
 * that path around child drawing.
 */
package com.brivolio.theseafoodshack.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundedLinearLayout extends LinearLayout {

    private Path path = new Path();

    public RoundedLinearLayout(Context context) { super(context); }

    public RoundedLinearLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public RoundedLinearLayout(Context context, AttributeSet attrs, int defaultStyle) { super(context, attrs, defaultStyle); }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path.reset();
        RectF rect = new RectF();
        rect.set(0, 0, w, h);

        // corner radii as (x, y) pairs: top left, top right, bottom right, bottom left
        // only the top corners are rounded
        float topRadius = 20;
        float bottomRadius = 0;
        float radii[] = {topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius};
        path.addRoundRect(rect, radii, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Saving and restoring the canvas keeps the clip from affecting later drawing. The view's
        // own background is drawn before this step, so it is not clipped.
        int count = canvas.save();
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

}
