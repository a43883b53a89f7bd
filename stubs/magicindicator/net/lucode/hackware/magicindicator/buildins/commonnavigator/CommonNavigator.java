/*
 * Stand-in for MagicIndicator: a horizontally scrolling row of the adapter's titles with its
 * indicator over them. Selection and scrolling come from the MagicIndicator holding it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private final HorizontalScrollView scrollView;
    private final FrameLayout container;
    private final LinearLayout titleContainer;
    private final List<View> titles = new ArrayList<>();
    private IPagerIndicator indicator;
    private CommonNavigatorAdapter adapter;
    private float scrollPivotX = 0.5f;
    private boolean enablePivotScroll;
    private int selected;
    private boolean attached;
    private float lastPositionSum;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        container = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        container.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleContainer.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            // The indicator gets the title views themselves in this stub, where MagicIndicator
            // hands it a list of PositionData.
            if (indicator != null) indicator.onTitlesLaidOut(titles);
            scrollToTitle(selected, 0, false);
        });
    }

    public CommonNavigatorAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) return;
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        if (attached) rebuild();
    }

    public float getScrollPivotX() {
        return scrollPivotX;
    }

    /** With pivot scroll on, the row scrolls so the current title's centre sits at this fraction of the width. */
    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    public boolean isEnablePivotScroll() {
        return enablePivotScroll;
    }

    public void setEnablePivotScroll(boolean enablePivotScroll) {
        this.enablePivotScroll = enablePivotScroll;
    }

    /** Reports the scrolling of the title row. */
    @Override
    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollView.setOnScrollChangeListener(listener);
    }

    private void rebuild() {
        titleContainer.removeAllViews();
        titles.clear();
        if (indicator instanceof View) container.removeView((View) indicator);
        indicator = null;
        if (adapter == null) return;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View title = (View) adapter.getTitleView(getContext(), i);
            titles.add(title);
            // Titles keep their own width in this stub, which has no adjust mode to spread them
            // over the full width as CommonNavigator can.
            titleContainer.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            container.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (selected < count) onPageSelected(selected);
    }

    @Override
    public void onAttachToMagicIndicator() {
        attached = true;
        rebuild();
    }

    @Override
    public void notifyDataSetChanged() {
        rebuild();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titles.size();
        float sum = position + positionOffset;
        boolean leftToRight = sum >= lastPositionSum;
        lastPositionSum = sum;
        if (positionOffset > 0 && position + 1 < count) {
            IPagerTitleView from = (IPagerTitleView) titles.get(leftToRight ? position : position + 1);
            IPagerTitleView to = (IPagerTitleView) titles.get(leftToRight ? position + 1 : position);
            float percent = leftToRight ? positionOffset : 1 - positionOffset;
            from.onLeave(leftToRight ? position : position + 1, count, percent, leftToRight);
            to.onEnter(leftToRight ? position + 1 : position, count, percent, leftToRight);
        }
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        scrollToTitle(position, positionOffset, false);
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titles.get(i);
            if (i == position) title.onSelected(i, count);
            else title.onDeselected(i, count);
        }
        if (indicator != null) indicator.onPageSelected(position);
        scrollToTitle(position, 0, true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }

    private void scrollToTitle(int position, float offset, boolean smooth) {
        if (position >= titles.size() || scrollView.getWidth() == 0) return;
        View title = titles.get(position);
        View next = position + 1 < titles.size() ? titles.get(position + 1) : title;
        float centre = (title.getLeft() + title.getRight()) / 2f;
        centre += ((next.getLeft() + next.getRight()) / 2f - centre) * offset;
        int x;
        if (enablePivotScroll) {
            x = Math.round(centre - scrollView.getWidth() * scrollPivotX);
        } else if (title.getLeft() < scrollView.getScrollX()) {
            x = title.getLeft();
        } else if (title.getRight() > scrollView.getScrollX() + scrollView.getWidth()) {
            x = title.getRight() - scrollView.getWidth();
        } else {
            return;
        }
        if (smooth) scrollView.smoothScrollTo(x, 0);
        else scrollView.scrollTo(x, 0);
    }
}
