/*
 * Binds RowData items into life_row views showing the number and name, and on a tap starts Song
 * with the row's fields as extras. Each Holder registers its click listener once in its
 * constructor. The Holder also keeps the row it last bound, so a tap always refers to whatever row
 * is currently shown.
 */
package evtebex.kancional;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds song rows (number and name). A tap opens Song at that song; with favorites the Song pager
 * runs over the favorites.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.Holder>
{
	private List<RowData> itemList;
	private Context context;
	/**
	 * Passed on to Song, which then pages over the favourites instead of the whole list.
	 */
	boolean favorites;

	public RecyclerViewAdapter(Context context, List<RowData> itemList, boolean favorites) {
		this.itemList = itemList;
		this.context = context;
		this.favorites = favorites;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.life_row, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		// Kept on the holder so that onClick reads the row it currently shows.
		holder.row = itemList.get(position);
		holder.number.setText(holder.row.id);
		holder.name.setText(holder.row.name);
		if (AppCompatWrapper.serif) holder.name.setTypeface(Typeface.SERIF);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return itemList == null ? 0 : itemList.size();
	}

	class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView number, name;
		RowData row;

		Holder(View view) {
			super(view);
			view.setOnClickListener(this);
			number = view.findViewById(R.id.number);
			name = view.findViewById(R.id.name);
		}

		@Override
		public void onClick(View view) {
			Intent nov = new Intent(context, Song.class);
			nov.putExtra("id", row.id);
			// dodatek is the version, for example "hradec", and also the "life" marker read below.
			nov.putExtra("verze", row.dodatek);
			nov.putExtra("plugin", row.balik);
			nov.putExtra("type", Table.type);
			nov.putExtra("favorites", favorites);
			// A row whose dodatek is exactly "life" opens as a life text.
			nov.putExtra("life", row.dodatek.equals("life"));
			context.startActivity(nov);
		}
	}
}
