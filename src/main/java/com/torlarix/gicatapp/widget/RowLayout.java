/*
 * Implements a flow layout. onMeasure and onLayout walk the visible children in the same order
 * with the same wrap rule, so the rows onLayout places match the size onMeasure reported. Each row
 * is as tall as its tallest child and rows stack with no spacing between them. Children with GONE
 * take no room, and child margins and gravity are not applied.
 */
package com.torlarix.gicatapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new row when the next child does not fit.
 */
public class RowLayout extends ViewGroup {

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for children inside the horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An unbounded width puts every child on one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        // x is the width used on the current row, rowsHeight the sum of the finished rows,
        // rowHeight the tallest child of the current row, and widest the longest row so far, which
        // becomes the content width.
        int x = 0, rowsHeight = 0, rowHeight = 0, widest = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child may be at most the row's width and as tall as it wants, so a child is
            // never measured wider than one row.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // x > 0 keeps the first child of a row on that row even when it fills it alone, so no
            // row is ever empty. For example, with maxWidth 300 and children 120, 120, 120, the
            // third makes 360 > 300 and starts row two, giving widest 240.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                rowsHeight += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            widest = Math.max(widest, x);
        }

        // The last row is still open, so its height is added here; resolveSize then fits the
        // content size to what the parent's spec allows.
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(rowsHeight + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Right edge for children in this group's own coordinates, since l and r are in the
        // parent's.
        int maxX = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            // Same wrap test as onMeasure, with the left padding standing for zero as the row
            // start, so the rows match the measured ones.
            if (x > getPaddingLeft() && x + width > maxX) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + width, y + child.getMeasuredHeight());
            x += width;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
