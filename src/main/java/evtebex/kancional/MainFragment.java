/*
 * Shows one page of songs in a RecyclerView. The "type" argument picks how the page is built: by
 * number letter, name letter, group or plugin from the "id" position, or by a number or text
 * search from the "search" argument. Each builder walks App.songs.db, and the letter and group
 * builders stop at the first record outside the chosen key. When no rows result, a dialog about
 * missing plugins appears, and its only button closes the activity.
 */
package evtebex.kancional;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class MainFragment extends Fragment
{
	LinearLayoutManager layoutManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_number_table, container, false);
		int number = getArguments().getInt("id"), flag = getArguments().getInt("type"); // flag = 1 - by Name, flag = 0 - by numbers, flag = 2 by Group
		String search = getArguments().getString("search");
		List<RowData> list = new ArrayList<RowData>();

		try {
			switch (flag) {
				case App.byNumber:
					list = getRowList(number);
					break;
				case App.byName:
					list = getRowListByName(number);
					break;
				case App.byGroup:
					list = getRowListByGroup(number);
					break;
				case App.searchResultNumber:
					list = getRowListByNumberSearch(search);
					break;
				case App.searchResultString:
					list = getRowListBySearch(search);
					break;
				case App.plugin:
					list = getRowListByPlugin(number);
					// Called again here with its result unused; a position past the end throws and
					// lands in the catch below.
					getPlugin(number);
					break;
				default:
					list = new ArrayList<RowData>();
			}
		} catch (Exception e) { startActivity(new Intent(getContext(), MainScreen.class)); }

		layoutManager = new LinearLayoutManager(getActivity());

		RecyclerView recyclerView = layout.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		RecyclerViewAdapter adapter = new RecyclerViewAdapter(getActivity(), list, false);
		recyclerView.setAdapter(adapter);

		// list is never null here: it starts as an empty list, and every builder returns a list
		// even after a failure.
		if (list.size() < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // density turns dp into pixels, so at density 2.0 the left padding of 25 becomes 50
            // px.
            float scale = getResources().getDisplayMetrics().density;
            TextView tvMaterialDialogMessage = new TextView(getContext());
			tvMaterialDialogMessage.setText(Html.fromHtml(getString(R.string.get_plugins)));
			tvMaterialDialogMessage.setLinkTextColor(getResources().getColor(R.color.link));
			tvMaterialDialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
			tvMaterialDialogMessage.setPadding((int) (25 * scale), (int) (19 * scale), (int) (25 * scale) /*right*/, (int) (14 * scale) /*bottom*/);
            builder.setView(tvMaterialDialogMessage);

			builder.setTitle(R.string.missing_plugin);

            builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int id) {
					getActivity().finish();
				}
			});
			// Back presses and outside taps cannot dismiss it, so OK, which finishes the activity,
			// is the only way out.
			builder.setCancelable(false);
			builder.create().show();
		}
		return layout;
	}

	private List<RowData> getRowList(int position)
	{
		List<RowData> toReturn = new ArrayList<RowData>();
		try {
			char ch = solveLetter(App.byNumber, position);
			int index = App.songs.getIndexByNumberFirstLetter(ch);
			if (index < 0) return toReturn;
			// The scan stops at the first id that starts with another character, so it relies on
			// the rows for ch lying together from index onward. Only records whose balik equals
			// this app's package name are kept, which leaves plugin songs out.
			for (int i = index; i < App.songs.db.size(); i++) {
				Record tmp = App.songs.db.get(i);
				if (tmp.id.charAt(0) != ch) break;
				else if (tmp.balik.equals(getActivity().getPackageName()))
					toReturn.add(new RowData(tmp.id, tmp.name, tmp.skupina, tmp.dodatek, tmp.plugin, tmp.balik));
			}
		} catch (Exception e) { startActivity(new Intent(getContext(), Splash.class)); }
		return toReturn;
	}

	private List<RowData> getRowListByNumberSearch(String s)
	{
		List<RowData> toReturn = new ArrayList<RowData>();
		try {
			App.songs.sorting(App.byNumber);
			// Every record whose id contains s anywhere is kept, from any package; for "12" that
			// includes "12", "112" and "120". Sorting first keeps the results in number order.
			for (int i = 0; i < App.songs.db.size(); i++) {
				Record tmp = App.songs.db.get(i);
				if (tmp.id.contains(s)) toReturn.add(new RowData(tmp.id, tmp.name, tmp.skupina, tmp.dodatek, tmp.plugin, tmp.balik));
			}
		} catch (Exception e) { startActivity(new Intent(getContext(), Splash.class)); }
		return toReturn;
	}

	private List<RowData> getRowListBySearch(String s)
	{
		List<RowData> toReturn = new ArrayList<RowData>();
		try {
			// NFD splits accented letters into a base letter and combining marks, and whatever
			// App.pattern matches is removed before the comparison.
			s = Normalizer.normalize(s, Normalizer.Form.NFD);
			s = App.pattern.matcher(s).replaceAll("");
			// Pattern.quote makes the search text literal and (?i:...) ignores case, so this is a
			// case-insensitive substring test on each record's search field, with records from
			// every package kept.
			for (int i = 0; i < App.songs.db.size(); i++)
				if (App.songs.db.get(i).search.matches("(?i:.*" + Pattern.quote(s) + ".*)"))
					toReturn.add(new RowData(App.songs.db.get(i).id, App.songs.db.get(i).name, App.songs.db.get(i).skupina, App.songs.db.get(i).dodatek, App.songs.db.get(i).plugin, App.songs.db.get(i).balik));
		} catch (Exception e) { startActivity(new Intent(getContext(), Splash.class)); }
		return toReturn;
	}

	private List<RowData> getRowListByName(int position)
	{
		List<RowData> toReturn = new ArrayList<RowData>();
		try {
			char ch = solveLetter(App.byName, position);
			int index = App.songs.getIndexByNameFirstLetter(ch);
			if (index < 0) return toReturn;
			// Same scan as getRowList, but on the first letter of name, with the letter taken from
			// the letters array.
			for (int i = index; i < App.songs.db.size(); i++) {
				Record tmp = App.songs.db.get(i);
				if (tmp.name.charAt(0) != ch) break;
				else if (tmp.balik.equals(getActivity().getPackageName()))
					toReturn.add(new RowData(tmp.id, tmp.name, tmp.skupina, tmp.dodatek, tmp.plugin, tmp.balik));
			}
		} catch (Exception e) { startActivity(new Intent(getContext(), Splash.class)); }
		return toReturn;
	}

	private List<RowData> getRowListByPlugin(int position)
	{
		List<RowData> toReturn = new ArrayList<RowData>();
		// This sort is outside the try, so a failure here reaches onCreateView's catch, which
		// opens MainScreen instead of Splash.
		App.songs.sorting(App.plugin);
		try {
			String pl = getPlugin(position);
			int index = App.songs.getIndexByPlugin(pl);

			if (index < 0) return toReturn;
			// There is no break here: the scan runs from index to the end of db and keeps every
			// record whose balik equals pl.
			for (int i = index; i < App.songs.db.size(); i++) {
				Record tmp = App.songs.db.get(i);
				if (tmp.balik.equals(pl))
					toReturn.add(new RowData(tmp.id, tmp.name, tmp.skupina, tmp.dodatek, tmp.plugin, tmp.balik));
			}
		} catch (Exception e) { startActivity(new Intent(getContext(), Splash.class)); }
		return toReturn;
	}

	private List<RowData> getRowListByGroup(int position)
	{
		List<RowData> toReturn = new ArrayList<RowData>();
		try {
			String pl = solveString(position);
			int index = App.songs.getIndexByGroup(pl);
			if (index < 0) return toReturn;
			for (int i = index; i < App.songs.db.size(); i++) {
				Record tmp = App.songs.db.get(i);
				// The scan ends at the first record of another group, so it relies on one group's
				// records lying together from index onward; only this app's own records are kept.
				if (!tmp.skupina.equals(pl)) break;
				else if (tmp.balik.equals(getActivity().getPackageName()))
					toReturn.add(new RowData(tmp.id, tmp.name, tmp.skupina, tmp.dodatek, tmp.plugin, tmp.balik));
			}
		} catch (Exception e) { startActivity(new Intent(getContext(), Splash.class)); }
		return toReturn;
	}

	public char solveLetter(int flag, int position)
	{
		// Flag byNumber reads the group array, and any other flag reads letters. A position
		// outside the array throws, which the callers catch.
		String[] tmp = flag == App.byNumber ? getResources().getStringArray(R.array.group) : getResources().getStringArray(R.array.letters);
		return tmp[position].charAt(0);
	}

	public String solveString(int position)
	{
		String[] tmp = getResources().getStringArray(R.array.sections);
		// A position outside the sections array throws, which the caller catches.
		return tmp[position];
	}

	public String getPlugin(int pos)
	{
		// Starts from the full plugins array and drops each entry whose flag in App.plugins is
		// false; count corrects the index, because each removal moves later entries down one. With
		// names [A, B, C] and flags [true, false, true], i = 1 removes index 1 - 0 = 1, leaving
		// [A, C], so pos 1 gives C.
		ArrayList<String> plugins = new ArrayList<>();
		Collections.addAll(plugins, this.getContext().getResources().getStringArray(R.array.plugins));

		int count = 0;
		for (int i = 0; i < App.plugins.length; i++)
			if (!App.plugins[i]) {
				plugins.remove(i - count);
				count++;
			}

		// With no plugins left it returns "", and a pos past the end of the list throws.
		return plugins.size() > 0 ? plugins.get(pos) : "";
	}
}
