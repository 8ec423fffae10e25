/*
 * Shows a tabbed pager whose toolbar title depends on a mode read from the launching intent, after
 * applying theme, fullscreen and keep-awake window options.
 */
package evtebex.kancional;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class Table extends AppCompatWrapper {
		
	PagerAdapter pagerAdapter; 
	TabLayout tabLayout;
	ViewPager viewPager;
	Toolbar toolbar;
	
	/**
	 * Static, so these values are shared across the process and overwritten each time this
	 * activity is created.
	 */
	public static int type;
	public static String search;
	public static int noResults;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so the inflated views use it.
		if (night) {
			setTheme(R.style.Dark);
		}
		if (fullscreen) {
			// Android requires window features to be requested before setContentView, otherwise it
			// throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (sleep) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activitiy_table);
		// A missing type extra falls back to byNumber, noResults falls back to 0, and search may
		// be null.
		type = getIntent().getIntExtra("type", App.byNumber);
		search = getIntent().getStringExtra("search");
		noResults = getIntent().getIntExtra("noResults", 0);
		pagerAdapter = new PagerAdapter(getSupportFragmentManager(), Table.this.getApplicationContext());
		toolbar = findViewById(R.id.toolbar);
		// A type matching no case leaves the toolbar title unchanged.
		switch (type) {
			case App.byNumber: toolbar.setTitle(R.string.chooseNumber); break;
			case App.byName: toolbar.setTitle(R.string.chooseLetter); break;
			case App.byGroup: toolbar.setTitle(R.string.chooseGroup); break;
			case App.searchResultNumber:
			case App.searchResultString: toolbar.setTitle(R.string.search); break;
			case App.plugin: toolbar.setTitle(R.string.action_plugins); break;
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tabLayout = this.findViewById(R.id.tab_layout);
		viewPager = this.findViewById(R.id.view_pager);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setTabsFromPagerAdapter(pagerAdapter);
		// Links tab selection and pager paging in both directions.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
	}
}
