package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import activity.SizeCallBack;

/**
 * Sliding side menu: a transparent spacer and the page side by side; scrolled to the page the menu
 * is shut, scrolled to 0 the page slides right and uncovers the menu list lying under this view.
 * Only clickMenuBtn moves it.
 */
public class SildMenuHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Read from outside to know whether the menu is out.
	 */
	public boolean menuOut;
	private View menuBtn;
	private int spacerWidth;
	private boolean shutPending;
	private KeyboardCloseListener keyboardCloseListener;

	public interface KeyboardCloseListener {
		void closeKeyClose();
	}

	public SildMenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}

	/** children[0]: the spacer, children[1]: the page; menu: the list under this view. */
	public void initViews(View[] children, final SizeCallBack sizeCallBack,
			final ListView menu) {
		final LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
		// The spacer starts empty, so the page and its button sit at the left until sized.
		for (int i = 0; i < children.length; i++) {
			row.addView(children[i], new LinearLayout.LayoutParams(i == 0 ? 0
					: LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		final View spacer = children[0];
		final View page = children[1];
		getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int w = getWidth();
						// Before the first layout the width is 0; keep listening until it is
						// known.
						if (w == 0) {
							return;
						}
						// Removed first so the sizing below runs only once; later layouts keep
						// these sizes.
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// The page, still at this view's left, will take these bounds.
						int[] loc = new int[2];
						getLocationInWindow(loc);
						sizeCallBack.onGlobalLayout();
						sizeCallBack.getViewSize(loc[0], loc[1], loc[0] + w,
								loc[1] + getHeight());
						spacerWidth = sizeCallBack.getSpacerWidth();
						spacer.setLayoutParams(new LinearLayout.LayoutParams(
								spacerWidth, LayoutParams.MATCH_PARENT));
						// The page takes this view's full width, so scrolled to spacerWidth it
						// fills the view exactly.
						page.setLayoutParams(new LinearLayout.LayoutParams(w,
								LayoutParams.MATCH_PARENT));
						ViewGroup.LayoutParams lp = menu.getLayoutParams();
						// The menu list matches the spacer, so opening uncovers exactly the whole
						// menu.
						lp.width = spacerWidth;
						menu.setLayoutParams(lp);
						// Scrolled once the new sizes are laid out (onLayout).
						shutPending = true;
					}
				});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (shutPending) {
			shutPending = false;
			// Scrolling in onGlobalLayout would be clamped to the old content width, where the
			// spacer is still 0; only here is the wider content laid out.
			scrollTo(menuOut ? 0 : spacerWidth, 0);
		}
	}

	/** The button that slides the menu; it shows as selected while the menu is out. */
	public void setMenuBtn(View menuBtn) {
		this.menuBtn = menuBtn;
	}

	public void setKeyboardCloseListener(KeyboardCloseListener l) {
		keyboardCloseListener = l;
	}

	/** Slides the page open or shut. */
	public void clickMenuBtn() {
		menuOut = !menuOut;
		// The keyboard is closed only when opening, not when shutting.
		if (menuOut && keyboardCloseListener != null) {
			keyboardCloseListener.closeKeyClose();
		}
		scrollTo(menuOut ? 0 : spacerWidth, 0);
		if (menuBtn != null) {
			menuBtn.setSelected(menuOut);
		}
	}

	// No scrolling by hand: the page's own views get their touches.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	// A touch on the open spacer is not taken, so it reaches the menu underneath.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Example: spacerWidth 240, menu out (scrollX 0): a touch at x 100 is not taken, one at
		// 300 is. When shut, scrollX is 240, so every touch is taken.
		return ev.getX() + getScrollX() >= spacerWidth;
	}
}
