/*
 * Draws adapter item views itself instead of holding them as children: each frame it measures and
 * lays out the items around currentItem and translates each by its distance from the middle slot
 * plus scrollOffset. Finger moves and Scroller animations (fling or snap) both feed pixel deltas
 * into doScroll. doScroll folds whole item heights into currentItem, keeps the remainder in
 * scrollOffset, and tells the changing listeners when the item changes. When a drag or fling ends,
 * snap animates the remainder to zero or to a neighbouring item, and the end of that animation
 * tells the scroll listeners that scrolling has finished.
 */
package com.lantavel.mfstudy.ui.widget.DatePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lantavel.mfstudy.ui.widget.DatePicker.adapter.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems items of a TextWheelAdapter with the current one in
 * the middle between two lines. Dragging or flinging scrolls it, and it always comes to rest on
 * an item.
 */
public class WheelView extends View {

    /**
     * Length of the snap animation in milliseconds.
     */
    private static final int SNAP_DURATION = 300;

    private TextWheelAdapter adapter;
    /**
     * Index of the item drawn in the middle slot.
     */
    private int currentItem;
    private int visibleItems = 5;
    // Shift of the items in pixels; positive moves earlier items towards the middle.
    private int scrollOffset;
    /**
     * Item views keyed by adapter index; each is created once through getView with a null
     * cachedView and is kept until setViewAdapter clears the cache.
     */
    private final SparseArray<View> itemViews = new SparseArray<>();
    // Never attached; only gives inflated items their layout params.
    private final FrameLayout itemParent;
    private final List<WheelChangeListener> changingListeners = new ArrayList<>();
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final Paint linePaint = new Paint();
    /**
     * Last Scroller Y read in computeScroll; fling and snap both start the Scroller at 0, so this
     * is reset to 0 before either starts.
     */
    private int lastScrollY;
    /**
     * Advanced only by the whole pixels already scrolled, so fractions of a pixel carry into the
     * next move.
     */
    private float lastTouchY;
    /**
     * True between onScrollingStarted and onScrollingFinished, so each listener hears each of them
     * once per scroll.
     */
    private boolean scrolling;
    /**
     * Tells computeScroll whether the running animation is a snap, which ends scrolling, or a
     * fling, which must be followed by a snap.
     */
    private boolean snapping;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemParent = new FrameLayout(context);
        scroller = new Scroller(context);
        // Starts the Scroller at 0 with the finger's velocity and bounds of about
        // ±Integer.MAX_VALUE/2, so the fling is not limited here; doScroll stops it at either end
        // of the list.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                snapping = false;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(Color.parseColor("#EEEEEE"));
        // Line thickness is one dp, but never less than one pixel.
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    /**
     * Cached views belong to the old adapter and are dropped; currentItem is clamped into the new
     * range (0 when empty) without telling the changing listeners.
     */
    public void setViewAdapter(TextWheelAdapter adapter) {
        this.adapter = adapter;
        itemViews.clear();
        scrollOffset = 0;
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        // Kept at least 1 so that itemHeight never divides by zero.
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves straight to the item, clamped to the adapter's range; the changing listeners are told
     * if it differs from the current one.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // For example, with 20 items an index of 25 becomes 19 and an index of -3 becomes 0.
        index = Math.max(0, Math.min(index, adapter.getItemCount() - 1));
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (WheelChangeListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(WheelChangeListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Integer division: a height of 250 with 5 visible items gives 50, and any remainder pixels
     * are left unused.
     */
    private int itemHeight() {
        return getHeight() / visibleItems;
    }

    /**
     * Needs a non-null adapter; callers check this first.
     */
    private View obtainView(int index) {
        View view = itemViews.get(index);
        if (view == null) {
            view = adapter.getView(index, null, itemParent);
            itemViews.put(index, view);
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Without a fixed height the wheel is visibleItems items tall (40dp each by default).
            int itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            if (adapter != null && adapter.getItemCount() > 0) {
                // Takes the item height from the layout params of the current item's inflated
                // root, since it is inflated against itemParent; it applies only when the layout
                // gives a fixed positive height.
                ViewGroup.LayoutParams lp = obtainView(currentItem).getLayoutParams();
                if (lp != null && lp.height > 0) {
                    itemHeight = lp.height;
                }
            }
            // resolveSize keeps the result within an AT_MOST limit from the parent.
            height = resolveSize(itemHeight * visibleItems, heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        if (adapter == null || adapter.getItemCount() == 0 || h <= 0) {
            return;
        }
        int width = getWidth();
        // Top of the middle slot; for example, a height of 250 with h = 50 gives 100.
        int centerTop = (getHeight() - h) / 2;
        // Draws one more item than fills each side, so items sliding in during a scroll already
        // appear; with 5 visible items half is 3, and items currentItem-3 to currentItem+3 are
        // drawn, clamped to the list.
        int half = visibleItems / 2 + 1;
        int count = adapter.getItemCount();
        for (int i = Math.max(0, currentItem - half); i <= Math.min(count - 1, currentItem + half); i++) {
            View view = obtainView(i);
            // Measured on every frame since listeners may restyle the item views.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, h);
            canvas.save();
            // For example, with currentItem 4, i = 3, h = 50 and scrollOffset 20, item 3 is drawn
            // at 100 - 50 + 20 = 70.
            canvas.translate(0, centerTop + (i - currentItem) * h + scrollOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when nothing can scroll.
        if (!isEnabled() || adapter == null || adapter.getItemCount() == 0) {
            return true;
        }
        // The detector sees every event first; flung is true only for the up event that produced
        // onFling.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A new touch stops any fling or snap where it is.
                scroller.forceFinished(true);
                snapping = false;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is truncated to whole pixels, and lastTouchY moves only by that amount.
                int dy = (int) (event.getY() - lastTouchY);
                if (dy != 0) {
                    startScrolling();
                    lastTouchY += dy;
                    doScroll(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a fling, computeScroll snaps once the fling ends; a plain release, or a
                // fling that is already over, snaps here.
                if (!flung || scroller.isFinished()) {
                    snap();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // The Scroller reports positions from 0, so the change since lastScrollY is the delta to
        // apply.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int dy = y - lastScrollY;
            lastScrollY = y;
            if (dy != 0) {
                startScrolling();
                doScroll(dy);
            }
            // The end of a snap ends scrolling; the end of a fling starts a snap.
            if (scroller.isFinished()) {
                if (snapping) {
                    snapping = false;
                    finishScrolling();
                } else {
                    snap();
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Shifts the items by delta pixels; whole items passed change the current item. At either end
     * the shift stops half an item past the first or last one.
     */
    private void doScroll(int delta) {
        int h = itemHeight();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (h <= 0 || count == 0) {
            return;
        }
        scrollOffset += delta;
        // Java division truncates toward zero; for example, with currentItem 5, h = 50 and
        // scrollOffset 120, the position is 5 - 2 = 3 with 20 left over, and with -120 it is 7
        // with -20 left over.
        int pos = currentItem - scrollOffset / h;
        boolean clamped = false;
        if (pos < 0) {
            pos = 0;
            clamped = true;
        } else if (pos >= count) {
            pos = count - 1;
            clamped = true;
        }
        // The part of the shift not taken up by moving currentItem to pos.
        int offset = scrollOffset - (currentItem - pos) * h;
        // At either end the list can be pulled at most half an item past its first or last item.
        if (pos == 0 && offset > h / 2) {
            offset = h / 2;
            clamped = true;
        } else if (pos == count - 1 && offset < -h / 2) {
            offset = -h / 2;
            clamped = true;
        }
        scrollOffset = offset;
        // Hitting an end stops a fling, but a snap keeps running to its target.
        if (clamped && !snapping) {
            scroller.forceFinished(true);
        }
        // A single large delta can skip several items; the listeners get one call with the old and
        // new index.
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            for (WheelChangeListener listener : changingListeners) {
                listener.onChanged(this, old, pos);
            }
        }
        invalidate();
    }

    /**
     * Scrolls to the nearest whole item.
     */
    private void snap() {
        // For example, with h = 50: an offset of 30 (when currentItem > 0) gives a distance of 20,
        // so the wheel reaches 50 and doScroll moves to the previous item; an offset of -30 gives
        // -20 and moves to the next item; an offset of 20 gives -20, which returns to 0.
        int h = itemHeight();
        int count = adapter == null ? 0 : adapter.getItemCount();
        int distance;
        if (scrollOffset > h / 2 && currentItem > 0) {
            distance = h - scrollOffset;
        } else if (scrollOffset < -h / 2 && currentItem < count - 1) {
            distance = -h - scrollOffset;
        } else {
            distance = -scrollOffset;
        }
        // Already aligned, so scrolling ends at once without an animation.
        if (distance == 0) {
            finishScrolling();
            return;
        }
        snapping = true;
        // startScroll below starts from 0, so the delta base must be 0 as well.
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
        postInvalidateOnAnimation();
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (WheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Redraws even when no scroll was in progress.
     */
    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (WheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
