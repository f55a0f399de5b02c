/*
 * EditText that draws a 2-pixel light gray line along its bottom edge after its normal drawing,
 * using one Paint that is created in the constructor and reused on every draw.
 */
package com.selvolix.VJcms.ui.Mine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class RegisterEditText extends EditText {
	   private Paint mPaint;
	
	    /**
	     * An ARGB value with full alpha.
	     */
	    private final int GRAY = 0xffd3d3d3;
	
	    public RegisterEditText(Context context, AttributeSet attrs) {
	        super(context, attrs);
	
	        // 初始化画笔
	        mPaint = new Paint();
	        mPaint.setStyle(Paint.Style.STROKE);
	        mPaint.setColor(GRAY);
	        mPaint.setStrokeWidth(2.0f);
	    }
	
	    /**
	     * The line sits at y = height - 1 so it stays inside the view. For example, a 300x48 view
	     * draws from (0,47) to (301,47), and the part past the right edge is clipped.
	     */
	    @Override
	    public void onDraw(Canvas canvas) {
	        super.onDraw(canvas);
	        // 画自定义的底线
	        canvas.drawLine(0, this.getHeight() - 1, this.getWidth() + 1,
	                this.getHeight() - 1, mPaint);
	
	    }

}
