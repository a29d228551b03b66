/*
 * Builds a row of TextView tabs inside a horizontal scroll view from a ViewPager's adapter.
 * setNumOfTabs must come before setViewPager, because the tabs and their widths are made only
 * there. A tab tap moves the pager, and the pager's page-change callback recolors the tabs and
 * scrolls the chosen one into view, so both paths meet in selectTab.
 */
package evverio.seahelp.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one tab per page, titled by the adapter's page titles. A tap on a tab
 * shows its page, and the tab of the page shown is highlighted.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int UNSELECTED_COLOR = 0xFFBBDEFB;

    /**
     * Holds only the tab TextViews; selectTab casts every child to TextView.
     */
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    /**
     * Only tested for being above zero; the count itself sizes nothing.
     */
    private int mNumOfTabs;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the view's width, which weighted tabs need in order to share it.
        setFillViewport(true);
        setBackgroundColor(0xFF1565C0);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * With a number of tabs set, the tabs share the strip's width equally.
     */
    public void setNumOfTabs(int numOfTabs) {
        mNumOfTabs = numOfTabs;
    }

    public void setViewPager(ViewPager viewPager) {
        // Each call rebuilds the tabs; a null pager leaves the strip empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // 16 dp in pixels, e.g. 32 at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the strip evenly, e.g. three tabs on a 1080 px strip
            // get 360 px each; otherwise each tab takes its text's width and the strip can scroll.
            if (mNumOfTabs > 0) {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            } else {
                mTabStrip.addView(tab);
            }
        }
        // The listener fires only on later changes, so the current page is highlighted here.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        // Null when position is outside the tabs, and then no scrolling happens.
        View selected = mTabStrip.getChildAt(position);
        if (selected != null) {
            smoothScrollTo(selected.getLeft(), 0);
        }
    }
}
