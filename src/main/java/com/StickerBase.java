/*
 * Hosts one sticker's content view with two round control buttons and a dashed border, and moves
 * itself under the finger. Subclasses build their content and pass it to setContent, which inserts
 * it below the buttons with half a button's margin on each side, so the buttons sit over its top
 * corners. onTouchEvent records the start on down, starts a drag once the finger passes the touch
 * slop, and treats an up with no drag as a click. controlsHidden switches buttons and border
 * together.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker on the canvas: its content inside a border frame, with a delete button (top left)
 * and a hide button (top right). Dragging it moves it; touching it reports onSelect(getId()),
 * the hide button hides the controls and reports onHide(getId()).
 */
public class StickerBase extends FrameLayout {

    public interface OnHideListener {
        void onHide(int touchedViewId);
    }

    public interface OnSelectListener {
        void onSelect(int touchedViewId);
    }

    private final int handleSize;
    private final int touchSlop;
    private final GradientDrawable border;
    private View content;
    private boolean controlsHidden;
    private final ImageView deleteButton;
    private final ImageView hideButton;
    private OnHideListener hideListener;
    private OnSelectListener selectListener;
    private float downRawX, downRawY, startX, startY;
    private boolean dragging;

    public StickerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 24dp in pixels; at density 2 this is 48 px.
        handleSize = Math.round(24 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // These params apply only until a parent adds the sticker with params of its own.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        border = new GradientDrawable();
        // The stroke is at least 1 px, with dashes 6dp long and gaps of 4dp.
        border.setStroke(Math.max(1, Math.round(density)), Color.WHITE, 6 * density, 4 * density);

        deleteButton = handle(context, android.R.drawable.ic_menu_close_clear_cancel, Gravity.TOP | Gravity.START);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticker removes itself from its parent; when it is not attached, nothing
                // happens.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(StickerBase.this);
                }
            }
        });
        hideButton = handle(context, android.R.drawable.checkbox_on_background, Gravity.TOP | Gravity.END);
        hideButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setControlItemsHidden(true);
                if (hideListener != null) {
                    hideListener.onHide(getId());
                }
            }
        });
    }

    private ImageView handle(Context context, int icon, int gravity) {
        ImageView button = new ImageView(context);
        button.setImageResource(icon);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(0xCC000000);
        button.setBackground(round);
        // Both buttons are added during construction, before any content, so setContent's insert
        // at index 0 keeps the content beneath them.
        addView(button, new FrameLayout.LayoutParams(handleSize, handleSize, gravity));
        return button;
    }

    /** Puts the sticker's content under the border and the buttons. */
    protected void setContent(View view, int width, int height) {
        content = view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        // With handleSize 48 the margin is 24 on each side, so a 48 px button in the frame's top
        // corner is centred on the content's corner.
        params.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        // Index 0 draws the content first, so the buttons are drawn over it.
        addView(view, 0, params);
    }

    public void setOnHideListener(OnHideListener listener) {
        hideListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setControlItemsHidden(boolean hidden) {
        controlsHidden = hidden;
        // Invisible buttons receive no taps, so while hidden the sticker can only be dragged or
        // selected.
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        deleteButton.setVisibility(visibility);
        hideButton.setVisibility(visibility);
        // Redrawing makes dispatchDraw add or drop the border.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children, over the content's laid-out edges, so it always
        // matches the content's current position and size.
        super.dispatchDraw(canvas);
        if (!controlsHidden && content != null) {
            border.setBounds(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
            border.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because setX moves the view itself; view-local
                // coordinates would shift with every move.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (selectListener != null) {
                    // Selection is reported on every down, including those that become drags.
                    selectListener.onSelect(getId());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // With a slop of 16 px, a move of (10, 10) is about 14 px and stays a press; (12,
                // 12) is about 17 px and starts the drag, which then lasts until the next down.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Position is the start plus the total offset, not a per-event step, so
                    // rounding does not build up.
                    setX(startX + dx);
                    setY(startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // performClick runs any click listener and reports the click to accessibility
                    // services.
                    performClick();
                }
                break;
            default:
                break;
        }
        // Every event is consumed so the sticker keeps receiving the rest of the gesture;
        // ACTION_CANCEL falls to default and leaves the sticker where it is.
        return true;
    }
}
