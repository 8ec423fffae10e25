/*
 * Settings screen: a toolbar activity hosting the framework PreferenceFragment Settings, which is
 * filled from R.xml.preferences. The night and fullscreen flags inherited from AppCompatWrapper
 * are applied before the layout is set.
 */
package evtebex.kancional;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;

/**
 * Settings: a switch for each key that AppCompatWrapper reads. MainScreen.onStart restarts the
 * menu when one changed.
 */
public class Preference extends AppCompatWrapper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (night) setTheme(R.style.Dark);
        if (fullscreen) {
            // Must come before setContentView, or the framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_preference);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.action_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the existing Settings, so it is only added
        // on the first creation.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(R.id.preferences, new Settings()).commit();
    }

    /**
     * Static, so the framework can recreate it through its no-argument constructor.
     */
    public static class Settings extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
