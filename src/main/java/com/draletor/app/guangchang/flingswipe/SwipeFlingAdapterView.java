/*
 * Adapter changes reach the stack only through the observer, which calls changeindex to mark it
 * dirty; the next onLayout rebuilds the cards from adapter positions 0 to 2 and re-measures every
 * child on each pass. A touch that starts on the top card is intercepted on ACTION_DOWN and
 * handled in onTouchEvent, which moves the card and decides on release between a click, a fly-out
 * and a settle-back. The animating flag is shared state: while a card flies out it blocks touches,
 * other fly-outs and stack rebuilds. The next card appears only once the listener has removed the
 * first item and the rebuild reads the adapter again.
 */
package com.draletor.app.guangchang.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A stack of cards from an adapter: position 0 is the top card, with up to two more shown behind
 * it. The top card follows the finger; released far enough (or flung) to a side it flies out, the
 * listener hears which side and removes the item from the adapter, and the next card comes up.
 * A tap on the top card is reported as an item click.
 */
public class SwipeFlingAdapterView extends AdapterView<Adapter> {

    public interface onFlingListener {
        void removeFirstObjectInAdapter();

        void onLeftCardExit(Object dataObject);

        void onRightCardExit(Object dataObject);

        void onAdapterAboutToEmpty(int itemsInAdapter);

        void onScroll(float progress, float scrollXProgress);
    }

    public interface OnItemClickListener {
        void onItemClicked(MotionEvent event, View v, Object dataObject);
    }

    /**
     * Cards drawn at once, counting the top card; a deeper position gets a smaller scale and a
     * larger downward shift.
     */
    private static final int MAX_VISIBLE = 3;
    /**
     * Scale lost per position behind the top: position 1 is drawn at 0.95 and position 2 at 0.90.
     */
    private static final float SCALE_STEP = 0.05f;

    private Adapter adapter;
    private onFlingListener flingListener;
    private OnItemClickListener itemClickListener;
    /**
     * When false no drag ever starts, so every release on the top card is reported as a click;
     * swipeLeft and swipeRight still work.
     */
    private boolean needSwipe = true;
    /**
     * Starts true so the first layout builds the stack; set again by changeindex and cleared only
     * when a rebuild actually runs.
     */
    private boolean dirty = true;
    /**
     * True from the start of a fly-out until its end action; while set, onLayout skips rebuilds
     * and touches on the stack are refused.
     */
    private boolean animating;
    private View topCard;

    private final int touchSlop;
    private final int minFlingVelocity;
    /**
     * Vertical shift between stacked cards, 10 dp in pixels, for example 20 px on a density-2
     * screen.
     */
    private final float stackOffset;
    private float downX, downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            changeindex();
        }

        @Override
        public void onInvalidated() {
            changeindex();
        }
    };

    public SwipeFlingAdapterView(Context context) {
        this(context, null);
    }

    public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Four times the platform minimum; compared with velocities computed in pixels per second.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        stackOffset = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setIsNeedSwipe(boolean needSwipe) {
        this.needSwipe = needSwipe;
    }

    public void setFlingListener(onFlingListener flingListener) {
        this.flingListener = flingListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        // Rebuilds at once for the new adapter, including a null one, which leaves the existing
        // cards since onLayout returns early.
        changeindex();
    }

    /** Rebuilds the stack from the adapter on the next layout. */
    public void changeindex() {
        dirty = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return topCard;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("the top card is always position 0");
    }

    public void swipeLeft() {
        flyOut(false);
    }

    public void swipeRight() {
        flyOut(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) return;
        if (dirty && !animating) {
            dirty = false;
            // Every rebuild discards all cards and asks the adapter for fresh views with a null
            // convertView, so no card view is reused.
            removeAllViewsInLayout();
            topCard = null;
            int count = Math.min(adapter.getCount(), MAX_VISIBLE);
            // deepest card first, so position 0 is drawn on top
            for (int position = count - 1; position >= 0; position--) {
                View card = adapter.getView(position, null, this);
                LayoutParams lp = card.getLayoutParams();
                if (lp == null) lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // Added in layout so no extra layout request is made while this layout is running.
                addViewInLayout(card, -1, lp, true);
                card.setScaleX(1 - SCALE_STEP * position);
                card.setScaleY(1 - SCALE_STEP * position);
                // Example with stackOffset 20 px: position 1 sits 20 px lower and position 2 sits
                // 40 px lower.
                card.setTranslationY(stackOffset * position);
                if (position == 0) topCard = card;
            }
        }
        int width = right - left;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY);
        // Reserves room for the deepest card's shift, so a card pushed down by stackOffset * 2
        // still fits in the view's height.
        int vertical = getPaddingTop() + getPaddingBottom() + (int) (stackOffset * (MAX_VISIBLE - 1));
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            LayoutParams lp = card.getLayoutParams();
            card.measure(getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                    getChildMeasureSpec(heightSpec, vertical, lp.height));
            // Cards are centred in the full width and placed at the top padding; their stack
            // offsets come only from translation, not from layout.
            int cardLeft = (width - card.getMeasuredWidth()) / 2;
            card.layout(cardLeft, getPaddingTop(), cardLeft + card.getMeasuredWidth(),
                    getPaddingTop() + card.getMeasuredHeight());
        }
    }

    /**
     * Tests the card's layout bounds, ignoring any translation, rotation or scale applied to it.
     */
    private boolean onTopCard(float x, float y) {
        return topCard != null && x >= topCard.getLeft() && x <= topCard.getRight()
                && y >= topCard.getTop() && y <= topCard.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming the gesture on the down event means the card's own child views get none of it;
        // taps reach the listener through onItemClicked instead.
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && !animating && onTopCard(ev.getX(), ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here means the rest of this gesture is not delivered to this
                // view.
                if (animating || !onTopCard(event.getX(), event.getY())) return false;
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                // A new tracker per gesture; it is recycled on release or cancel.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                return true;
            case MotionEvent.ACTION_MOVE: {
                if (topCard == null || velocityTracker == null) return false;
                velocityTracker.addMovement(event);
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (!dragging && needSwipe && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    // Once the drag has passed the touch slop, keeps a scrolling parent from
                    // taking over the gesture.
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    topCard.setTranslationX(dx);
                    topCard.setTranslationY(dy);
                    // Tilts in proportion to the horizontal drag: dragging a full view width turns
                    // the card 15 degrees.
                    topCard.setRotation(15f * dx / Math.max(getWidth(), 1));
                    if (flingListener != null) {
                        float x = dx / threshold();
                        // Both values are measured against the fly-out threshold. With a 400 px
                        // wide view (threshold 100), dx = -50 gives (0.5, -0.5) and dx = 250 gives
                        // (1, 1).
                        flingListener.onScroll(Math.min(Math.abs(x), 1f), Math.max(-1f, Math.min(x, 1f)));
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (topCard == null || velocityTracker == null) return false;
                velocityTracker.addMovement(event);
                // Units of 1000 give velocity in pixels per second, the same unit as
                // minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                float vx = velocityTracker.getXVelocity();
                recycleTracker();
                float dx = event.getX() - downX;
                // A release that never passed the slop counts as a click on the item at position
                // 0.
                if (!dragging) {
                    if (itemClickListener != null) itemClickListener.onItemClicked(event, topCard, adapter.getItem(0));
                } else if (dx > threshold() || (dx > 0 && vx > minFlingVelocity)) {
                    flyOut(true);
                } else if (dx < -threshold() || (dx < 0 && vx < -minFlingVelocity)) {
                    flyOut(false);
                } else {
                    settleBack();
                }
                dragging = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                // A cancel that arrives before any drag has started leaves the card where it is
                // and reports nothing.
                if (dragging) settleBack();
                dragging = false;
                return true;
        }
        // Other actions, such as extra pointers, are not consumed.
        return false;
    }

    private float threshold() {
        // A quarter of the view width, for example 270 px on a 1080 px wide view.
        return getWidth() / 4f;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void settleBack() {
        topCard.animate().translationX(0).translationY(0).rotation(0).setDuration(200).start();
        // The listener hears the reset as the card starts moving back, not when the animation
        // ends.
        if (flingListener != null) flingListener.onScroll(0f, 0f);
    }

    private void flyOut(final boolean right) {
        // Swipes made from code are ignored during another fly-out or when there is nothing to
        // remove.
        if (topCard == null || animating || adapter == null || adapter.getCount() == 0) return;
        animating = true;
        // Captured before the animation because the listener removes position 0 when it ends.
        final Object item = adapter.getItem(0);
        // Travelling the view width plus the card width carries the card fully outside the view
        // from wherever it was dragged.
        float distance = getWidth() + topCard.getWidth();
        topCard.animate().translationX(right ? distance : -distance).rotation(right ? 30f : -30f)
                .setDuration(250).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before changeindex so that the layout it requests can rebuild
                        // the stack.
                        animating = false;
                        if (flingListener != null) {
                            if (right) flingListener.onRightCardExit(item);
                            else flingListener.onLeftCardExit(item);
                            flingListener.removeFirstObjectInAdapter();
                        }
                        changeindex();
                        // Called after every exit with the count left after the removal, for
                        // example 2 when three items were present.
                        if (flingListener != null) flingListener.onAdapterAboutToEmpty(adapter.getCount());
                    }
                }).start();
    }
}
