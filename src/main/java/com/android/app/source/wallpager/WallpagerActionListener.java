/*
 * Receives an engine's gestures: four swipe directions and a tap, with leftClick true when the tap
 * was on the left half.
 */
package com.android.app.source.wallpager;

public interface WallpagerActionListener {
	void moveUp(WallpaperServiceContext servicecontext);
	void moveDown(WallpaperServiceContext servicecontext);
	void moveLeft(WallpaperServiceContext servicecontext);
	void moveRight(WallpaperServiceContext servicecontext);
	void nonMoveClick(WallpaperServiceContext servicecontext, boolean leftClick);
}
