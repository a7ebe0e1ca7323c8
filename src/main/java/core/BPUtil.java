/*
 * A single shared instance makes each captcha: createBitmap picks a fresh random code and draws
 * it, and getCode is read afterwards to check what the user typed against it.
 */
package core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws the register form's captcha: four random letters or digits on a light ground.
 */
public class BPUtil {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ"
			.toCharArray();
	private static final int WIDTH = 120, HEIGHT = 48, LENGTH = 4;
	/**
	 * Lazily created on first use; every caller shares this one instance and therefore its latest
	 * code.
	 */
	private static BPUtil bpUtil;
	private final Random random = new Random();
	private String code;

	public static BPUtil getInstance() {
		if (bpUtil == null) {
			bpUtil = new BPUtil();
		}
		return bpUtil;
	}

	/** Draws a new code; getCode returns it afterwards. */
	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		// Stored before drawing, and replaced by each call, so getCode always matches the most
		// recently drawn image.
		code = sb.toString();
		Bitmap bp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bp);
		c.drawColor(Color.rgb(230, 230, 230));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(32);
		for (int i = 0; i < LENGTH; i++) {
			// Each channel stays below 120, giving dark letters that stand out on the 230-grey
			// ground.
			paint.setColor(Color.rgb(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			// Letters start at x 10, 37, 64 and 91; the baseline is 36 shifted by -4 to +3, so
			// each letter sits at a slightly different height.
			c.drawText(String.valueOf(code.charAt(i)), 10 + i * 27, 36 + random.nextInt(8) - 4, paint);
		}
		// Three random lines drawn over the text add noise.
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			c.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bp;
	}

	public String getCode() {
		return code;
	}
}
