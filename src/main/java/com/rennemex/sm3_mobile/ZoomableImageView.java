package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

/**
 * Pinch-zoom and pan image inflated from XML. It publishes the current zoom (mRatio, screen pixels
 * per image pixel) and the screen position of image pixel (0,0) (mMoveX, mMoveY), which
 * MakeArticleActivity copies into DragRectView.
 */
public class ZoomableImageView extends TouchImageView {
	// 기사 자르기 모드: DragRectView 초기값(배율 1, 위치 0,0)에 맞게 원본 크기로 좌상단부터 표시
	public boolean mMakeArticleMode = false;
	public float mRatio = 1.0f;
	public float mMoveX = 0;
	public float mMoveY = 0;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void resetZoom() {
		super.resetZoom();
		if (mMakeArticleMode) {
			mMatrix.reset();
			setImageMatrix(mMatrix);
		}
	}

	@Override
	public void setImageMatrix(Matrix matrix) {
		super.setImageMatrix(matrix);
		float[] values = new float[9];
		matrix.getValues(values);
		mRatio = values[Matrix.MSCALE_X];
		mMoveX = values[Matrix.MTRANS_X];
		mMoveY = values[Matrix.MTRANS_Y];
	}
}
