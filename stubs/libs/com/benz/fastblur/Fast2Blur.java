/*
 * Replacement for the blur library (com.benz.fastblur), which no registry serves: blurs the given
 * bitmap in place with a box blur of the given radius (a horizontal then a vertical pass) and
 * returns it. An immutable bitmap can't be changed: Bitmap.setPixels throws IllegalStateException.
 */
package com.benz.fastblur;

import android.graphics.Bitmap;

public class Fast2Blur {

	public static Bitmap build(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		if (radius < 1 || w == 0 || h == 0)
			return bitmap;
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		blur(pix, tmp, w, h, radius, 1, w);
		blur(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 沿一个方向的盒式模糊：lines 行，每行 len 个点，点间距 step，行间距 lineStep */
	private static void blur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
