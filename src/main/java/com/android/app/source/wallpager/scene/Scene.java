/*
 * Base of every layer: it keeps the size from setSize for subclasses to lay out against and leaves
 * drawing to them.
 */
package com.android.app.source.wallpager.scene;

import android.graphics.Canvas;

public abstract class Scene {
	protected int width;
	protected int height;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public abstract void draw(Canvas canvas);
}
