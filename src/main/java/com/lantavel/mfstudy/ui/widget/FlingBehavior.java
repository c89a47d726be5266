/*
 * An AppBarLayout behavior that adjusts nested flings before handing them to the default handling.
 * onNestedPreScroll records whether the latest scroll step moved downward. handleNestedFling uses
 * that record to set the fling's sign and, for a RecyclerView target, to decide the consumed flag.
 */
package com.lantavel.mfstudy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {

  public FlingBehavior() {
    // Default constructor
  }

  public FlingBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * True when the last nested pre-scroll had dy above 0; a dy of 0 counts as not scrolling down.
   */
  private boolean scrollingDown;

  @Override
  public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                               View target, float velocityX, float velocityY, boolean consumed) {
    return handleNestedFling(coordinatorLayout, child,
            target, velocityX, velocityY, consumed);
  }

  @Override
  public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                View target, int dx, int dy, int[] consumed) {
    handleNestedPreScroll(coordinatorLayout, child,
            target, dx, dy, consumed);
  }

  public boolean handleNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                   View target, float velocityX, float velocityY, boolean consumed) {
    // Forces the velocity's sign to match the last scroll direction: a velocity of 800 after a
    // pre-scroll with dy -10 becomes -800. A velocity of 0 is left as it is.
    if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
      velocityY *= -1;
    }
    if (target instanceof RecyclerView && velocityY < 0) {
      final RecyclerView recyclerView = (RecyclerView) target;
      final View firstChild = recyclerView.getChildAt(0);
      final int childAdapterPosition = recyclerView.getChildAdapterPosition(firstChild);
      // For negative velocities on a RecyclerView, the incoming flag is replaced. It becomes true
      // only when the first child on screen is past adapter position 3, so position 5 gives true
      // and position 2 gives false.
      consumed = childAdapterPosition > 3;
    }
    return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
  }

  public void handleNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                    View target, int dx, int dy, int[] consumed) {
    // The default handling runs first, and the direction is recorded afterwards for the next
    // fling.
    super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    scrollingDown = dy > 0;
  }


}
