/*
 * Lists every favorite song and life entry in one RecyclerView. onCreate sorts App.songs by
 * number, builds the rows by asking checkFavorite about each record in App.songs.db and
 * App.life.db, and shows a red snackbar when nothing is found. When the activity restarts, entries
 * in both favorites lists that carry the remove mark are unset. The activity then finishes and
 * relaunches itself with its own intent, so the list is built again. A failure reading the App
 * data opens Splash.
 */
package evtebex.kancional;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class FavoritesList extends AppCompatWrapper
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (night) setTheme(R.style.Dark);
		try {
			// Sorting first makes the song rows come out in number order. If App.songs is not
			// ready this throws, and Splash starts with the "null" extra set.
			App.songs.sorting(App.byNumber);
		} catch (Exception e) {
			Intent intent = new Intent(this, Splash.class);
			intent.putExtra("null", true);
			startActivity(intent);
		}

		if (fullscreen)
		{
			// Must come before setContentView below, since Android rejects window feature requests
			// once content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (sleep) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_main_screen);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.action_favorite);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		List<RowData> list = getRowList();

		LinearLayoutManager layoutManager = new LinearLayoutManager(FavoritesList.this);

		RecyclerView recyclerView = findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager);

		RecyclerViewAdapter adapter = new RecyclerViewAdapter(FavoritesList.this, list, true);
		recyclerView.setAdapter(adapter);

		if (list == null || list.size() == 0)
		{
			Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.emptyList, Snackbar.LENGTH_LONG).setDuration(7000);
			snackbar.getView().setBackgroundColor(getResources().getColor(R.color.red));
			snackbar.show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		try {
			// i advances only past kept entries; after unSetFavorite the same index is read again,
			// so the loop ends only when that call takes the entry out of the list.
			for (int i = 0; i < App.songs.favorites.size(); )
			{
				if (App.songs.favorites.get(i).getRemove())
				{
					Favorites tmp = App.songs.favorites.get(i);
					App.songs.unSetFavorite(tmp.getNumber(), tmp.getDodatek(), tmp.getBalik());
				}
				else i++;
			}
			for (int i = 0; i < App.life.favorites.size(); )
			{
				if (App.life.favorites.get(i).getRemove())
				{
					Favorites tmp = App.life.favorites.get(i);
					App.life.unSetFavorite(tmp.getNumber(), tmp.getDodatek(), tmp.getBalik());
				}
				else i++;
			}
		} catch (Exception e) { startActivity(new Intent(this, Splash.class)); }
		// Relaunching with the same intent rebuilds the list, so the removed favorites no longer
		// show.
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	private List<RowData> getRowList()
	{
		List<RowData> toReturn = new ArrayList<RowData>();
		try {
			for (int i = 0; i < App.songs.db.size(); i++)
				if (App.songs.checkFavorite(App.songs.db.get(i).id, App.songs.db.get(i).dodatek, App.songs.db.get(i).balik))
					toReturn.add(new RowData(App.songs.db.get(i).id, App.songs.db.get(i).name, App.songs.db.get(i).skupina, App.songs.db.get(i).dodatek, App.songs.db.get(i).plugin, App.songs.db.get(i).balik));

			// Life rows get the life string as their group and "life" as dodatek, which sets them
			// apart from song rows.
			for (int i = 0; i < App.life.db.size(); i++)
				if (App.life.checkFavorite(App.life.db.get(i).id, App.life.db.get(i).dodatek, App.life.db.get(i).balik))
					toReturn.add(new RowData(App.life.db.get(i).id, App.life.db.get(i).name, getResources().getString(R.string.life), "life", App.life.db.get(i).plugin, App.life.db.get(i).balik));
		} catch (Exception e) {
			e.printStackTrace();
			Intent intent = new Intent(this, Splash.class);
			finish();
			startActivity(intent);
			// A null result still reaches onCreate, which treats it like an empty list and shows
			// the snackbar.
			toReturn = null;
		}

		return toReturn;
	}
}
