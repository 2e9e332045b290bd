package com.zennolix.app.lock.bolo.vault.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Tip popup shown below an anchor view, with a pointer image above its content that points at the
 * middle of the anchor. A tap on the tip or outside it closes it.
 */
public class PointerPopupWindow extends PopupWindow {

    public enum AlignMode {
        /** The popup's left edge is at the anchor's left edge. */
        DEFAULT,
        /** The popup is centred under the anchor. */
        AUTO_OFFSET
    }

    private LinearLayout container;
    private ImageView pointer;
    private FrameLayout content;
    private AlignMode alignMode = AlignMode.DEFAULT;

    public PointerPopupWindow(Context context, int width) {
        super(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        pointer = new ImageView(context);
        content = new FrameLayout(context);
        container.addView(pointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        super.setContentView(container);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
    }

    @Override
    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The background goes behind the content only, so the pointer stands outside it. PopupWindow's
     * own constructor calls this before the content exists; the window itself stays transparent.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (content != null)
            content.setBackgroundDrawable(background);
    }

    public void setAlignMode(AlignMode mode) {
        alignMode = mode;
    }

    public void setPointerImageRes(int res) {
        pointer.setImageResource(res);
    }

    public void showAsPointer(View anchor) {
        showAsPointer(anchor, 0);
    }

    /**
     * Shows the popup yOffset pixels below the anchor. The anchor may not be attached or laid out
     * yet, so the popup is shown once it is: a posted runnable runs only after the view is attached.
     */
    public void showAsPointer(final View anchor, final int yOffset) {
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() != null)
                    show(anchor, yOffset);
            }
        });
    }

    private void show(View anchor, int yOffset) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        int width = getWidth();
        int xOffset = alignMode == AlignMode.AUTO_OFFSET ? (anchor.getWidth() - width) / 2 : 0;
        // The window is kept on screen, so the pointer is placed against where it really lands.
        int left = Math.max(0, Math.min(location[0] + xOffset, screenWidth - width));
        pointer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int pointerWidth = pointer.getMeasuredWidth();
        int margin = location[0] + anchor.getWidth() / 2 - left - pointerWidth / 2;
        ((LinearLayout.LayoutParams) pointer.getLayoutParams()).leftMargin =
                Math.max(0, Math.min(margin, width - pointerWidth));
        showAsDropDown(anchor, xOffset, yOffset);
    }
}
