/*
 * A listener with no default methods, so every implementer must supply all six callbacks, even
 * empty ones.
 */
package com.elvania.expandablelayout;

/**
 * Told about each size animation of an ExpandableRelativeLayout: start and end, plus open/close
 * before and after when the target is the open or closed size.
 */
public interface ExpandableLayoutListener {

    void onAnimationStart();

    void onAnimationEnd();

    void onPreOpen();

    void onPreClose();

    void onOpened();

    void onClosed();
}
