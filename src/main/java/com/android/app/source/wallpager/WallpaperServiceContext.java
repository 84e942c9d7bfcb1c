package com.android.app.source.wallpager;

/** What the engine hands to a WallpagerActionListener. */
public interface WallpaperServiceContext {
}
