package activity;

import android.widget.ImageView;

/**
 * Sizes the sliding menu so the page's menu button stays on screen when the menu is out.
 */
public class SizeCallBackForMenu implements SizeCallBack {
	private ImageView menuBtn;
	// Right edge of the menu button, in window coordinates.
	private int btnRight;
	private int spacerWidth;

	public SizeCallBackForMenu(ImageView menuBtn) {
		this.menuBtn = menuBtn;
	}

	/** Layout is done: measure where the menu button ends. */
	@Override
	public void onGlobalLayout() {
		int[] loc = new int[2];
		menuBtn.getLocationInWindow(loc);
		btnRight = loc[0] + menuBtn.getWidth();
	}

	/** The page's bounds (window coordinates) with the menu shut: all but the button's strip opens. */
	@Override
	public void getViewSize(int left, int top, int right, int bottom) {
		// Example: right 1080 and button ending at 120 give a spacer of 960. Before the first
		// layout btnRight is 0, so the spacer is the full width.
		spacerWidth = Math.max(0, right - Math.max(left, btnRight));
	}

	@Override
	public int getSpacerWidth() {
		return spacerWidth;
	}
}
