// Stand-in for the EasyRecyclerView fast scroller (com.sydedex.easyrecyclerview), which no registry serves: a plain
// View beside a list; dragging on it scrolls the list to the same share of its length, and the listener hears the
// drag start and end; the handle's drawable is its background. Only the members the app calls.
package com.sydedex.easyrecyclerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends View {

    public interface OnDragHandlerListener {
        void onStartDragHandler();

        void onEndDragHandler();
    }

    private RecyclerView list;
    private OnDragHandlerListener listener;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToRecyclerView(RecyclerView list) {
        this.list = list;
    }

    public void setHandlerDrawable(Drawable drawable) {
        setBackground(drawable);
    }

    public void setOnDragHandlerListener(OnDragHandlerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list == null || list.getAdapter() == null) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) listener.onStartDragHandler();
        int count = list.getAdapter().getItemCount();
        list.scrollToPosition(Math.max(0, Math.min(count - 1, (int) (count * event.getY() / Math.max(1, getHeight())))));
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) listener.onEndDragHandler();
        return true;
    }
}
