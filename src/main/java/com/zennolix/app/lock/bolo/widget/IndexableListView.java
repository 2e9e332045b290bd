package com.zennolix.app.lock.bolo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * App list with the fast-scroll thumb; with fast scroll on, an adapter that is a SectionIndexer
 * shows its section index beside the thumb.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
