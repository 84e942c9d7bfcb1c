/*
 * Adds step to Scene; the engine calls step on every tick, just before drawing.
 */
package com.android.app.source.wallpager.scene;

/** A scene that moves one step at each timer tick. */
public abstract class DynamicScene extends Scene {
	public abstract void step();
}
