package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent layer over the page that shows the touched article's region. mCurPath indexes the
 * paths given to setPaths; -1 shows nothing.
 */
public class RegionDrawView extends View {
	public int mCurPath = -1;
	private ArrayList<Path> mPaths = new ArrayList<Path>();
	private Paint mPaint = new Paint();

	public RegionDrawView(Context context) {
		super(context);
		mPaint.setColor(Color.argb(80, 255, 0, 0));	// 반투명 빨간색
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
	}

	public void setPaths(ArrayList<Path> paths) {
		mPaths = paths;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCurPath > -1 && mCurPath < mPaths.size()) {
			canvas.drawPath(mPaths.get(mCurPath), mPaint);
		}
	}
}
