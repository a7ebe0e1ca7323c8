/*
 * Measures every child exactly to this view's size and lays them out side by side, so scrollX
 * selects the page. Touch handling intercepts a mostly horizontal drag and scrolls with it,
 * clamped to the pages. On release, snapTo picks the next, previous or same page by distance or
 * fling speed, and the Scroller animates there through computeScroll. settled reports a page to
 * the listener once it comes to rest on a page other than the last one reported. curPage is the
 * target page and shownPage the last one reported; both start at 0, so page 0 is not reported at
 * first.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each the size of this view, swiped horizontally one page at a time.
 */
public class DefinedScrollView extends ViewGroup {
	private Scroller scroller;
	private VelocityTracker tracker;
	private int touchSlop;
	private int minFling;
	private float downX, downY, lastX;
	private boolean dragging;
	private int curPage;
	private int shownPage;
	private PageListener pageListener;

	public interface PageListener {
		void page(int page);
	}

	public DefinedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The fling threshold is 400 dp per second, converted to pixels to match VelocityTracker
		// units.
		minFling = (int) (400 * getResources().getDisplayMetrics().density);
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int cw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int ch = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cw, ch);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Snaps back to curPage after a size change, but only when no animation is running, so a
		// settling scroll isn't cut short.
		if (changed && scroller.isFinished()) {
			scrollTo(curPage * w, 0);
		}
	}

	// Takes the touch only for a mainly horizontal drag, or to catch a settling page.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A touch that lands while a page is still settling is taken at once, so the moving
			// page can be caught.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
				// Stops parent views from taking over the gesture once it is known to be
				// horizontal.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.abortAnimation();
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, 3 pages of width 480 allow scrollX from 0 to 960; a single child or
			// none gives 0.
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			int sx = getScrollX() + (int) (lastX - x);
			scrollTo(Math.max(0, Math.min(max, sx)), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.computeCurrentVelocity(1000);
			float v = tracker.getXVelocity();
			tracker.recycle();
			tracker = null;
			dragging = false;
			int w = getWidth();
			int offset = getScrollX() - curPage * w;
			int page = curPage;
			// With w 480 and curPage 0: scrollX 200 gives offset 200 > 160, so the next page;
			// offset 100 with a leftward fling of -2000 px/s beyond minFling also gives the next
			// page; otherwise the view returns to curPage.
			if (offset > 0 && (v < -minFling || offset > w / 3)) {
				page++;
			} else if (offset < 0 && (v > minFling || -offset > w / 3)) {
				page--;
			}
			snapTo(page);
			break;
		}
		return true;
	}

	private void snapTo(int page) {
		// Clamped to the page range; with no children, min gives -1 and max lifts it to 0.
		curPage = Math.max(0, Math.min(getChildCount() - 1, page));
		int dx = curPage * getWidth() - getScrollX();
		// Already in position, so settle now; no animation is started and computeScroll would
		// never finish one.
		if (dx == 0) {
			settled();
			return;
		}
		scroller.startScroll(getScrollX(), 0, dx, 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs once per frame while an animation is active; invalidate requests the next frame
		// until the scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			if (scroller.isFinished()) {
				settled();
			} else {
				invalidate();
			}
		}
	}

	// Tells the listener when a different page has come to rest.
	private void settled() {
		if (curPage != shownPage) {
			shownPage = curPage;
			if (pageListener != null) {
				pageListener.page(curPage);
			}
		}
	}
}
