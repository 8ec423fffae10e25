/*
 * Lists every entry of App.life.db in stored order, one row each, through MainRecyclerViewAdapter
 * in life mode, which shows each row's id as its number. Theme, fullscreen and keep-screen-on
 * follow the night, fullscreen and sleep flags of AppCompatWrapper.
 */
package evtebex.kancional;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Life extends AppCompatWrapper
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (night) setTheme(R.style.Dark);
		if (fullscreen)
		{
			// Must run before setContentView, since Android rejects window feature requests once
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (sleep) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_main_screen);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.life);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		List<MainRowData> list = getRowList();

		LinearLayoutManager layoutManager = new LinearLayoutManager(Life.this);

		RecyclerView recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager);

		// true selects the life row layout; the app's package name becomes the adapter's balik.
		MainRecyclerViewAdapter adapter = new MainRecyclerViewAdapter(Life.this, list, true, this.getPackageName());

		recyclerView.setAdapter(adapter);
	}

	private List<MainRowData> getRowList()
	{
		List<MainRowData> toReturn = new ArrayList<MainRowData>();
		try {
			for (int i = 0; i < App.life.db.size(); i++)
				toReturn.add(new MainRowData(App.life.db.get(i).id, App.life.db.get(i).name, App.life.db.get(i).dodatek, App.life.db.get(i).balik));
		} catch (Exception e) { startActivity(new Intent(this, Splash.class)); }
		return toReturn;
	}
}
