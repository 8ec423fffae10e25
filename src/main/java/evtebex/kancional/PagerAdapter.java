/*
 * Supplies the tabs of a pager, with the tab count and titles chosen by the static Table.type. For
 * the number, name and group listings there is one tab per entry of a string-array resource. For
 * plugins there is one tab per true flag in App.plugins. Anything else gets a single tab titled
 * with the result count. getItem builds a new MainFragment for each position from the current
 * Table.type and Table.search, so both must be set before the pager asks for pages.
 */
package evtebex.kancional;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The tabs of Table: one MainFragment per number group, letter, section or installed plugin (or
 * one for a search), as Table.type says.
 */
class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Used only to read resources and strings.
     */
    Context context;

    public PagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new MainFragment();
        Bundle b = new Bundle();
        // Tab position, under the key that Screens.tab also uses to find a tab's fragment.
        b.putInt("id", position);
        b.putInt("type", Table.type);
        b.putString("search", Table.search);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getCount() {
        String[] titles = titles();
        // A null title array (search results or any other type) gives exactly one tab.
        if (Table.type != App.plugin) return titles == null ? 1 : titles.length;
        int count = 0;
        for (boolean installed : App.plugins) if (installed) count++;
        // With no plugin installed, the one tab's MainFragment shows the missing plugin dialog.
        return Math.max(1, count);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (Table.type == App.plugin) {
            // Because of the short-circuit, position only counts down on installed entries. With
            // flags {false, true} and position 0, index 0 is skipped untouched and index 1
            // matches, giving sharedPackages[1].
            for (int i = 0; i < App.plugins.length; i++)
                if (App.plugins[i] && position-- == 0) return App.sharedPackages[i];
            // Reached when no flag is true, matching the single tab that getCount returns.
            return context.getString(R.string.missing_plugin);
        }
        String[] titles = titles();
        // Without titles, the one tab shows R.string.results formatted with Table.noResults.
        return titles == null ? context.getString(R.string.results, Table.noResults) : titles[position];
    }

    private String[] titles() {
        switch (Table.type) {
            case App.byNumber: return context.getResources().getStringArray(R.array.group);
            case App.byName: return context.getResources().getStringArray(R.array.letters);
            case App.byGroup: return context.getResources().getStringArray(R.array.sections);
            default: return null;
        }
    }
}
