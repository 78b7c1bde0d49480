/*
 * Builds a horizontal strip with one centred white TextView per page title of a ViewPager's
 * adapter. Tapping a tab selects its page, and selecting a page scrolls the strip to that tab and
 * redraws it. dispatchDraw paints thin dividers between the tabs and a bar under the current page,
 * with colours from the TabColorizer. Nothing is painted until both a pager and a colorizer have
 * been set.
 */
package com.dornenor.guardas.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tira de pestañas sobre un ViewPager: una pestaña por titulo de pagina; al pulsarla se muestra su
 * pagina y la seleccionada se subraya con el color que da el TabColorizer.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final LinearLayout mTabStrip;
    private final Paint mPaint = new Paint();
    /**
     * Field initialisers run after the super constructor, so the resources are already available
     * here; the value converts dp to pixels.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private TabColorizer mTabColorizer;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * The pager's adapter must be set beforehand, because the tab count and titles are read from
     * it only here; later adapter changes need another call.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFFFFFFFF);
            tab.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Weight 1 together with fillViewport shares any spare width equally among the tabs
            // when they are narrower than the view.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                smoothScrollTo(mTabStrip.getChildAt(position).getLeft(), 0);
                invalidate();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mViewPager == null || mTabColorizer == null || mTabStrip.getChildCount() == 0) return;
        int selected = mViewPager.getCurrentItem();
        // Starts at 1 because each divider sits on the left edge of tab i. It is 1dp wide, spans
        // the middle half of the height and takes the colour for position i - 1, the tab before
        // it.
        for (int i = 1; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            mPaint.setColor(mTabColorizer.getDividerColor(i - 1));
            canvas.drawRect(tab.getLeft(), getHeight() / 4, tab.getLeft() + density, getHeight() * 3 / 4, mPaint);
        }
        View tab = mTabStrip.getChildAt(selected);
        mPaint.setColor(mTabColorizer.getIndicatorColor(selected));
        // The indicator is a 3dp band along the bottom, spanning the selected tab's full width.
        canvas.drawRect(tab.getLeft(), getHeight() - 3 * density, tab.getRight(), getHeight(), mPaint);
    }
}
