/*
 * Extends ScrollView with a bottom check that compares the visible rectangle's bottom edge with
 * the child content's measured height plus vertical padding.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ExScrollview extends ScrollView {
	
	Rect m_rect;
	Handler m_hd    = null;
	
	public ExScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);
	}
	
	/**
	 * The first call only records the visible rect and returns false. Later calls need the
	 * previously stored bottom to be above 0 before they test. For example, if the content is 1000
	 * px with no padding, a visible bottom of 1000 returns true.
	 */
	public boolean checkIsBottom() {
		int scrollY = 0;
		if(m_rect == null) {
			
			m_rect = new Rect();
			this.getLocalVisibleRect(m_rect);
					
			return false;
		}
		else
		{
			// This is the bottom saved by the previous call, read before the next line overwrites
			// m_rect.
			scrollY = m_rect.bottom;
		}
		this.getLocalVisibleRect(m_rect);
		int height = this.getMeasuredHeight();
		
		
		View contentView = this.getChildAt(0); 
		
		if( scrollY<=0 )
		{
			return false;
		}
		if( height<=0 )
		{
			return false;
		}
	
		int scrollViewHeight = (contentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
		if(m_rect.bottom>=scrollViewHeight){
			 return true; // SCROLL ENDS HERE
		}
		return false;
	}
	

	 public void setHandler(Handler _hd)
	  {
	  	this.m_hd = _hd;  
	  }	
}
