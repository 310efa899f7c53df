package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

public class DragRectView extends View {

    // 터치로 그리는 Rect 그리기 위한 페인트
    private Paint                   mRectPaint;
    // 터치로 그리는 Rect 내부 채위기 위한 페인트
    private Paint                   mRectFillPaint;
    // 그리는 Rect 크기를 보여주기 위한 페인트
    private TextPaint               mTextPaint = null;

    // 편집 모드 테두리를 그리기 위한 페인트
    private Paint                   mEditRectPaint = null;
    // 편집 모드 코너와 변의 포지션 을 표시하기 위한 페인트
    private Paint                   mEditRectPaintArea = null;

    // 원본 이미지와 캔버스 비율
    public  float                   mRatio = 1.0f;
    // 캔버스 가로 위치
    public  int                     mLayoutStartX = 0;
    // 캔버스 세로 위치
    public  int                     mLayoutStartY = 0;
    // 원본 이미지 가로 크기
    public  int                     mOrgImgWidth = 0;
    // 원본 이미지 세로 크기
    public  int                     mOrgImgHeight = 0;

    public boolean                  bTouchEnable = false;               // 캔버스 터치 가능 여부

    // ★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
    // ★ 사각형 편집 관련
    // 편집 모드 이고 | 편집사각형이 정의 되어있으면 화면 일정영역내 터치할때 편집모드 사각형 선택
    // 사각형 선택으되고 안되고 했을때 포지션 변화를 대비하기 위한 임시 사각형 위치
    private boolean                 mClickCheck = false;                // 클릭 확인
    private boolean                 mRectEditMode = false;              // 네모 편집 모드

    /**
     * Screen coordinates of the last DOWN; both tap detection and handle hit-testing read them.
     */
    private int                     mClickPosX = 0;                     // 클릭한 좌표..(온터치)
    private int                     mClickPosY = 0;

    /**
     * Screen point from which the next edit drag delta is measured.
     */
    private int                     mEditPosX = 0;                      // 편집 포지션 좌표
    private int                     mEditPosY = 0;                      // 편집 포지션 좌표

    /**
     * Index into mRectList of mEditRect, or -1 when nothing is selected.
     */
    private int                     nSelectedRectIndex = -1;            // 선택된 인덱스 ...(새로그리기/편집을 체크하여 반환하기)
    private Rect                    mEditRect = null;                   // 편집 모드시 터치한 Rectangle...
    private int                     mEditArea = -1;                     // 편집시 터치한 부분 위치 0:중심, 1:좌, 2:우, 3:상, 4:하

    // 편집 핸들 화살표 이미지 관련
    private Bitmap                  bmpHandleWidth = null, bmpHandleHeight = null;
    /**
     * Bounds of bmpHandleWidth, used as the source rect for all four handles.
     */
    private Rect                    rcSrc = null;

    private RectF                   rtEdit = null;
    private RectF                   rtEditLeft = null;
    private RectF                   rtEditRight = null;
    private RectF                   rtEditTop = null;
    private RectF                   rtEditBottom = null;

    private Path                    path = null;
    private RectF                   rtf = null;

    /**
     * Rects are held in original image pixels, not screen pixels. List order is draw and selection
     * order, with the last one on top.
     */
    private ArrayList<Rect>         mRectList = null;               // 선택된 정규화된 좌표값들을 가져오기 위한 변수..

    private int                     mStartX = 0;                    // 터치 좌표 x1, y1 x2, y2
    private int                     mStartY = 0;
    private int                     mEndX = 0;
    private int                     mEndY = 0;
    /**
     * Set on the first MOVE outside edit mode; while true the preview is drawn and end-point
     * updates are filtered.
     */
    private boolean                 mDrawRect = false;

    private OnUpCallback            mCallback = null;

    public void setOnUpCallback( OnUpCallback mCallback ) {
        this.mCallback = mCallback;
    }

    public interface  OnUpCallback {
        void onRectFinished( ArrayList<Rect> rcParsing );
    }

    public DragRectView( Context context ) {
        super( context );
        init();
    }

    public DragRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        rtEdit = new RectF();
        path = new Path();
        rtf = new RectF();
        rtEditLeft = new RectF();
        rtEditRight = new RectF();
        rtEditTop = new RectF();
        rtEditBottom = new RectF();
        mRectList = new ArrayList<Rect>();
        mRectPaint = new Paint();
        mRectPaint.setColor( this.getContext().getResources().getColor( android.R.color.holo_blue_bright ) );
        mRectPaint.setStyle( Paint.Style.STROKE );
        mRectPaint.setStrokeWidth(5.0f);
        mRectFillPaint = new Paint();
        mRectFillPaint.setColor( Color.argb(50, 0, 0, 255 ) );
        mRectFillPaint.setStyle(Paint.Style.FILL);
        mTextPaint = new TextPaint();
        mTextPaint.setColor( this.getContext().getResources().getColor( android.R.color.holo_blue_light ) );
        mTextPaint.setTextSize( 20.0f );
        mEditRectPaint = new Paint();
        mEditRectPaint.setColor( this.getContext().getResources().getColor( android.R.color.holo_blue_dark ) );
        mEditRectPaint.setStyle( Paint.Style.STROKE );
        mEditRectPaint.setStrokeWidth(5.0f);
        mEditRectPaintArea = new Paint();
        mEditRectPaintArea.setColor(Color.rgb(255, 0, 0));
        mEditRectPaintArea.setStyle( Paint.Style.FILL );
        bmpHandleWidth = BitmapFactory.decodeResource( this.getResources(), R.drawable.arrow_width );
        bmpHandleHeight = BitmapFactory.decodeResource( this.getResources(), R.drawable.arrow_height );
        rcSrc = new Rect( 0, 0, bmpHandleWidth.getWidth(), bmpHandleWidth.getHeight() );

        // 초기값 설정
        Rect defaultRect = new Rect( 300, 300, 800, 800 );
        // The view starts with one rect at 300,300 to 800,800 in image pixels, already selected
        // and in edit mode, so the user adjusts it instead of drawing a first one.
        mRectList.add( defaultRect ); // 표시하기 위한 사각형 1개를 무조건 추가

        mClickCheck = false;
        mEditRect = defaultRect;
        mRectEditMode = true;
        bTouchEnable = true;

        nSelectedRectIndex = 0;
        mDrawRect = false;
        mStartX = 0;
        mStartY = 0;
        mEndX = 0;
        mEndY = 0;

        if( mCallback != null ) {
            mCallback.onRectFinished( mRectList );
        }

        invalidate();
    }

    /*
    캔버스 on/off 역할
     */
    public void modeChange( boolean bEnable ) {
        // Disabling also leaves edit mode. Enabling selects index 0 and arms mClickCheck so the
        // first tap can pick a rect, but mEditRect is left as it was.
        bTouchEnable = bEnable;

        mClickCheck = bEnable;
        mRectEditMode = bEnable;
        if( bEnable )
            nSelectedRectIndex = 0;

        invalidate();

    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // When touch is disabled, returning false lets touches reach the views underneath.
        int x, y;

        if( !bTouchEnable )
            return false;

        switch( event.getAction() ) {
            // In edit mode, a DOWN that hits no handle and not the body still returns true. The
            // view keeps getting the gesture, but mEditArea stays -1, so MOVE changes nothing.
            case MotionEvent.ACTION_DOWN:
                // 터치한 자리 좌표값으로 편집 대역시 체크 해야 하니까 매번 갱신해야 함.
                mClickPosX = (int)event.getX();
                mClickPosY = (int)event.getY();

                // The edit anchor starts at the DOWN point, and MOVE measures drag distance from
                // it.
                mEditPosX = (int)event.getX();
                mEditPosY = (int)event.getY();

                // 편집 모드 이고 | 편집사각형이 정의 되어있으면 화면 일정영역내 터치할때 편집모드 사각형 선택
                if( mRectEditMode ) {
                    // 편집 영역 터치 여부 체크 안되면 return true로 기본 처리 방지..
                    if (!checkRectEditArea() || mEditArea == -1)
                        return true;
                } else {
                    // Outside edit mode every press may be a tap; MOVE clears this once the finger
                    // strays more than 5 px from the start.
                    mClickCheck = true;
                }

                // 편집 모드엔 새로 그리는 동작 제외 시킨다.
                if( !mRectEditMode ) {
                    mDrawRect = false;
                    mStartX = (int)event.getX();
                    mStartY = (int)event.getY();
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                x = (int)event.getX();
                y = (int)event.getY();

                // 편집모드가 아닐때
                if( !mRectEditMode ) {
                    // 그리기 시작한 포인트 x1, y1 과 x2, y2 가 5픽셀 넘게 차이 날경우 클릭으로 인식하지 않는다..
                    if( Math.abs(mStartX - x) > 5 || Math.abs(mStartY - y) > 5)
                        mClickCheck = false;

                    // 첫 클릭에 그리지 않도록 체크
                    if( mDrawRect ) {
                        // DOWN 에서 처리된 그려진 영역이 있을때 두번째 그리기 이벤트 발생 부터만 처리
                        if (Math.abs(x - mEndX) > 5 || Math.abs(y - mEndY) > 5) {
                            // After the first MOVE, the end point follows the finger only once it
                            // has moved more than 5 px from the last stored end, which filters
                            // jitter.
                            mEndX = x;
                            mEndY = y;
                        }
                    } else {
                        mEndX = x;
                        mEndY = y;
                    }

                    mDrawRect = true;
                    invalidate();
                }
                // 편집모드일때
                else {
                    // 편집 모드이고 영역이 정해졌을때만 포지션 변경
                    if( mEditArea > -1 ) {

                        // 사용자가 움직인 픽셀값 체크
                        int distX=0, distY=0;
                        distX = x - mEditPosX;
                        distY = y - mEditPosY;

                        // 터치 이벤트는 비트맵에서 발생되므로 실제 비율만큼 실제 비트맵의 크기를 조정해야 함.
                        // 이미지가 확대되면 사용자의 터치보단 더크게 이미지가 변화된다. 그래서 비율만큼 변화시켜야 한다.
                        if( Math.abs(distX) > 5 || Math.abs(distY) > 5 ) {
                            mEditPosX = x;
                            mEditPosY = y;

                            switch( mEditArea ) {
                                // 중심: 사각형 전체 이동
                                // 눈으로 보는것 만큼 실제 좌표를 움직이면 안된다. 이때는 현재비율만큼 나누어 준다.
                                case 0:
                                    // 가로 이동 위치가 화면 영역 안일때
                                    if( mEditRect.left + (int)(distX / mRatio) >= 0 && mEditRect.right + (int)(distX / mRatio) <= mOrgImgWidth ) {

                                        // 세로 이동 위치도 화면 영역 안이면 전체 이동
                                        if (mEditRect.top + (int) (distY / mRatio) >= 0 && mEditRect.bottom + (int) (distY / mRatio) <= mOrgImgHeight) {
                                            mEditRect.offset((int) (distX / mRatio), (int) (distY / mRatio));
                                            invalidate();
                                            return true;
                                        }

                                        // 세로가 화면 영역 밖이면 가로로만 이동
                                        if (mEditRect.left + (int) (distX / mRatio) > 0 && mEditRect.right + (int) (distX / mRatio) < mOrgImgWidth) {
                                            mEditRect.offset( (int) (distX / mRatio), 0);
                                            invalidate();
                                        }
                                    } else {
                                        // 가로가 화면 영역 밖이면 세로로만 이동
                                        if (mEditRect.top + (int) (distY / mRatio) > 0 && mEditRect.bottom + (int) (distY / mRatio) < mOrgImgHeight) {
                                            mEditRect.offset(0, (int) (distY / mRatio));
                                            invalidate();
                                        }
                                    }
                                    break;
                                // 좌측 변 터치때문에 픽셀값이 포지션을 초과하면 안된다.
                                case 1:
                                    // 크기 제한을 둔다. 200 픽셀 이하면 더이상 줄어들지 못하게.. 특성이기도 하지..
                                    if( mEditRect.right - (mEditRect.left+(int)(distX / mRatio)) > 200 &&
                                        mEditRect.left+(int)(distX / mRatio) > 0 ) {
                                        mEditRect.left += (int) (distX / mRatio);
                                        invalidate();
                                    }
                                    break;

                                case 2:
                                    // The right edge moves only while the width stays over 200
                                    // image pixels and does not pass mOrgImgWidth.
                                    if( mEditRect.right+(int)(distX / mRatio)- mEditRect.left > 200 &&
                                        mEditRect.right+(int)(distX / mRatio) <= mOrgImgWidth ) {
                                        mEditRect.right += (int) (distX / mRatio);
                                        invalidate();
                                    }
                                    break;

                                // The top edge moves only while the height stays over 200 image
                                // pixels and the new top stays above 0.
                                case 3:
                                    // 크기 제한을 둔다. 200 픽셀 이하면 더이상 줄어들지 못하게.. 특성이기도 하지..
                                    if( mEditRect.bottom - (mEditRect.top+(int)(distY / mRatio)) > 200 &&
                                        mEditRect.top+(int)(distY / mRatio) > 0 ) {
                                        mEditRect.top += (int) (distY / mRatio);
                                        invalidate();
                                    }
                                    break;

                                case 4:
                                    // The bottom edge moves only while the height stays over 200
                                    // image pixels and does not pass mOrgImgHeight.
                                    if( mEditRect.bottom+(int)(distY / mRatio)- mEditRect.top > 200 &&
                                        mEditRect.bottom+(int)(distY / mRatio) <= mOrgImgHeight ) {
                                        mEditRect.bottom += (int) (distY / mRatio);
                                        invalidate();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap is a press with mClickCheck still set and an UP within 5 px of the DOWN
                // point. It selects the topmost rect under the finger or, on a miss, leaves edit
                // mode.
                x = (int)event.getX();
                y = (int)event.getY();

                // 편집 모드 클릭 체크
                if( mClickCheck && Math.abs( mClickPosX-x ) <= 5 && Math.abs( mClickPosY-y ) <= 5 ) {
                    // 사각형을 선택하지 않을경우 -1이 return됨
                    int index = checkClickRect();

                    // 편집모드 사각형과 배열인덱스 활성화
                    if( index > -1 ) {
                        mEditRect = mRectList.get( index );
                        mRectEditMode = true;
                        nSelectedRectIndex = index;

                        // 편집 모드 진입 변수 초기화
                        mDrawRect = false;
                        mStartX = 0;
                        mStartY = 0;
                        mEndX = 0;
                        mEndY = 0;
                    }
                    // 편집모드 사각형과 배열인덱스 비활성화
                    else {
                        // Leaving edit mode here means the next drag draws a new rect instead of
                        // moving this one.
                        mEditRect = null;
                        mRectEditMode = false;
                    }
                }

                if( !mRectEditMode ) {
                    // New rects are added only when a callback is set and the drag spans more than
                    // 30 screen px on both axes.
                    if( mCallback != null ) {
                        // 가로 세로 30픽셀 넘게 그려졌을때만 추가
                        if( mDrawRect && ( Math.abs(mStartX-mEndX) > 30 ) && ( Math.abs(mStartY-mEndY) > 30 ) ){

                            // The list holds at most two rects; a further drag only shows a toast.
                            if( mRectList.size() < 2 ) {
                                // Screen points become image pixels by subtracting the image's
                                // screen origin and then dividing by mRatio. With mLayoutStartX 10
                                // and mRatio 0.5, a drag from x 110 to x 410 stores left 200 and
                                // right 800.
                                Rect rc = new Rect( (int)((Math.min(mStartX, mEndX)-mLayoutStartX) / mRatio), (int)((Math.min(mStartY, mEndY)-mLayoutStartY) / mRatio), (int)((Math.max(mEndX, mStartX)-mLayoutStartX) / mRatio), (int)((Math.max(mEndY, mStartY)-mLayoutStartY) / mRatio) );
                                // 이미 그려진 사각형에 포함되는지 체크
                                boolean bOverlap = false;
                                // Only full containment in an existing rect rejects the new one;
                                // partial overlaps are accepted.
                                for(int i=0; i<mRectList.size(); i++ ) {
                                    if( mRectList.get(i).contains( rc ) ) {
                                        bOverlap = true;
                                        break;
                                    }
                                }

                                if( bOverlap ) {
                                    Toast.makeText( this.getContext(), "이미 그려진 사각형에 포함됩니다.", Toast.LENGTH_SHORT ).show();
                                    // 그리기 사각형 변수 리셋 초기화
                                    mStartX = 0;
                                    mStartY = 0;
                                    mEndX = 0;
                                    mEndY = 0;

                                    // The callback still fires on rejection, with the list
                                    // unchanged.
                                    mCallback.onRectFinished( mRectList );
                                    mClickCheck = false;
                                    invalidate();
                                    return true;
                                }

                                mRectList.add( rc );
                                mCallback.onRectFinished( mRectList );
                            } else {
                                Toast.makeText( this.getContext(), "2개의 사각형 영역만 추가 할수 있습니다.", Toast.LENGTH_SHORT ).show();
                            }
                        }
                    } else {
                        // 편집된 사각형을 리스트 마지막으로 옮기고 갱신한다.
                        mRectList.remove( nSelectedRectIndex );
                        mRectList.add( mEditRect );
                        nSelectedRectIndex = mRectList.size()-1;

                        mCallback.onRectFinished( mRectList );
                    }
                }
                // 그리기 사각형 변수 초기화
                mStartX = 0;
                // Every UP clears the drag points, whichever branch ran above.
                mStartY = 0;
                mEndX = 0;
                mEndY = 0;

                // Cleared after each gesture; only a DOWN outside edit mode, or modeChange(true),
                // sets it again.
                mClickCheck = false;
                invalidate();
                break;
        }
        return true;
    }

    /*
    편집 사각형의 영역 체크 테두리, 상하 좌우 ...
     */
    public boolean checkRectEditArea() {

        // 영역 선택 값 리셋
        mEditArea = -1;

        // 변수 확인하기
        if( mEditRect == null ) {
            // With no rect selected there is nothing to edit, and mEditArea has already been reset
            // to -1.
            return  false;
        }

        // 터치 영역을 계산함.
        RectF rcEditPos = new RectF();
        // Handle zones are computed in screen pixels, so mEditRect is mapped from image to screen
        // first. The 50, 100, 20 and 200 px figures below are screen pixels whatever mRatio is.
        rcEditPos.left   = mEditRect.left * mRatio + mLayoutStartX;
        rcEditPos.top    = mEditRect.top * mRatio + mLayoutStartY;
        rcEditPos.right  = mEditRect.right * mRatio + mLayoutStartX;
        rcEditPos.bottom = mEditRect.bottom * mRatio + mLayoutStartY;

        RectF rcLeft = new RectF();
        RectF rcRight = new RectF();
        RectF rcTop = new RectF();
        RectF rcBottom = new RectF();

        // 터치 영역은 조금더 여유롭게 주기 위해 50픽셀로 지정..
        rcLeft.left = rcEditPos.left - 50.0f;
        rcLeft.right = rcEditPos.left + 50.0f;

        // 사각형의 상하변에서 100픽셀 안쪽으로 영역 지정
        rcLeft.top = rcEditPos.top + 100.0f;
        rcLeft.bottom = rcEditPos.bottom - 100.0f;
        // 추가로 상하변의 간격을 체크 해서 터치 디텍트 영역을 사각형 크기에 따라 다르게.. 적용하다.
        if( Math.abs(rcLeft.bottom - rcLeft.top) < 200.0f ) {
            // 높이 체크
            if( rcEditPos.height() < 240.0f ) {
                // If 100 px insets leave a band under 200 px, a rect under 240 px tall is inset by
                // only 20 px.
                rcLeft.top = rcEditPos.top + 20.0f;
                rcLeft.bottom = rcEditPos.bottom - 20.0f;
            } else {
                // A taller rect gets a centered 200 px band instead. For a 300 px tall rect, 100
                // px insets leave 100 px, so fHeight is 50 and the band runs from top+50 to
                // bottom-50.
                float fHeight = (rcEditPos.height() - 200.0f) / 2.0f;
                rcLeft.top = rcEditPos.top + fHeight;
                rcLeft.bottom = rcEditPos.bottom - fHeight;
            }
        }

        // 터치 영역은 조금더 여유롭게 주기 위해 50픽셀로 지정..
        rcRight.left = rcEditPos.right - 50.0f;
        rcRight.right = rcEditPos.right + 50.0f;

        // 사각형의 상하변에서 100픽셀 안쪽으로 영역 지정
        rcRight.top = rcEditPos.top + 100.0f;
        rcRight.bottom = rcEditPos.bottom - 100.0f;
        // 추가로 상하변의 간격을 체크 해서 터치 디텍트 영역을 사각형 크기에 따라 다르게.. 적용하다.
        if( Math.abs(rcRight.bottom - rcRight.top) < 200.0f ) {
            // 높이 체크
            if( rcEditPos.height() < 240.0f ) {
                rcRight.top = rcEditPos.top + 20.0f;
                rcRight.bottom = rcEditPos.bottom - 20.0f;
            } else {
                float fHeight = (rcEditPos.height() - 200.0f) / 2.0f;
                rcRight.top = rcEditPos.top + fHeight;
                rcRight.bottom = rcEditPos.bottom - fHeight;
            }
        }

        // 좌우변에서 100픽셀 안쪽으로 지정, 간격이 200픽셀보다 작을 경우는 20픽셀만 적용하자..
        rcTop.left = rcEditPos.left + 100.0f;
        // If 100 px insets leave under 200 px of width, the top and bottom bands fall back to 20
        // px insets, so a 300 px wide rect gets a 260 px band.
        rcTop.right = rcEditPos.right - 100.0f;
        if( Math.abs(rcTop.right-rcTop.left) < 200.0f ) {
            rcTop.left = rcEditPos.left + 20.0f;
            rcTop.right = rcEditPos.right - 20.0f;
        }

        // 그중에 조금 작아도 같게 하자..
        if( Math.abs(rcTop.right-rcTop.left) < 200.0f ) {
            // 너비 체크
            if( rcEditPos.width() < 240.0f ) {
                rcTop.left = rcEditPos.left + 20.0f;
                rcTop.right = rcEditPos.right - 20.0f;
            } else {
                float fWidth = (rcEditPos.width() - 200.0f) / 2.0f;
                rcTop.left = rcEditPos.left + fWidth;
                rcTop.right = rcEditPos.right - fWidth;
            }
        }

        // 터치 영역은 조금더 여유롭게 주기 위해 50픽셀로 지정..
        rcTop.top = rcEditPos.top - 50.0f;
        rcTop.bottom = rcEditPos.top + 50.0f;

        // 상변 영역과 같은 좌우 범위 사용
        rcBottom.left = rcTop.left;
        rcBottom.right = rcTop.right;

        // 터치 영역은 조금더 여유롭게 주기 위해 50픽셀로 지정..
        rcBottom.top = rcEditPos.bottom - 50.0f;
        rcBottom.bottom = rcEditPos.bottom + 50.0f;

        // 터치 영역 체크
        if( rcLeft.contains( mClickPosX, mClickPosY ) ) {
            // Left is tested first, then right, top, bottom and finally the body, so where bands
            // overlap near a corner the side handle wins. A touch outside all of them returns
            // false and leaves mEditArea at -1.
            mEditArea = 1;
        } else if( rcRight.contains( mClickPosX, mClickPosY ) ) {
            mEditArea = 2;
        } else if( rcTop.contains( mClickPosX, mClickPosY ) ) {
            mEditArea = 3;
        } else if( rcBottom.contains(mClickPosX, mClickPosY ) ) {
            mEditArea = 4;
        } else {
            // 터치한 영역이 편집 모드 사각형 영역의 중심인지 체크
            if( rcEditPos.contains(mClickPosX, mClickPosY) ) {
                mEditArea = 0;
            } else
                return  false;
        }

        return true;
    }

    // 클릭했을때 사각형 내부를 클릭헀는지 명시적으로 확긴해야한다.
    // 사각형 범위가 작을수 록 터치 영역 디텍션이 틀어지는 경향이 있음..
    // 선택된 사각형의 포인트를 반환한다 -1일때는 선택되지 않았다.. 또는 편집모드가 아닐때 사각형 새로 그리기 하면 됨.
    public int checkClickRect() {

        // Scans from the end of the list, so the most recently added rect wins where rects
        // overlap. A null entry ends the scan.
        for( int i=mRectList.size()-1; i>-1; i-- ) {

            Rect rc = mRectList.get(i);

            if( rc == null )
                break;

            // 캔버스에 그려진 사각형의 위치 값을 실제 캔버스 화면에서 위치를 지정함
            RectF rcSel = new RectF();
            rcSel.left   = rc.left * mRatio + mLayoutStartX;
            rcSel.top    = rc.top * mRatio + mLayoutStartY;
            rcSel.right  = rc.right * mRatio + mLayoutStartX;
            rcSel.bottom = rc.bottom * mRatio + mLayoutStartY;

            // 실제 캔버스 위치의 현재 좌표값을 체크
            if( rcSel.contains(mClickPosX, mClickPosY) ) {
                // Selecting a rect here also switches the view into edit mode, before the caller
                // assigns mEditRect.
                mRectEditMode = true;
                return i;
            }
        }
        return  -1;
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw( canvas );

        // 편집모드 사각형 그리기
        if( mRectEditMode  && mEditRect != null && bTouchEnable ) {
            rtEdit.left = mEditRect.left * mRatio + mLayoutStartX;
            rtEdit.top = mEditRect.top * mRatio + mLayoutStartY;
            rtEdit.right = mEditRect.right * mRatio + mLayoutStartX;
            rtEdit.bottom = mEditRect.bottom * mRatio + mLayoutStartY;

            // Normalizes a flipped rect so width() and height() below are never negative.
            if( rtEdit.top > rtEdit.bottom ) {
                float fTemp = rtEdit.bottom;
                rtEdit.bottom = rtEdit.top;
                rtEdit.top = fTemp;
            }

            if( rtEdit.left > rtEdit.right ) {
                float fTemp = rtEdit.left;
                rtEdit.left = rtEdit.right;
                rtEdit.right = fTemp;
            }

            // bmp화살표 그림 좌표 설정
            float fSx, fEx, fSy, fEy;

            // Each handle bitmap is centered on the middle of its edge and sized by rcSrc.
            fSx = rtEdit.left - rcSrc.width()/2;
            fEx = rtEdit.left + rcSrc.width()/2;
            fSy = rtEdit.top + rtEdit.height()/2 - rcSrc.height()/2;
            fEy = rtEdit.top + rtEdit.height()/2 + rcSrc.height()/2;

            rtEditLeft.left = fSx;
            rtEditLeft.right = fEx;
            rtEditLeft.top = fSy;
            rtEditLeft.bottom = fEy;

            fSx = rtEdit.right - rcSrc.width()/2;
            fEx = rtEdit.right + rcSrc.width()/2;

            rtEditRight.left = fSx;
            rtEditRight.right = fEx;
            rtEditRight.top = fSy;
            rtEditRight.bottom = fEy;

            fSx = rtEdit.left + rtEdit.width()/2 - rcSrc.width()/2;
            fEx = rtEdit.left + rtEdit.width()/2 + rcSrc.width()/2;
            fSy = rtEdit.top - rcSrc.height()/2;
            fEy = rtEdit.top + rcSrc.height()/2;

            rtEditTop.left = fSx;
            rtEditTop.right = fEx;
            rtEditTop.top = fSy;
            rtEditTop.bottom = fEy;

            fSx = rtEdit.left + rtEdit.width()/2 - rcSrc.width()/2;
            fEx = rtEdit.left + rtEdit.width()/2 + rcSrc.width()/2;
            fSy = rtEdit.bottom - rcSrc.height()/2;
            fEy = rtEdit.bottom + rcSrc.height()/2;

            rtEditBottom.left = fSx;
            rtEditBottom.right = fEx;
            rtEditBottom.top = fSy;
            rtEditBottom.bottom = fEy;

            // Edit 모드 Rect 그리기
            canvas.drawRect( rtEdit, mEditRectPaint );

            canvas.drawBitmap( bmpHandleWidth, rcSrc, rtEditLeft, mEditRectPaint );
            canvas.drawBitmap( bmpHandleWidth, rcSrc, rtEditRight, mEditRectPaint );
            canvas.drawBitmap( bmpHandleHeight, rcSrc, rtEditTop, mEditRectPaint );
            canvas.drawBitmap( bmpHandleHeight, rcSrc, rtEditBottom, mEditRectPaint );
        }
        // 터치로 사각형을 그릴때 ...
        else if( mDrawRect ) {
            // The in-progress rect is drawn in raw screen coordinates and labeled with its width
            // and height in screen pixels.
            canvas.drawRect( Math.min(mStartX, mEndX), Math.min(mStartY, mEndY), Math.max(mEndX, mStartX), Math.max(mEndY, mStartY), mRectPaint );

            // 사각형의 가로 세로길이 표시..
            canvas.drawText( "  (" + Math.abs(mStartX-mEndX) + ", " + Math.abs(mStartY-mEndY) + ")",  Math.max(mEndX, mStartX), Math.max(mEndY, mStartY), mTextPaint );
        }

        // 저장된 사각형들을 채워서 그려줌
        if( mRectList == null )
            return;

        // All saved rects are gathered into one path and filled with a single draw call.
        path.reset();

        for( Rect rc : mRectList ) {
            rtf.left   = rc.left * mRatio + mLayoutStartX;
            rtf.top    = rc.top * mRatio + mLayoutStartY;
            rtf.right  = rc.right * mRatio + mLayoutStartX;
            rtf.bottom = rc.bottom * mRatio + mLayoutStartY;

            if( rtf.top > rtf.bottom ) {
                float fTemp = rtf.bottom;
                rtf.bottom = rtf.top;
                rtf.top = fTemp;
            }

            if( rtf.left > rtf.right ) {
                float fTemp = rtf.left;
                rtf.left = rtf.right;
                rtf.right = fTemp;
            }

            path.addRect( rtf, Path.Direction.CW );
        }
        canvas.drawPath( path, mRectFillPaint );

        // The callback runs on every redraw and receives the live list itself.
        if( mCallback != null ) {
            mCallback.onRectFinished( mRectList );
        }

    }

    public void setRedraw( float fRatio, int nX, int nY ) {
        // fRatio is screen pixels per image pixel, and touch deltas are divided by it, so it must
        // not be zero. nX and nY are the screen position of image pixel (0,0).
        mRatio = fRatio; // 비트맵 크기와 캔버스 비율
        mLayoutStartX = nX; // 비트맵 가로 좌표
        mLayoutStartY = nY; // 비트맵 세로 좌표
        invalidate(); // 비트맵 갱신 명시점 호출
    }

    public void delLastRect() {
        if( mRectList.size() == 0 )
            return;

        // 마지막에 확인된 편집사각형이 삭제될때
        if( (nSelectedRectIndex == mRectList.size()-1) || mRectList.size() == 0 ) {
            // If the removed rect is the selected one, the edit state is cleared first so
            // mEditRect does not outlive its list entry. Otherwise nSelectedRectIndex is kept.
            mClickCheck         = false;
            mRectEditMode       = false;
            mClickPosX          = 0;
            mClickPosY          = 0;
            nSelectedRectIndex  = -1;
            mEditRect           = null;
            mEditArea           = -1;
        }
        mRectList.remove( mRectList.size()-1 );


        invalidate();
    }

    public void delAllRect() {
        mRectList.clear();

        // After clearing, no rect is selected, so the next drag outside edit mode draws a new one.
        mClickCheck         = false;
        mRectEditMode       = false;
        mClickPosX          = 0;
        mClickPosY          = 0;
        nSelectedRectIndex  = -1;
        mEditRect           = null;
        mEditArea           = -1;

        invalidate();
    }
}
