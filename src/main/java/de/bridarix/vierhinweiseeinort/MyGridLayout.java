/*
 * A view group that places its children as a two-by-two block: each child's row and column layout
 * attributes pick one of four quadrants meeting at the point one cell width and one cell height
 * from the top-left corner. Cell size comes from the columnCount and rowCount style attributes
 * read in the constructors. onMeasure measures each child against one cell and reports twice the
 * last child's size; onLayout then sizes every child from the first child's drawable aspect ratio
 * and padding, so that child must be an ImageView with a drawable.
 */
package de.bridarix.vierhinweiseeinort;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MyGridLayout extends ViewGroup {

	/**
	 * Both counts default to 1 when no attributes are given; they divide the view's size in
	 * onLayout and onMeasure, so a zero from XML would fail there.
	 */
	int columnCount = 1;
	int rowCount = 1;
	
	public MyGridLayout(Context context) {
		super(context);
	}

	public MyGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray gridLayoutAttributes = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);
		columnCount = gridLayoutAttributes.getInteger(R.styleable.GridLayout_columnCount, 1);
		rowCount = gridLayoutAttributes.getInteger(R.styleable.GridLayout_rowCount, 1);
		gridLayoutAttributes.recycle(); 
		
	}

	public MyGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray gridLayoutAttributes = context.obtainStyledAttributes(attrs, R.styleable.GridLayout);
		columnCount = gridLayoutAttributes.getInteger(R.styleable.GridLayout_columnCount, 1);
		rowCount = gridLayoutAttributes.getInteger(R.styleable.GridLayout_rowCount, 1);
		gridLayoutAttributes.recycle(); 
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// With 400x300 bounds and two columns and rows, each quadrant is 200x150 and the children
		// meet at (200,150).
		int quadWidth = (r-l) / columnCount;
		int quadHeight = (b-t) / rowCount;
		
		// Width over height of the first child's drawable, applied to every child; a 100x50
		// drawable gives 2.0.
		float FactorView = ((ImageView)(getChildAt(0))).getDrawable().getMinimumWidth() * 1.0f / ((ImageView)(getChildAt(0))).getDrawable().getMinimumHeight();
		float FactorQuad = quadWidth * 1.0f / quadHeight;
		
		int childWidth;
		int childHeight;
		int diff = 0;
		// If the image is relatively wider than a quadrant, width fills the quadrant minus
		// horizontal padding and height follows the ratio: 200 wide, 10+10 padding and ratio 2.0
		// give 180x90. Otherwise height fills and width is derived, with diff holding the slack
		// between the quadrant-ratio width and the image-ratio width.
		if (FactorView >= FactorQuad) {
			childWidth = quadWidth - getChildAt(0).getPaddingLeft() - getChildAt(0).getPaddingRight();
			childHeight = Math.round(childWidth / FactorView);
		} else {
			childHeight = quadHeight - getChildAt(0).getPaddingTop() - getChildAt(0).getPaddingBottom();
			childWidth = Math.round(childHeight * FactorQuad);
			diff = (int) (childWidth - childHeight * FactorView);
		}
		
		
		for (int index=0; index < getChildCount(); index++) {
			final View child = getChildAt(index);

			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Row 1 goes above the meeting point and column 1 to its left, so each child's inner
			// corner touches the centre, offset only by the first child's padding; diff trims the
			// outer edge so the placed width matches the image ratio, and any other row or column
			// value lands below or to the right.
			if (lp.row == 1) {
				if (lp.col == 1) {
					child.layout(quadWidth - getChildAt(0).getPaddingRight() - childWidth + diff,
							quadHeight - getChildAt(0).getPaddingBottom() - childHeight,
							quadWidth - getChildAt(0).getPaddingRight(),
							quadHeight - getChildAt(0).getPaddingBottom() );
				} else {
					child.layout(quadWidth + getChildAt(0).getPaddingLeft(),
							quadHeight - getChildAt(0).getPaddingBottom() - childHeight,
							quadWidth + getChildAt(0).getPaddingLeft() + childWidth - diff,
							quadHeight - getChildAt(0).getPaddingBottom());
				}				
			} else {
				if (lp.col == 1) {
					child.layout(quadWidth - getChildAt(0).getPaddingRight() - childWidth + diff,
							quadHeight + getChildAt(0).getPaddingTop(),
							quadWidth - getChildAt(0).getPaddingRight(),
							quadHeight + getChildAt(0).getPaddingTop() + childHeight);
				} else {
					child.layout(quadWidth + getChildAt(0).getPaddingLeft(),
							quadHeight + getChildAt(0).getPaddingTop(),
							quadWidth + getChildAt(0).getPaddingLeft() + childWidth - diff,
							quadHeight + getChildAt(0).getPaddingTop() + childHeight);
				}	
				
			}
		}		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Each child is offered one cell's share of the measured size, keeping the parent's spec
		// mode.
		final int childWidthSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredWidth()/columnCount, widthMode);

		final int childHeightSpec = MeasureSpec.makeMeasureSpec(
				getMeasuredHeight()/rowCount, heightMode);

		int maxHeight = 0;
		int maxWidth = 0;

		for (int index=0; index < getChildCount(); index++) {
			final View child = getChildAt(index);
			child.measure(childWidthSpec, childHeightSpec);

			maxHeight = child.getMeasuredHeight();
			maxWidth = child.getMeasuredWidth();
		}

		// Reports two child sizes in each direction, matching the two-by-two block.
		setMeasuredDimension(maxWidth*2, maxHeight*2);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Children inflated from XML get LayoutParams that read layout_row and layout_column.
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Default params leave row and column at 1, which places the child in the top-left
		// quadrant.
		return new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * An inner class, so instances belong to a MyGridLayout; col and row stay 1 when the attribute
	 * is absent or when built from other params.
	 */
	public class LayoutParams extends ViewGroup.MarginLayoutParams  {
		int col = 1;
		int row = 1;

		public LayoutParams(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);

			TypedArray gridLayoutlayoutAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.GridLayout_Layout);

			col = gridLayoutlayoutAttributes.getInteger(R.styleable.GridLayout_Layout_layout_column, 1);
			row = gridLayoutlayoutAttributes.getInteger(R.styleable.GridLayout_Layout_layout_row, 1);

			gridLayoutlayoutAttributes.recycle();

		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}


}
