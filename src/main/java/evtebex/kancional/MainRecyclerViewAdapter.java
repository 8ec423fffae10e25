/*
 * Turns MainRowData entries into rows held by MainRecyclerViewHolder. The life flag, fixed at
 * construction, picks the row layout when a holder is created and decides which fields are filled
 * when one is bound. Every bind copies name, position and balik into the holder, and sets a serif
 * font when MainScreen.serif is on.
 */
package evtebex.kancional;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class MainRecyclerViewAdapter extends RecyclerView.Adapter<MainRecyclerViewHolder>
{
	private List<MainRowData> itemList;
	private Context context;
	boolean life;
	String balik;

	public MainRecyclerViewAdapter(Context context, List<MainRowData> itemList, boolean life, String balik) {
		this.itemList = itemList;
		this.context = context;
		this.life = life;
		this.balik = balik;
	}

	@Override
	public MainRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The layout has to match the life flag, because binding in life mode fills num and
		// otherwise fills number.
		View v = LayoutInflater.from(parent.getContext()).inflate(life ? R.layout.life_row : R.layout.main_row, null);
		return new MainRecyclerViewHolder(v, context, life);
	}

	@Override
	public void onBindViewHolder(MainRecyclerViewHolder holder, int position)
	{
		// Life rows get their id, shown as their number, and no icon. Other rows get only the icon,
		// and holder.id is left unset.
		if (life) holder.num.setText(holder.id = itemList.get(position).id);
		else holder.number.setImageResource(itemList.get(position).icon);

		holder.name.setText(itemList.get(position).name);
		holder.position = itemList.get(position).position;
		holder.balik = itemList.get(position).balik;

		// The typeface is only ever set to serif, never reset, so a recycled holder keeps whatever
		// typeface it had before.
		if (MainScreen.serif) holder.name.setTypeface(Typeface.SERIF);
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}
}
