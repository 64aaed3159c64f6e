/*
 * A horizontal scroll view that reports every scroll offset change to an optional delegate,
 * passing itself along with the new and previous offsets.
 */
package com.telbelio.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 水平滚动的横向view
 */
public class XFHorizontalScrollView extends HorizontalScrollView {
    public interface XFHorizontalScrollViewDelegate {
        void onScrollChanged(XFHorizontalScrollView horizontalScrollView, int l, int t, int ol, int ot);
    }

    private XFHorizontalScrollViewDelegate delegate;

    public XFHorizontalScrollView(Context context) {
        super(context);
    }

    public XFHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(XFHorizontalScrollViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The delegate is called only after the superclass has handled the change. Without a
        // delegate, scrolling is unchanged.
        if (this.delegate != null) {
            this.delegate.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
