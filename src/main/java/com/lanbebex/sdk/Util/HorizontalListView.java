/*
 * Places one child per adapter position in a single row and scrolls it sideways. setAdapter and
 * the observer both call fillChildren; onMeasure gives each child its natural width, and onLayout
 * places the children left to right and records m_maxScrollX. Scrolling moves the view's own
 * scrollX, which clampX keeps within 0..m_maxScrollX. A drag sets scrollX directly, while a fling
 * runs the Scroller that computeScroll steps each frame; dispatchTouchEvent feeds every touch to
 * the detector.
 */
package com.lanbebex.sdk.Util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays every adapter item out side by side in one row, scrolled horizontally by drag and fling.
 * A tap on an item reaches the OnItemClickListener through performItemClick. All items are
 * kept as children (the notice title list is short); a data change rebuilds them, reusing the
 * old views as convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter m_adapter;
	private int m_maxScrollX = 0;
	private int m_selection = INVALID_POSITION;
	private final Scroller m_scroller;
	private final GestureDetector m_gesture;

	private final DataSetObserver m_observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_scroller = new Scroller(context);
		m_gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so the finger takes over. Returning true lets
				// dispatchTouchEvent report the down as handled, so the rest of the gesture keeps
				// arriving.
				m_scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so a drag to the left is
				// positive and raises scrollX: at 100, a 30 px drag gives 130, which is then
				// clamped.
				scrollTo(clampX(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because content moves opposite to the finger. The
				// 0..m_maxScrollX bounds keep the fling inside the row, and the invalidate starts
				// the computeScroll loop.
				m_scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, m_maxScrollX, 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Children are laid out in unscrolled coordinates, so scrollX is added to the
				// touch x; y needs no change because scrollY stays 0.
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						// The child index is also the adapter position, because fillChildren adds
						// one child per position in order.
						performItemClick(child, i, m_adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return m_adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (m_adapter != null) {
			m_adapter.unregisterDataSetObserver(m_observer);
		}
		m_adapter = adapter;
		if (m_adapter != null) {
			m_adapter.registerDataSetObserver(m_observer);
		}
		scrollTo(0, 0);
		fillChildren();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(m_selection);
	}

	/**
	 * Selects the item and scrolls so that it starts at the left edge, as far as the row allows.
	 */
	@Override
	public void setSelection(int position) {
		m_selection = position;
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(clampX(child.getLeft() - getPaddingLeft()), 0);
		}
	}

	private void fillChildren() {
		// Children are saved before removal so that each goes back as convertView for the same
		// position; any beyond the new count are dropped.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = m_adapter == null ? 0 : m_adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = m_adapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			MarginLayoutParams mlp;
			// onMeasure and onLayout cast to MarginLayoutParams, so every child gets one. A view
			// without params defaults to natural width and full height; other params are copied.
			if (lp == null) {
				mlp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			} else if (lp instanceof MarginLayoutParams) {
				mlp = (MarginLayoutParams) lp;
			} else {
				mlp = new MarginLayoutParams(lp);
			}
			addViewInLayout(child, -1, mlp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		// An unspecified width lets each child take its natural width however narrow the row is.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			measureChildWithMargins(child, unspecified, 0, heightMeasureSpec, 0);
			width += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
		}
		height += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			x += lp.leftMargin;
			int childTop = getPaddingTop() + lp.topMargin;
			child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + lp.rightMargin;
		}
		// x is now the end of the last child's right margin. With 10 px padding on each side,
		// content ending at 230 and a 200 px view, the range is 230+10-200 = 40; it is 0 whenever
		// the content fits.
		m_maxScrollX = Math.max(0, x + getPaddingRight() - (right - left));
		scrollTo(clampX(getScrollX()), 0);
	}

	private int clampX(int x) {
		return Math.max(0, Math.min(x, m_maxScrollX));
	}

	@Override
	public void computeScroll() {
		if (m_scroller.computeScrollOffset()) {
			scrollTo(m_scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the detector sees it whatever they did, so a drag
		// starting on an item still scrolls the row.
		boolean handled = super.dispatchTouchEvent(ev);
		return m_gesture.onTouchEvent(ev) || handled;
	}
}
