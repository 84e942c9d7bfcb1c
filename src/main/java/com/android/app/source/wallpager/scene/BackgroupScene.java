/*
 * Draws one bitmap from the top-left corner, either at its own size or, when scaling is on,
 * stretched over the size given to setSize; the bitmap can be swapped between frames.
 */
package com.android.app.source.wallpager.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.android.app.source.wallpager.BaseWallpaperService;

public class BackgroupScene extends Scene {
	private Bitmap bitmap;
	private boolean scaleEnable;

	public BackgroupScene(BaseWallpaperService service, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setScaleEnable(boolean scaleEnable) {
		this.scaleEnable = scaleEnable;
	}

	public void setBackgroupBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		if (scaleEnable) {
			// A null source rectangle takes the whole bitmap and stretches it to width by height
			// without keeping its aspect ratio.
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), null);
		} else {
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
	}
}
