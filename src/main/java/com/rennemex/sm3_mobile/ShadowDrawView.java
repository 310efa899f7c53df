/*
 * A plain View whose framework onDraw forwards to the public OnDraw, which clears the canvas to
 * transparent and, only when mShadowPosition is neither 0 nor mMaxSize, sets up an antialiased
 * Paint.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ShadowDrawView extends View {
    public int mMaxSize, mShadowPosition;
    public int mTopBottomMode;

    public ShadowDrawView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        OnDraw(canvas);
    }

    public void OnDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        if (mShadowPosition != 0 && mShadowPosition != mMaxSize) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
        }
    }
}
