package com.zennolix.app.lock.bolo.vault.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose page transformer can be given as a class; the pager makes the instance.
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The class needs an accessible no-arg constructor; the exceptions of making it reach the caller.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, Class<? extends PageTransformer> transformer)
            throws InstantiationException, IllegalAccessException {
        setPageTransformer(reverseDrawingOrder, transformer.newInstance());
    }
}
