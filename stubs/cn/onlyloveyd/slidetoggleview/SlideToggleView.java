/** Stand-in for SlideToggleView: a slide-to-confirm bar whose white block is dragged to the right end. */
package cn.onlyloveyd.slidetoggleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class SlideToggleView extends View {

    public interface SlideToggleListener {
        /** left: block's left edge, total: travel range (width - block), slide: change since last report. */
        void onBlockPositionChanged(SlideToggleView view, int left, int total, int slide);

        void onSlideOpen(SlideToggleView view);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SlideToggleListener listener;
    private String text = "";
    private int blockLeft;
    private float grabOffset;
    private boolean dragging;
    private boolean opened;

    public SlideToggleView(Context context) {
        this(context, null);
    }

    public SlideToggleView(Context context, AttributeSet attrs) {
        // Only the plain View reads the layout attributes here, so the text, colours and sizes are
        // fixed and the text comes only from setText. The library's view reads its text and style
        // from layout attributes. No background is drawn, only the white block and text.
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setSlideToggleListener(SlideToggleListener listener) {
        this.listener = listener;
    }

    /** Puts the block back at the start and allows another open. */
    public void closeToggle() {
        dragging = false;
        opened = false;
        blockLeft = 0;
        invalidate();
    }

    /** The block is a square as tall as the bar. */
    private int blockWidth() {
        return Math.min(getHeight(), getWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = !opened && x >= blockLeft && x <= blockLeft + blockWidth();
                grabOffset = x - blockLeft;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveBlock(Math.round(x - grabOffset));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (!opened) {
                        moveBlock(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveBlock(int left) {
        int total = getWidth() - blockWidth();
        left = Math.max(0, Math.min(left, total));
        if (left == blockLeft) {
            return;
        }
        int slide = left - blockLeft;
        blockLeft = left;
        invalidate();
        if (listener != null) {
            listener.onBlockPositionChanged(this, left, total, slide);
        }
        if (dragging && total > 0 && left == total) {
            dragging = false;
            opened = true;
            if (listener != null) {
                listener.onSlideOpen(this);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        float pad = h / 10f;
        canvas.drawRoundRect(blockLeft + pad, pad, blockLeft + blockWidth() - pad, h - pad, pad, pad, paint);
        float y = h / 2f - (paint.ascent() + paint.descent()) / 2f;
        canvas.drawText(text, getWidth() / 2f, y, paint);
    }
}
