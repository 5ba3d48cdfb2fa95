/*
 * ViewPager that ignores touches entirely; the current page changes only through setCurrentItem.
 */
package com.valvotra.jiguang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 不响应滑动的ViewPager，只通过导航栏切换页面
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches go to the page's own views, such as the WebView.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Never consumes, so no drag starts.
        return false;
    }
}
