package evtebex.kancional;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of the Song pager: the text of the song at index, its tone line and the favourite star.
 * In favourites mode the star only marks the entry (Favorites.remove), which FavoritesList applies
 * when it comes back.
 */
public class SongFragment extends Fragment
{
	Record rec;
	Favorites fav;
	SongDb table;
	ImageView star;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_song, container, false);
		int index = getArguments().getInt("index");
		boolean life = getArguments().getBoolean("life"), favorite = getArguments().getBoolean("favorite");
		// Same order as Song.changeTitle: favourite songs first, then favourite life texts.
		if (favorite) {
			table = index < App.songs.favorites.size() ? App.songs : App.life;
			fav = table.favorites.get(table == App.songs ? index : index - App.songs.favorites.size());
			rec = table.getById(fav.getNumber(), fav.getDodatek(), fav.getBalik());
		} else {
			table = life ? App.life : App.songs;
			rec = table.db.get(index);
		}

		float textScale = App.SP.getFloat("textScale", 17);
		TextView text = layout.findViewById(R.id.text);
		text.setText(Html.fromHtml(rec.text));
		text.setTextSize(textScale);
		TextView tone = layout.findViewById(R.id.tone);
		tone.setText(rec.nota);
		tone.setTextSize(textScale);
		tone.setVisibility(AppCompatWrapper.note && !rec.nota.isEmpty() ? View.VISIBLE : View.GONE);
		if (AppCompatWrapper.serif) {
			text.setTypeface(Typeface.SERIF);
			tone.setTypeface(Typeface.SERIF, Typeface.ITALIC);
		}

		star = layout.findViewById(R.id.star);
		showStar();
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (fav != null) fav.remove();
				else if (table.checkFavorite(rec.id, rec.dodatek, rec.balik)) table.unSetFavorite(rec.id, rec.dodatek, rec.balik);
				else table.setFavorite(rec.id, rec.dodatek, rec.balik);
				showStar();
			}
		});
		return layout;
	}

	void showStar() {
		boolean on = fav != null ? !fav.getRemove() : table.checkFavorite(rec.id, rec.dodatek, rec.balik);
		star.setImageResource(on ? R.mipmap.star_on : R.mipmap.star_off);
	}
}
