/*
 * A flow layout that lays out children left to right and starts a new row when the next child
 * would overflow the width inside the padding. onMeasure computes every child's rectangle and
 * stores it in childBounds, and onLayout only applies those rectangles by child index, so
 * measuring must happen before layout with the same children. The group wraps its content in each
 * dimension unless that dimension is EXACTLY.
 */
package com.valdanor.tormero.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagViewGroup extends ViewGroup {

  /**
   * One entry per child, GONE ones included, in child order; rebuilt by each onMeasure.
   */
  public List<ChildBounds> childBounds = new ArrayList<>();

  public TagViewGroup(Context context, AttributeSet attributeSet) {
    this(context, attributeSet, 0);
  }

  public TagViewGroup(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
    // Child params are MarginLayoutParams, which onMeasure casts to. Child params created in other
    // ways are converted to MarginLayoutParams below.
    return new MarginLayoutParams(getContext(), attributeSet);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    return new MarginLayoutParams(p);
  }

  @Override
  protected boolean checkLayoutParams(LayoutParams p) {
    return p instanceof MarginLayoutParams;
  }

  @Override
  public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int count = getChildCount();
    for (int i = 0; i < count; i++) {
      View view = getChildAt(i);
      // Relies on childBounds having one entry for each current child, as filled by the last
      // onMeasure.
      ChildBounds childBounds = this.childBounds.get(i);
      view.layout(childBounds.left, childBounds.top, childBounds.right, childBounds.bottom);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int myWidth = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);

    int myHeight = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    int height = 0;
    int maxWidth = 0;
    int width = 0;
    int oneLineHeight = 0;
    int count = getChildCount();
    childBounds.clear();
    for (int i = 0; i < count; i++) {
      View view = getChildAt(i);
      if (view.getVisibility() == GONE) {
        // A zero rectangle keeps index i aligned with getChildAt(i), which onLayout depends on.
        childBounds.add(new ChildBounds(0, 0, 0, 0));
        continue;
      }

      // measureChild subtracts this group's padding but not the child's margins, which are added
      // to its size below.
      measureChild(view, widthMeasureSpec, heightMeasureSpec);

      // Safe cast because checkLayoutParams only accepts MarginLayoutParams, so other params get
      // converted.
      MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();

      int childWidth = view.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
      int childHeight = view.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
      // Example with 200 px inside the padding: a row already 150 wide plus a 60 wide child gives
      // 210, so the child starts a new row. A first child wider than 200 also takes this branch,
      // but adds a height of 0, so it stays alone on row one.
      if (width + childWidth > myWidth - getPaddingLeft() - getPaddingRight()) {
        maxWidth = Math.max(maxWidth, width);
        width = childWidth;

        height += oneLineHeight;
        oneLineHeight = childHeight;
        // The stored rectangle leaves out the margins: from paddingLeft + leftMargin across the
        // child's measured width.
        childBounds.add(new ChildBounds(getPaddingLeft() + marginLayoutParams.leftMargin, getPaddingTop() + height + marginLayoutParams.topMargin, getPaddingLeft() + childWidth - marginLayoutParams.rightMargin, getPaddingTop() + height + childHeight - marginLayoutParams.bottomMargin));
      } else {
        childBounds.add(new ChildBounds(getPaddingLeft() + width + marginLayoutParams.leftMargin, getPaddingTop() + height + marginLayoutParams.topMargin, getPaddingLeft() + width + childWidth - marginLayoutParams.rightMargin, getPaddingTop() + height + childHeight - marginLayoutParams.bottomMargin));
        width += childWidth;
        // Row height is the tallest child of the row, margins included.
        oneLineHeight = Math.max(oneLineHeight, childHeight);
      }

    }
    // The last row is never closed inside the loop, so its width and height are added here.
    maxWidth = Math.max(width, maxWidth);
    height += oneLineHeight;
    int finalWidth;
    int finalHeight;
    // Otherwise, under AT_MOST as well as UNSPECIFIED, the content size plus padding is reported
    // as it is.
    if (widthMode == MeasureSpec.EXACTLY) {
      finalWidth = myWidth;
    } else {
      finalWidth = getPaddingLeft() + maxWidth + getPaddingRight();
    }

    if (heightMode == MeasureSpec.EXACTLY) {
      finalHeight = myHeight;
    } else {
      finalHeight = getPaddingTop() + height + getPaddingBottom();
    }
    setMeasuredDimension(finalWidth, finalHeight);
  }

  /**
   * A child's rectangle in this group's coordinates, passed unchanged to View.layout.
   */
  public static class ChildBounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public ChildBounds(int left, int top, int right, int bottom) {
      this.left = left;
      this.top = top;
      this.right = right;
      this.bottom = bottom;
    }
  }
}
