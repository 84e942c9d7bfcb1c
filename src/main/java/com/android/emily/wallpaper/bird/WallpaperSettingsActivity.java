/*
 * A preference screen, built from the settings XML, that stores its values in a named shared
 * preferences file and shows the saved lockScene choice, unchecked by default.
 */
package com.android.emily.wallpaper.bird;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

public class WallpaperSettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
		// Must match the name read in initValue, so that the checkbox and the stored value use the
		// same file.
		getPreferenceManager().setSharedPreferencesName("ye.girllivewallpaper");
		initValue();
	}
	private void initValue(){
		SharedPreferences shp=getSharedPreferences("ye.girllivewallpaper", MODE_PRIVATE);
		boolean scene=shp.getBoolean("lockScenePref", false);
		// The cast needs the settings XML to declare this key as a CheckBoxPreference.
		CheckBoxPreference cp=(CheckBoxPreference)findPreference("lockScenePref");
		cp.setChecked(scene);
	}
}
