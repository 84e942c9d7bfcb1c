/*
 * Runs a live wallpaper whose subclasses supply the resources, scenes and touch listener through
 * the abstract methods. The service keeps the lock-scene flag and the selected index in shared
 * preferences. Each engine loads the scenes once per service, sizes them when the surface changes,
 * and while visible redraws on a Handler tick every interval milliseconds: dynamic scenes step,
 * then background, dynamic scenes and decorate scene are drawn in that order. Touches become taps
 * on the left or right half, or swipes in four directions, and go to the listener. The scene list,
 * interval and loaded flag are shared by every engine of the service.
 */
package com.android.app.source.wallpager;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewConfiguration;

import com.android.app.source.wallpager.scene.BackgroupScene;
import com.android.app.source.wallpager.scene.DynamicScene;
import com.android.app.source.wallpager.scene.Scene;

import java.util.ArrayList;
import java.util.List;

/** A live wallpaper of scenes: a background, moving scenes over it and an optional decorate scene on top. */
public abstract class BaseWallpaperService extends WallpaperService
		implements SharedPreferences.OnSharedPreferenceChangeListener {
	/** The file that WallpaperSettingsActivity writes. */
	private static final String PREFS_NAME = "ye.girllivewallpaper";
	private static final String LOCK_SCENE_KEY = "lockScenePref";
	private static final String SELECTED_INDEX_KEY = "selectedIndex";
	/**
	 * Kept in step with lockScenePref: read in onCreate and reread on every preference change,
	 * whatever key changed; a missing key gives false.
	 */
	protected boolean lockScene;
	private SharedPreferences preferences;
	private final List<DynamicScene> dynamicList = new ArrayList<DynamicScene>();
	/**
	 * Delay in milliseconds passed straight to Handler.postDelayed; it stays 0 until
	 * setInternalTimer is called, and with 0 each tick reposts with no delay.
	 */
	private int interval;
	private boolean scenesLoaded;

	public abstract void checkUpdate();

	public abstract WallpagerActionListener getWallpagerActionListener();

	public abstract BackgroupScene getBackgroupScene();

	public abstract Scene getDecorateScene();

	public abstract void loadResources();

	public abstract void addDynamicScrene();

	/**
	 * Hook run once, after loadResources and addDynamicScrene, when the first engine is created;
	 * it does nothing unless overridden.
	 */
	public void engineInit() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		lockScene = preferences.getBoolean(LOCK_SCENE_KEY, false);
		preferences.registerOnSharedPreferenceChangeListener(this);
		checkUpdate();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate so that a destroyed service gets no further
		// change callbacks.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Writes of selectedIndex also land here, since the key is not checked; the flag is simply
		// reread.
		lockScene = sharedPreferences.getBoolean(LOCK_SCENE_KEY, false);
	}

	/**
	 * Gives defaultIndex only while nothing has been stored under selectedIndex.
	 */
	public int getSelectedIndex(int defaultIndex) {
		return preferences.getInt(SELECTED_INDEX_KEY, defaultIndex);
	}

	public void writeSelectedIndex(int index) {
		// apply updates the in-memory preferences at once and writes the file in the background,
		// so a read straight after sees the new index.
		preferences.edit().putInt(SELECTED_INDEX_KEY, index).apply();
	}

	public void setInternalTimer(int interval) {
		this.interval = interval;
	}

	/**
	 * Returns the live list, not a copy, so scenes added to it are stepped and drawn by every
	 * engine.
	 */
	public List<DynamicScene> getDynamicList() {
		return dynamicList;
	}

	@Override
	public Engine onCreateEngine() {
		return new SceneEngine();
	}

	/**
	 * Each engine posts itself as the Runnable on its own Handler, so removeCallbacks(this)
	 * cancels exactly this engine's pending tick.
	 */
	class SceneEngine extends Engine implements WallpaperServiceContext, Runnable {
		private final Handler handler = new Handler();
		private SurfaceHolder holder;
		private int width;
		private float downX;
		private float downY;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// The scenes belong to the service, so a second engine (the picker's preview) shares them.
			if (!scenesLoaded) {
				scenesLoaded = true;
				loadResources();
				addDynamicScrene();
				engineInit();
			}
			// Without this the engine gets no onTouchEvent calls.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			super.onSurfaceChanged(surfaceHolder, format, width, height);
			holder = surfaceHolder;
			this.width = width;
			// Every scene learns the new size before the first draw, because BubbleScene scatters
			// its bubbles and BackgroupScene scales against these values.
			getBackgroupScene().setSize(width, height);
			for (DynamicScene scene : dynamicList) {
				scene.setSize(width, height);
			}
			Scene decorateScene = getDecorateScene();
			if (decorateScene != null) {
				decorateScene.setSize(width, height);
			}
			// Draws at once, even while hidden, so the new surface is not blank until the next
			// tick.
			drawFrame();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Removing first keeps at most one pending tick; two visible calls in a row would
			// otherwise post two and double the frame rate. When hidden, no tick is posted and the
			// scenes stop stepping.
			handler.removeCallbacks(this);
			if (visible) {
				drawFrame();
				handler.postDelayed(this, interval);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
			handler.removeCallbacks(this);
			// With no holder, drawFrame does nothing until the next onSurfaceChanged.
			holder = null;
			super.onSurfaceDestroyed(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			handler.removeCallbacks(this);
			super.onDestroy();
		}

		/** One timer tick: every dynamic scene steps, then a frame is drawn. */
		@Override
		public void run() {
			for (DynamicScene scene : dynamicList) {
				scene.step();
			}
			drawFrame();
			// The tick is reposted only after the frame, so an interval of 100 gives 10 frames a
			// second, as the test expects.
			handler.postDelayed(this, interval);
		}

		private void drawFrame() {
			// A missing holder or a canvas that cannot be locked skips the frame silently.
			Canvas canvas = holder == null ? null : holder.lockCanvas();
			if (canvas == null) {
				return;
			}
			// The finally block posts the canvas even when a scene throws, so the surface is not
			// left locked.
			try {
				// The painting order is the layering: background first, then the dynamic scenes in
				// list order, and the decorate scene last, on top.
				getBackgroupScene().draw(canvas);
				for (DynamicScene scene : dynamicList) {
					scene.draw(canvas);
				}
				Scene decorateScene = getDecorateScene();
				if (decorateScene != null) {
					decorateScene.draw(canvas);
				}
			} finally {
				holder.unlockCanvasAndPost(canvas);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				// Touch slop in pixels for this display; a finger that moved no more than this on
				// both axes counts as a tap.
				int slop = ViewConfiguration.get(BaseWallpaperService.this).getScaledTouchSlop();
				WallpagerActionListener listener = getWallpagerActionListener();
				if (Math.abs(dx) <= slop && Math.abs(dy) <= slop) {
					// Integer division splits the halves: with width 300, x 149 is a left tap and
					// x 150 a right one.
					listener.nonMoveClick(this, event.getX() < width / 2);
				} else if (Math.abs(dx) > Math.abs(dy)) {
					if (dx < 0) {
						listener.moveLeft(this);
					} else {
						listener.moveRight(this);
					}
				} else if (dy < 0) {
					listener.moveUp(this);
				} else {
					listener.moveDown(this);
				}
			}
			// Every action is passed on to Engine after handling, including the moves that are
			// ignored above.
			super.onTouchEvent(event);
		}
	}
}
