/*
 * Draws a horizontal line under each visible RecyclerView row once the rows are drawn. The line
 * spans the list's width inside its left and right padding.
 */
package pt.isa.lynx.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import pt.isa.lynx.R;

/**
 * RecyclerView Divider Decorator
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Loaded once in the constructor and reused for every row; its bounds are reset before each
     * draw.
     */
    private Drawable mDivider;

    public DividerItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // With zero or one visible child nothing is drawn, so a lone item gets no line under it.
        if (childCount > 1) {
            for (int i = 0; i < childCount; i++) {

                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Example: a child with bottom 200, bottomMargin 8 and a drawable 2 px tall gets a
                // divider from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
