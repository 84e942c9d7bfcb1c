/*
 * A live wallpaper service that cycles through a list of background images and draws bubbles on
 * top, handing both to scenes owned by the base service. loadResources turns the names in a string
 * array resource into drawable ids. It takes the starting index from getSelectedIndex(0) and
 * resets it to 0 if it is out of range, then decodes that background and seven bubble bitmaps.
 * getBackgroupScene builds the background scene lazily, so the scene starts with whatever
 * background holds at its first request. Clicks move the index forward or back with wraparound,
 * unless lockScene is set, and swap the scene's bitmap.
 */
package com.android.emily.wallpaper.bird;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.app.source.OpenContextImpl;
import com.android.app.source.wallpager.BaseWallpaperService;
import com.android.app.source.wallpager.WallpagerActionListener;
import com.android.app.source.wallpager.WallpaperServiceContext;
import com.android.app.source.wallpager.scene.BackgroupScene;
import com.android.app.source.wallpager.scene.BubbleScene;
import com.android.app.source.wallpager.scene.Scene;

import java.io.IOException;
import java.io.InputStream;

public class MyWallpaperService extends BaseWallpaperService{
	public static final String TAG="MyWallpaperService";
	private MyWallpagerActionListener listener;
	private BackgroupScene backgroupScene;
	private int[] bgIds;
	private Bitmap background;
	private Bitmap[] bubbles;
	private int curIndex=0;
	private String[] bgImageIds;
	private Scene decorateScene;
	@Override
	public void checkUpdate() {
		Log.d(TAG, "onStart checkUpdate");
		try {
			// Any Exception thrown by the bind is discarded, so checkUpdate does not pass it on.
			OpenContextImpl.startBind(this, "updateVersion");
		} catch (Exception e) {
		}
	}
	@Override
	public WallpagerActionListener getWallpagerActionListener() {
		// Created on first request, and the same instance is returned on every later call.
		if(listener==null){
			listener=new MyWallpagerActionListener();
		}
		return listener;
	}
	public class MyWallpagerActionListener implements WallpagerActionListener{

		@Override
		public void moveUp(WallpaperServiceContext servicecontext) {
		}
        @Override
		public void moveDown(WallpaperServiceContext servicecontext) {
        }
        @Override
		public void moveLeft(WallpaperServiceContext servicecontext) {
        }
        @Override
		public void moveRight(WallpaperServiceContext servicecontext) {
        }
        @Override
		public void nonMoveClick(WallpaperServiceContext servicecontext,boolean leftClick) {
        	// Wraparound example with three images: a right click at index 2 gives 3, which resets
        	// to 0. A left click at 0 gives -1, which becomes 2.
        	if (!lockScene) {
				// bgImageIds and bgIds have the same length, because loadResources sizes bgIds
				// from bgImageIds.
				int max = bgImageIds.length;
				if (leftClick) {
					curIndex--;
				} else {
					curIndex++;
				}
				if (curIndex >= max) {
					curIndex = 0;
				} else {
					if (curIndex < 0) {
						curIndex = max - 1;
					}
				}
				Resources res = getResources();
				try (InputStream in = res.openRawResource(bgIds[curIndex])) {
					background = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
				}
				// This call also creates the background scene if it does not exist yet.
				getBackgroupScene().setBackgroupBitmap(background);
				// Passes the new index on, so that getSelectedIndex can return it at the next
				// loadResources.
				writeSelectedIndex(curIndex);
			}
        }
	}
	@Override
	public BackgroupScene getBackgroupScene() {
		if(backgroupScene==null){
			backgroupScene=new BackgroupScene(this,background);
			backgroupScene.setScaleEnable(true);
		}
		return backgroupScene;
	}
	@Override
	public void engineInit() {
		super.engineInit();
		setInternalTimer(100);
	}
	@Override
	public Scene getDecorateScene() {
		return decorateScene;
	}
	@Override
	public void loadResources() {
		Resources res = getResources();
		bgImageIds= res.getStringArray(R.array.bg_img);
		bgIds=new int[bgImageIds.length];
		for (int i = 0; i < bgImageIds.length; i++) {
			// getIdentifier returns 0 when no drawable has that name.
			bgIds[i]=res.getIdentifier(bgImageIds[i], "drawable", getPackageName());
		}
		
		curIndex=getSelectedIndex(0);
		// Any stored index outside the array falls back to the first image.
		if(curIndex>=bgIds.length||curIndex<0){
			curIndex=0;
		}
		try (InputStream in = res.openRawResource(bgIds[curIndex])) {
			background = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
		}
		
		//bubble
		bubbles=new Bitmap[7];
		for (int i = 0; i < bubbles.length; i++) {
			// Looks up the drawables named bubble1 through bubble7.
			int id=res.getIdentifier("bubble"+(i+1), "drawable", getPackageName());
			try (InputStream in = res.openRawResource(id)) {
				bubbles[i]=BitmapFactory.decodeStream(in);
			} catch (IOException e) {
			}
		}
		
	}
	@Override
	public void addDynamicScrene() {
		getDynamicList().add(new BubbleScene(this, bubbles, 10));
	}
}
