/*
 * A RelativeLayout that animates its own height, or its width when orientation is not 1, between a
 * closed size and an open size taken from its first positive measurement. onMeasure records each
 * child's size including margins, and onLayout records each child's offset. Together these give a
 * child's end position, which collapse, setClosePositionIndex and the starting child index use as
 * a target. Each animation frame writes the layout size and requests layout, and the listener
 * hears about starts and ends. The current size is saved and restored as one pixel value through
 * ExpandableSavedState.
 */
package com.elvania.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.imenu4u.us.masterapp.R;

public class ExpandableRelativeLayout extends RelativeLayout {

  /**
   * Holds restored state until onMeasure applies it, and is null when nothing is pending.
   */
  private ExpandableSavedState pendingState;
  /**
   * The closed size in pixels; it stays 0 until setClosePosition or setClosePositionIndex changes
   * it.
   */
  private int closePosition = 0;
  /**
   * The largest target expand accepts, measured before this view first sets its own size.
   */
  private int openPosition = 0;
  /**
   * onMeasure reads this to choose the open or closed size, and each animation end sets it from
   * the final size.
   */
  private boolean expanded;
  /**
   * False until onMeasure has applied its one-time sizing; setExpanded clears it so that sizing
   * runs again.
   */
  private boolean initialized = false;
  private boolean measured = false;
  private int orientation;
  private boolean animating = false;
  private List<Integer> childSizes = new ArrayList<>();
  private List<Integer> childOffsets = new ArrayList<>();
  /**
   * The index of the child whose end sets the starting closed size. The default Integer.MAX_VALUE
   * exceeds any child count, so no collapse happens.
   */
  private int sizeLimit;
  /**
   * The starting size in pixels. The default Integer.MIN_VALUE fails the positive check in
   * onMeasure, so no initial expand happens.
   */
  private int initialPosition;
  private ExpandableLayoutListener listener;

  public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    new LinearInterpolator();
    initAttributes(context, attrs, defStyleAttr);
  }

  private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.expandableLayout, defStyleAttr, 0);
    ta.getInteger(R.styleable.expandableLayout_ael_duration, 300);
    expanded = ta.getBoolean(R.styleable.expandableLayout_ael_expanded, false);
    orientation = ta.getInteger(R.styleable.expandableLayout_ael_orientation, 1);
    sizeLimit = ta.getInteger(R.styleable.expandableLayout_ael_defaultChildIndex, Integer.MAX_VALUE);
    initialPosition = ta.getInteger(R.styleable.expandableLayout_ael_defaultPosition, Integer.MIN_VALUE);

    InterpolatorUtils.createInterpolator(ta.getInteger(R.styleable.expandableLayout_ael_interpolator, 8));
    ta.recycle();
  }

  private boolean isVertical() {
    return (orientation == 1);
  }

  private void setLayoutSize(int size) {
    if (isVertical()) {
      getLayoutParams().height = size;
    } else {
      getLayoutParams().width = size;
    }
  }

  private ValueAnimator createSizeAnimator(int fromValue, int toValue, long duration,
                                           TimeInterpolator interpolator) {
    final ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue);
    animator.setDuration(duration);
    animator.setInterpolator(interpolator);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        if (isVertical()) {
          getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
        } else {
          getLayoutParams().width = (Integer) valueAnimator.getAnimatedValue();
        }
        requestLayout();
      }
    });

    animator.addListener(new AnimatorListenerAdapter() {
      @Override public void onAnimationStart(Animator animator) {
        animating = true;
        if (listener == null) return;

        listener.onAnimationStart();
        // When the open and closed sizes are equal, only onPreOpen fires.
        if (openPosition == toValue) {
          listener.onPreOpen();
        } else if (closePosition == toValue) {
          listener.onPreClose();
        }
      }

      @Override public void onAnimationEnd(Animator animator) {
        animating = false;
        // The size is read from the layout params, which the last frame wrote. Example: with
        // closePosition 0, an end size of 120 sets expanded to true.
        int sizeValue =
            (isVertical()) ? getLayoutParams().height : getLayoutParams().width;
        expanded = sizeValue > closePosition;
        if (listener == null) return;

        listener.onAnimationEnd();
        if (sizeValue == openPosition) {
          listener.onOpened();
        } else if(sizeValue == closePosition) {
          listener.onClosed();
        }
      } 
    });

    return animator;
  }

  public int getClosePosition() {
    return closePosition;
  }

  public void setClosePosition(int position) {
    closePosition = position;
  }

  /**
   * Returns the size from the last measure pass, not the layout params an animation frame has just
   * written.
   */
  public int getCurrentPosition() {
    return (isVertical()) ? getMeasuredHeight() : getMeasuredWidth();
  }

  /**
   * Get the End Position of index child in ExpandableLayout.
   *
   * @param index of ExpandablelLayout child.
   * @return end position of child in parent, in pixels.
   */
  public int getChildEndPosition(int index) {
    // Before the first measure, childSizes is empty, so every index throws. Example: an offset of
    // 40 plus a size of 76 gives 116.
    if (index < 0 || childSizes.size() <= index) {
      throw new IllegalArgumentException("There aren't the view having this index.");
    }
    return childOffsets.get(index) + childSizes.get(index);
  }

  public void setClosePositionIndex(int index) {
    closePosition = getChildEndPosition(index);
  }

  public void expand(int position,long duration, TimeInterpolator interpolator) {
    // Targets below 0 or above openPosition are ignored. Example: with openPosition 300,
    // expand(350, ...) does nothing, while expand(200, ...) animates from the current size to 200.
    if (animating || position < 0 || openPosition < position) return;
    ValueAnimator animator = createSizeAnimator(getCurrentPosition(), position , duration, interpolator);
    animator.start();
  }

  /**
   * Change the position with animation to the index child's end position.
   *
   * @param index position to the one edge of the index child.
   * @param duration of separate position, in millisecond.
   */
  public void collapse(int index, long duration, TimeInterpolator interpolator) {
    if (animating) return;
    // Bottom or right padding is added so the closed edge keeps it. Example: end position 116 with
    // paddingBottom 12 gives 128. Unlike expand, this target is not checked against openPosition.
    int pixelMove = getChildEndPosition(index) + ((isVertical()) ? getPaddingBottom() : getPaddingRight());
    ValueAnimator animator = createSizeAnimator(getCurrentPosition(), pixelMove, duration, interpolator);
    animator.start();
  }

  public void setDuration(int duration) {
    if (duration < 0) {
      throw new IllegalArgumentException("Animators cannot have negative duration: "
          + duration);
    }
  }

  /**
   * Changes the size without animation, because the next measure reapplies the open or closed
   * size.
   */
  public void setExpanded(boolean _expanded) {
    expanded = _expanded;
    initialized = false;
    requestLayout();
  }

  public void setInterpolator(TimeInterpolator value) {

  }

  public void setListener(ExpandableLayoutListener listener) {
    this.listener = listener;
  }

  public void setOrientation(int _orientation) {
    this.orientation = _orientation;
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    childOffsets.clear();
    // Offsets are rebuilt on every layout from getY or getX, so they include any translation of
    // the child.
    for (int i = 0; i < getChildCount(); i++) {
      childOffsets.add((isVertical()) ? (int) getChildAt(i).getY() : (int) getChildAt(i).getX());
    }
    // A measure that waited for these offsets runs again.
    if (!initialized && childOffsets.size() > sizeLimit) requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Until a positive size is seen, each measure records child sizes and openPosition again.
    // After that, the layout size set below would be measured instead of the content, so both stay
    // frozen.
    if (!measured) {
      childSizes.clear();
      for (int i = 0; i < getChildCount(); i++) {
        View child = getChildAt(i);
        RelativeLayout.LayoutParams layoutParams = ( RelativeLayout.LayoutParams) child.getLayoutParams();
        childSizes.add((isVertical())
                        ?  (child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin)
                        : (child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin));
      }

      openPosition = getCurrentPosition();
      if (openPosition > 0) measured = true;
    }
    if (initialized) {
      return;
    }

    // super.onMeasure has already run, so this size takes effect from the next measure pass.
    setLayoutSize(expanded ? openPosition : closePosition);

    if (childSizes.size() > sizeLimit && childSizes.size() > 0) {
      // The child's end needs its offset, which only onLayout records: before the first layout
      // this measure stops here, and onLayout asks for the next one.
      if (childOffsets.size() <= sizeLimit) return;
      collapse(sizeLimit, 0, null);
    }

    if (initialPosition > 0 && openPosition >= initialPosition && openPosition > 0) {
      expand(initialPosition, 0, null);
    }

    // This line is not reached when the wait for offsets returns early, which keeps initialized
    // false for the measure that onLayout requests.
    initialized = true;

    // A restored size is applied last, and once, so it replaces the expanded, limit and initial
    // sizes of this measure only.
    if (pendingState == null) {
      return;
    }
    setLayoutSize(pendingState.getSavedPosition());
    pendingState = null;
  }

  @Override protected void onRestoreInstanceState(Parcelable parcelable) {
    if (!(parcelable instanceof ExpandableSavedState)) {
      super.onRestoreInstanceState(parcelable);
      return;
    }
    ExpandableSavedState savedState = (ExpandableSavedState) parcelable;
    super.onRestoreInstanceState(savedState.getSuperState());

    // Held until the next onMeasure that runs while initialized is false, which applies it.
    pendingState = savedState;
  }

  @Override protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    final ExpandableSavedState savedState = new ExpandableSavedState(superState);
    // Only the current size is saved, not the expanded flag or the open and closed sizes.
    savedState.setSavedPosition(getCurrentPosition());
    return savedState;
  }

}
