// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-share), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook.share.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * The Facebook share button. Facebook cannot be reached from the stand-in: a tap runs the app's
 * own click listener and then reports the share as cancelled, unless a test has called
 * setCompleteShares(true).
 */
public class ShareButton extends Button {

    private static boolean completeShares = false;
    private static int shareCount = 0;

    private FacebookCallback<Sharer.Result> callback;

    /**
     * For tests: true makes a tap report the share as done with a new post id, false cancelled again.
     */
    public static void setCompleteShares(boolean complete) {
        completeShares = complete;
    }

    public ShareButton(Context context) {
        super(context);
        setText("Share");
    }

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Share");
    }

    public ShareButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setText("Share");
    }

    /**
     * Ignored here; the SDK's button shares this content when tapped.
     */
    public void setShareContent(ShareContent shareContent) {
    }

    /**
     * The CallbackManager is ignored; the SDK routes the share dialog's result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        final FacebookCallback<Sharer.Result> target = callback;
        final boolean complete = completeShares;
        final String postId = "post_standin_" + (++shareCount);
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (complete) {
                        target.onSuccess(new Sharer.Result(postId));
                    } else {
                        target.onCancel();
                    }
                }
            });
        }
        return handled;
    }
}
