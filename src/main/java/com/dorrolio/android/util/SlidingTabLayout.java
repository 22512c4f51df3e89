/*
 * A scrollable row of tabs for a ViewPager. setViewPager adds one text tab per page, titled by the
 * adapter's getPageTitle, so it must be called after every page has been added. Tapping a tab
 * shows its page, and a bar under the tabs follows the pager as it is swiped, coloured by the
 * TabColorizer. Tab texts take their colour from the theme of this view's context.
 */
package com.dorrolio.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
    private TabStrip tabStrip;
    private ViewPager viewPager;

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the width when the tabs are narrower than the screen.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        int padding = GlobalActions.convertDpToPixel(12);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Weight 1 with wrap_content shares out only the width left over, so long titles keep
            // their size and the row scrolls when it is wider than the screen.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.moveIndicator(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        tabStrip.moveIndicator(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls the row so the tab being moved to starts near the left edge, with part of the
     * previous tab still visible.
     */
    private void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            int x = tab.getLeft() + Math.round(positionOffset * tab.getWidth()) - GlobalActions.convertDpToPixel(24);
            scrollTo(x, 0);
        }
    }

    /**
     * The row of tabs. It draws the indicator under the selected tab, moved part of the way to the
     * next tab while a swipe is in progress.
     */
    private static class TabStrip extends LinearLayout {
        private TabColorizer tabColorizer;
        private Paint indicatorPaint = new Paint();
        private int indicatorThickness = GlobalActions.convertDpToPixel(3);
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void moveIndicator(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selectedTab = getChildAt(selectedPosition);
            if (selectedTab == null || tabColorizer == null) {
                return;
            }

            int left = selectedTab.getLeft();
            int right = selectedTab.getRight();
            View nextTab = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && nextTab != null) {
                left = Math.round(selectionOffset * nextTab.getLeft() + (1f - selectionOffset) * left);
                right = Math.round(selectionOffset * nextTab.getRight() + (1f - selectionOffset) * right);
            }

            indicatorPaint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
            canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
        }
    }
}
