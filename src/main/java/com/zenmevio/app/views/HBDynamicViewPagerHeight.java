/*
 * A ViewPager whose height is set from the page last passed to measureCurrentView plus a padding
 * dimension, with the padding doubled while DirectoryActivity.isExpand is set. Until a page is
 * passed in, it measures like a normal ViewPager. Callers pass the new page on each change, and
 * requestLayout then runs onMeasure again.
 */
package com.zenmevio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.zenmevio.app.R;
import com.zenmevio.app.activities.DirectoryActivity;

/** This class I use to manage view pager (Tabs) height because fragment has variable height so its can handle dynamic height of tabs */


public class HBDynamicViewPagerHeight extends ViewPager {

    private View mCurrentView;

    public HBDynamicViewPagerHeight(Context context) {
        super(context);
    }

    public HBDynamicViewPagerHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // An UNSPECIFIED height lets the page report the full height of its content.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = mCurrentView.getMeasuredHeight() + (int) getResources().getDimension(R.dimen.directory_pager_padding);
        // For example, a 600-pixel page with 16-pixel padding gives 616, or 632 when expanded.
        if (DirectoryActivity.isExpand) {
            h = mCurrentView.getMeasuredHeight() + (int) (getResources().getDimension(R.dimen.directory_pager_padding) * 2);
        }

        // EXACTLY makes the parent class use h as the pager height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void measureCurrentView(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }

    public int measureFragment(View view) {
        if (view == null)
            return 0;

        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the view reports its natural size.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }

}
