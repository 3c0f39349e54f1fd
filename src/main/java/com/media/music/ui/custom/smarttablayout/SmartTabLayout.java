/*
 * Builds a row of tab titles from a ViewPager's adapter inside a horizontal scroll view and keeps
 * their styling in step with the pager. Nothing shows until setViewPager is called. Page changes
 * reach markSelected through pageListener, whether they come from a swipe or from a title tap that
 * sets the pager's current item. markSelected restyles every title and scrolls the chosen one into
 * view.
 */
package com.media.music.ui.custom.smarttablayout;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sja.music.mp3.musicplayer.R;

/**
 * Tab strip of the main screen: one title per page of the ViewPager. A tap selects that page,
 * and the selected title is shown bold in the selected colour.
 */
public class SmartTabLayout extends HorizontalScrollView {
    /**
     * The scroll view's only child. Its children are exactly the title views, in page order, so
     * markSelected can index them by page position.
     */
    private final LinearLayout strip;
    private ViewPager viewPager;
    /**
     * A single listener instance, so setViewPager can remove it from the old pager before adding
     * it to the new one. A fresh instance on each call would leave the old pager still driving
     * this strip.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            markSelected(position);
        }
    };

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        // WRAP_CONTENT width lets the strip grow wider than this view, which is what makes it
        // scroll.
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one title per page of the pager's adapter. Called again (the main screen rebuilds its
     * tabs), it drops the old titles and stops following the previous pager.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // 16dp converted to pixels for each side of a title; for example, at a display density of
        // 2.0 it is 32 pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied into a final local so the click lambda captures this tab's own page number.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            strip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(pageListener);
        // onPageSelected only fires on later changes, so the current page is marked here straight
        // away.
        markSelected(pager.getCurrentItem());
    }

    private void markSelected(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView tab = (TextView) strip.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(ContextCompat.getColor(getContext(),
                    selected ? R.color.tab_text_selected : R.color.tab_text));
        }
        // With an adapter that has no pages, the strip is empty and there is no title to scroll
        // to. Otherwise the selected title's left edge is scrolled to the start of the view.
        if (position < strip.getChildCount()) {
            smoothScrollTo(strip.getChildAt(position).getLeft(), 0);
        }
    }
}
