/*
 * Runs the real service under Robolectric with native graphics, handing the engine a proxy
 * SurfaceHolder whose every locked canvas paints into one shared bitmap and counts a frame. Tests
 * read results from three places: pixel shares of the three background colours in that bitmap, the
 * frame counter while the main looper is advanced, and the stored preferences. start builds a new
 * service each time, so the stored index and lock flag carry over between starts only through
 * SharedPreferences.
 */
package com.android.emily.wallpaper.bird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Drives the wallpaper as the host does: service, engine, surface, visibility and touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	private static final int W = 300, H = 500;
	/**
	 * Solid colours of the three backgrounds the tests switch between; share compares pixels with
	 * them for exact equality.
	 */
	private static final int I1 = Color.rgb(70, 130, 220), I2 = Color.rgb(60, 170, 80), I3 = Color.rgb(230, 140, 40);
	private final Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
	private int frames;
	/**
	 * Every method other than lockCanvas returns null, so unlockCanvasAndPost does nothing and
	 * each frame overwrites the last one in the same bitmap.
	 */
	private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
				if (method.getName().equals("lockCanvas")) {
					frames++;
					return new Canvas(frame);
				}
				return null;
			});

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ye.girllivewallpaper", 0);
	}

	private WallpaperService.Engine start() {
		// Creating the service runs its onCreate, which reads preferences and checks for updates;
		// the engine is then created, sized and made visible in the host's order.
		WallpaperService.Engine engine = Robolectric.buildService(MyWallpaperService.class).create().get().onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Percent of the frame in this colour; the bubbles cover the rest. */
	private int share(int color) {
		int[] pixels = new int[W * H];
		frame.getPixels(pixels, 0, W, 0, 0, W, H);
		int n = 0;
		for (int p : pixels) {
			n += p == color ? 1 : 0;
		}
		// Integer division rounds down: 134,999 of 150,000 pixels gives 89, which fails a check of
		// at least 90.
		return n * 100 / pixels.length;
	}

	/** Streams the app's AssetManager holds open. */
	private int openStreams() throws Exception {
		// Reads the private mNumRefs counter by reflection; an equal value before and after an
		// action shows that the action left no asset stream open.
		Field refs = AssetManager.class.getDeclaredField("mNumRefs");
		refs.setAccessible(true);
		return refs.getInt(RuntimeEnvironment.getApplication().getAssets());
	}

	private void touch(WallpaperService.Engine engine, float fromX, float toX) {
		// Both events are at y 250, so only x moves: equal x is a tap, and 250 to 50 is a
		// 200-pixel left swipe. Idling 100 ms lets a tick redraw after the listener's change.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 250, 0));
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 250, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void startShowsStoredBackgroundOverWholeSurface() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ResolveInfo service = app.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		assertEquals(Manifest.permission.BIND_WALLPAPER, service.serviceInfo.permission);
		// Also checks the manifest: the service requires BIND_WALLPAPER and its metadata names the
		// settings activity.
		assertEquals(WallpaperSettingsActivity.class.getName(), new WallpaperInfo(app, service).getSettingsActivity());
		prefs().edit().putInt("selectedIndex", 2).commit();
		int open = openStreams();
		start();
		assertEquals(open, openStreams());
		// Each start picks the background from the stored index, so changing the index between
		// starts changes the colour.
		assertTrue(share(I3) >= 90);
		prefs().edit().putInt("selectedIndex", 3).commit();
		start();
		assertTrue(share(I1) >= 90);
	}

	@Test
	public void bubblesMoveWhileVisibleAndStopWhenHidden() {
		WallpaperService.Engine engine = start();
		// Below 100 percent shows that bubbles are drawn over the background.
		assertTrue(share(I1) < 100);
		Bitmap before = frame.copy(Bitmap.Config.ARGB_8888, false);
		int count = frames;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Ten frames in one second means one tick per 100 ms and no doubled posts; once hidden,
		// the count must not grow at all.
		assertEquals(count + 10, frames);
		assertFalse(before.sameAs(frame));
		engine.onVisibilityChanged(false);
		count = frames;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(count, frames);
	}

	@Test
	public void tapsSwitchAndWrapSwipesDoNot() throws Exception {
		WallpaperService.Engine engine = start();
		int open = openStreams();
		// A right-half tap moves from I1 to I2 without leaving a stream open.
		touch(engine, 250, 250);
		assertTrue(share(I2) >= 90);
		assertEquals(open, openStreams());
		// Two left-half taps from I2 must end on I3, with index 2 stored.
		touch(engine, 50, 50);
		touch(engine, 50, 50);
		assertTrue(share(I3) >= 90);
		assertEquals(2, prefs().getInt("selectedIndex", 0));
		// A horizontal swipe must leave the background unchanged; the right tap after it wraps
		// from I3 to I1.
		touch(engine, 250, 50);
		assertTrue(share(I3) >= 90);
		touch(engine, 250, 250);
		assertTrue(share(I1) >= 90);
		// A left tap followed by a new start must show I3, so the index written by a tap survives
		// into a new service.
		touch(engine, 50, 50);
		start();
		assertTrue(share(I3) >= 90);
	}

	@Test
	public void lockSceneSettingStopsAndRestoresTaps() {
		// Stored before start so that onCreate reads the lock at once; with the lock on, a right
		// tap leaves I1 in place.
		prefs().edit().putBoolean("lockScenePref", true).commit();
		WallpaperService.Engine engine = start();
		WallpaperSettingsActivity activity = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().get();
		assertTrue(((CheckBoxPreference) activity.findPreference("lockScenePref")).isChecked());
		touch(engine, 250, 250);
		assertTrue(share(I1) >= 90);
		// Clicking list position 1 toggles the checkbox, and the running service picks up the
		// change through its preference listener without a restart.
		activity.getListView().performItemClick(null, 1, 0);
		assertFalse(prefs().getBoolean("lockScenePref", true));
		touch(engine, 250, 250);
		assertTrue(share(I2) >= 90);
		activity.getListView().performItemClick(null, 1, 0);
		assertTrue(prefs().getBoolean("lockScenePref", false));
		// With the lock on again, the tap leaves I2 in place.
		touch(engine, 250, 250);
		assertTrue(share(I2) >= 90);
	}

	@Test
	public void startChecksForUpdate() {
		start();
		// OpenContextImpl.startBind logs under its class name, so the first log with that tag
		// shows that checkUpdate ran and passed an action containing updateVersion.
		assertTrue(ShadowLog.getLogsForTag("OpenContextImpl").get(0).msg.contains("updateVersion"));
	}
}
