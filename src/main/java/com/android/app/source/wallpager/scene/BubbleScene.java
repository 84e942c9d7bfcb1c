/*
 * Keeps count bubbles in parallel arrays of position and speed, scattered at random by setSize and
 * lifted by step. Bubble i uses bitmap i modulo the number of bitmaps, so with fewer bitmaps than
 * bubbles the bitmaps repeat.
 */
package com.android.app.source.wallpager.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.android.app.source.wallpager.BaseWallpaperService;

import java.util.Random;

/** Bubbles that rise at their own speeds and come back at the bottom when they leave the top. */
public class BubbleScene extends DynamicScene {
	private final Random random = new Random();
	private final Bitmap[] bubbles;
	private final float[] x;
	private final float[] y;
	private final int[] speed;

	public BubbleScene(BaseWallpaperService service, Bitmap[] bubbles, int count) {
		this.bubbles = bubbles;
		x = new float[count];
		y = new float[count];
		speed = new int[count];
		for (int i = 0; i < count; i++) {
			// The speed is 2 to 7 pixels per step, since nextInt(6) gives 0 to 5.
			speed[i] = 2 + random.nextInt(6);
		}
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
		for (int i = 0; i < x.length; i++) {
			// nextInt throws for a width or height of zero, so setSize needs a positive size;
			// every resize scatters all bubbles again.
			x[i] = random.nextInt(width);
			y[i] = random.nextInt(height);
		}
	}

	@Override
	public void step() {
		for (int i = 0; i < y.length; i++) {
			y[i] -= speed[i];
			// A bubble wraps only once its bottom edge has passed the top: a 40-pixel bubble at y
			// -41 goes back to y equal to height, just below the bottom, at a new random x.
			if (y[i] + bubbles[i % bubbles.length].getHeight() < 0) {
				y[i] = height;
				x[i] = random.nextInt(width);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		for (int i = 0; i < x.length; i++) {
			canvas.drawBitmap(bubbles[i % bubbles.length], x[i], y[i], null);
		}
	}
}
