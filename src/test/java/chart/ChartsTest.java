/*
 * Renders each chart view into a fixed 400 by 300 bitmap with native graphics. It then checks the
 * drawn shapes by scanning for pixels of an exact colour. The helpers measure and lay out the view
 * before drawing. They then count matching pixels, find the longest vertical run or find the
 * highest matching row, and the tests compare those numbers with the ratios or order of the input
 * values.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTest {
	/**
	 * Each scan helper uses H as its row bound, and the bar centres in the stacked bar test are
	 * derived from W.
	 */
	static final int W = 400, H = 300;

	static Bitmap draw(View v) {
		// EXACTLY specs force the size whatever the view asks for. The layout must follow the
		// measure and come before the draw, or the view draws at zero size.
		v.measure(MeasureSpec.makeMeasureSpec(W, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(H, MeasureSpec.EXACTLY));
		v.layout(0, 0, W, H);
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Pixels of exactly that colour in the columns from x0 to x1. */
	static int count(Bitmap b, int color, int x0, int x1) {
		int n = 0;
		for (int x = x0; x < x1; x++)
			for (int y = 0; y < H; y++)
				if (b.getPixel(x, y) == color)
					n++;
		return n;
	}

	/** The longest unbroken run of that colour down column x. */
	static int run(Bitmap b, int color, int x) {
		int best = 0, cur = 0;
		for (int y = 0; y < H; y++) {
			// Any other colour resets the count. So for a column reading white, white, grey, white
			// the result is 2, not 3.
			cur = b.getPixel(x, y) == color ? cur + 1 : 0;
			best = Math.max(best, cur);
		}
		return best;
	}

	@Test
	public void barsStandAsHighAsTheirValues() {
		View v = new SalesStackedBarChart().executeView(RuntimeEnvironment.getApplication(),
				new String[] { "合肥", "马鞍山市", "芜湖", "宿州", "淮北" }, new double[] { 80, 40, 20, 60, 10 });
		Bitmap b = draw(v);
		// x from 0.5 to 5.5 across the plot between the margins 35 and 20: bar i is centred at 35 + (i - 0.5) * 69
		int[] h = new int[5];
		for (int i = 0; i < 5; i++)
			h[i] = run(b, Color.WHITE, 35 + (int) ((i + 0.5) * 69));
		// The shortest bar must be more than 5 pixels, or the ratios below would mostly measure
		// rounding.
		assertTrue(Arrays.toString(h), h[4] > 5);
		// The expected ratios are 80/40 = 2, 60/20 = 3 and 80/10 = 8. The tolerance widens as the
		// smaller bar gets shorter, because one pixel weighs more.
		assertEquals(Arrays.toString(h), 2.0, h[0] / (double) h[1], 0.1);
		assertEquals(Arrays.toString(h), 3.0, h[3] / (double) h[2], 0.15);
		assertEquals(Arrays.toString(h), 8.0, h[0] / (double) h[4], 0.5);
	}

	@Test
	public void lineDrawsBothSeries() {
		LineChart c = new LineChart();
		double[] x = { 1, 2, 3, 4, 5, 6, 7 };
		c.addParameter(new String[] { "本市", "全国" }, new String[] { "1", "2", "3", "4", "5", "6", "7" },
				Arrays.asList(x, x), Arrays.asList(new double[] { 60, 62, 58, 61, 65, 63, 64 },
						new double[] { 20, 30, 40, 50, 60, 70, 90 }));
		Bitmap b = draw(c.executeView(RuntimeEnvironment.getApplication()));
		assertTrue(count(b, Color.WHITE, 0, W) > 50);
		// the red series rises: its highest pixel on the right stands above its highest on the left
		assertTrue(top(b, Color.RED, W / 2, W) < top(b, Color.RED, 0, W / 2));
	}

	/**
	 * Scans rows from the top, so a smaller result means higher on screen. It returns H when no
	 * pixel matches.
	 */
	static int top(Bitmap b, int color, int x0, int x1) {
		for (int y = 0; y < H; y++)
			for (int x = x0; x < x1; x++)
				if (b.getPixel(x, y) == color)
					return y;
		return H;
	}

	@Test
	public void doughnutSlicesFollowTheirValues() {
		BudgetDoughnutChart c = new BudgetDoughnutChart();
		c.addParameter(Arrays.asList("50%", "25%", "15%", "10%"), Arrays.asList(50.0, 25.0, 15.0, 10.0));
		Bitmap b = draw(c.executeView(RuntimeEnvironment.getApplication()));
		// The four colours must appear in the order of the values 50, 25, 15 and 10, so their
		// pixel counts must fall in that order, with the smallest slice still above 500 pixels.
		int[] n = { count(b, Color.rgb(159, 76, 76), 0, W), count(b, Color.rgb(191, 135, 62), 0, W),
				count(b, Color.rgb(51, 51, 51), 0, W), count(b, Color.rgb(91, 117, 160), 0, W) };
		assertTrue(Arrays.toString(n), n[0] > n[1] && n[1] > n[2] && n[2] > n[3] && n[3] > 500);
	}
}
