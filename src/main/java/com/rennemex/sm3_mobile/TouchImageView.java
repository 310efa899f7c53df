package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Page or article image with pinch-zoom and pan. A tap calls performClick (when mEnableClick) and
 * is kept for DrawRegion, which finds the article of mPage under it. Regions and markers are kept
 * in image pixels and drawn through the current zoom matrix.
 */
public class TouchImageView extends ImageView {
	public int mImageStatus = 0;		// 0: 없음, 1: 로드 완료, 2: 이미지 없음(누락), -1: 다운로드 실패
	public Bitmap mBitmap = null;
	public Article mArticle = null;
	public NewsPage mPage = null;
	public boolean mEnableClick = true;
	public int mCurPath = -1;			// 터치한 기사의 mPage.articleList 위치, 없으면 -1
	public float imgratio = 1.0f;		// 원본 좌표 대비 이미지 배율

	// 지면 미리보기(p70) 이미지는 기사 좌표의 70% 크기
	private static final float PAGE_IMAGE_RATIO = 0.7f;
	private static final float MAX_ZOOM = 4.0f;

	Matrix mMatrix = new Matrix();
	private float mMinScale = 1.0f;
	private int mImageWidth = 0, mImageHeight = 0;
	private float mTapX = -1, mTapY = -1;
	private boolean mShowMarker = false;
	private ArrayList<Path> mPaths = new ArrayList<Path>();
	private ArrayList<Region> mRegions = new ArrayList<Region>();
	private Paint mRegionPaint = new Paint();
	private Paint mMarkerPaint = new Paint();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mRegionPaint.setColor(Color.argb(80, 255, 0, 0));
		mMarkerPaint.setColor(Color.argb(60, 255, 0, 0)); // ARGB 형식의 반투명 빨간색

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// 화면 맞춤 크기 ~ 그 4배 사이로 제한
				if (scale * factor < mMinScale)
					factor = mMinScale / scale;
				if (scale * factor > mMinScale * MAX_ZOOM)
					factor = mMinScale * MAX_ZOOM / scale;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				mTapX = e.getX();
				mTapY = e.getY();
				if (mEnableClick)
					performClick();
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 두 손가락 확대 중에는 ViewPager가 터치를 가져가지 않게 함
		if (event.getPointerCount() > 1 && getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mMatrix == null)	// ImageView 생성자에서 호출된 경우
			return;
		// 크기가 같은 이미지(형광펜 표시 등)로 바뀔 때는 확대 상태를 유지함
		int w = drawable == null ? 0 : drawable.getIntrinsicWidth();
		int h = drawable == null ? 0 : drawable.getIntrinsicHeight();
		if (w != mImageWidth || h != mImageHeight) {
			mImageWidth = w;
			mImageHeight = h;
			resetZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	/**
	 * Fits the whole image in the view, centred.
	 */
	public void resetZoom() {
		Drawable d = getDrawable();
		mMatrix.reset();
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		mMinScale = getScale();
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		if (d == null)
			return null;
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	// 화면보다 작은 쪽은 가운데로, 큰 쪽은 가장자리가 화면 안으로 들어오지 않게 맞춤
	private void fixTranslation() {
		RectF rect = getImageRect();
		if (rect != null)
			mMatrix.postTranslate(fixTrans(rect.left, rect.right, getWidth()), fixTrans(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private float fixTrans(float start, float end, float viewSize) {
		if (end - start <= viewSize)
			return (viewSize - (end - start)) / 2 - start;
		if (start > 0)
			return -start;
		if (end < viewSize)
			return viewSize - end;
		return 0;
	}

	// 확대되어 이미지 가장자리가 화면 밖에 있을 때만 가로 스크롤 가능
	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getImageRect();
		if (rect == null)
			return false;
		if (direction < 0)
			return rect.left < -1;
		return rect.right > getWidth() + 1;
	}

	/**
	 * Builds one region per article of mPage (same index as mPage.articleList) from ptCoordinate,
	 * in image pixels. Does nothing for a view without a page.
	 */
	public void setArticleRegion() {
		mPaths.clear();
		mRegions.clear();
		if (mPage == null)
			return;

		float ratio = PAGE_IMAGE_RATIO * imgratio;
		// 통판 뒷부분은 통판 전체 좌표이므로 앞부분 폭만큼 왼쪽으로 이동
		float offsetX = 0;
		if (mPage.nTongpanMode == 2 && getDrawable() != null)
			offsetX = getDrawable().getIntrinsicWidth();

		for (Article article : mPage.articleList) {
			Path path = new Path();
			for (int i = 0; i < article.ptCoordinate.size(); i++) {
				Point pt = article.ptCoordinate.get(i);
				if (i == 0)
					path.moveTo(pt.x * ratio - offsetX, pt.y * ratio);
				else
					path.lineTo(pt.x * ratio - offsetX, pt.y * ratio);
			}
			path.close();

			RectF bounds = new RectF();
			path.computeBounds(bounds, true);
			Region region = new Region();
			region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
			mPaths.add(path);
			mRegions.add(region);
		}
	}

	/**
	 * Finds the article under the last tap, sets mCurPath (-1 when none) and highlights it.
	 */
	public void DrawRegion() {
		// 이미지보다 기사 정보가 늦게 도착한 경우 영역을 다시 만듦
		if (mPage != null && mRegions.size() != mPage.articleList.size())
			setArticleRegion();

		mCurPath = -1;
		Matrix inverse = new Matrix();
		if (mMatrix.invert(inverse)) {
			float[] pt = { mTapX, mTapY };
			inverse.mapPoints(pt);
			for (int i = 0; i < mRegions.size(); i++) {
				if (mRegions.get(i).contains((int) pt[0], (int) pt[1])) {
					mCurPath = i;
					break;
				}
			}
		}
		invalidate();
	}

	/**
	 * Paints mArticle.searchMarkerRectList (article pixels scaled by imgratio) over the image.
	 */
	public void drawMarker() {
		mShowMarker = true;
		invalidate();
	}

	/**
	 * Adds the "HighlightKeywords" setting words to the makerWordList of the page's articles (or of
	 * mArticle), once per article.
	 */
	public void loadHighlightKeywords() {
		String keywords = getContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("HighlightKeywords", "");

		ArrayList<Article> articles = new ArrayList<Article>();
		if (mPage != null)
			articles.addAll(mPage.articleList);
		else if (mArticle != null)
			articles.add(mArticle);

		for (Article article : articles) {
			if (!article.makerWordList.isEmpty())
				continue;
			for (String keyword : keywords.split(" |\n")) {
				article.makerWordList.add(keyword);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.save();
		canvas.concat(mMatrix);
		if (mCurPath > -1 && mCurPath < mPaths.size())
			canvas.drawPath(mPaths.get(mCurPath), mRegionPaint);
		if (mShowMarker && mArticle != null) {
			for (Rect rect : mArticle.searchMarkerRectList) {
				canvas.drawRect(rect.left * imgratio, rect.top * imgratio, rect.right * imgratio, rect.bottom * imgratio, mMarkerPaint);
			}
		}
		canvas.restore();
	}
}
