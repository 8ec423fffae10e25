/*
 * Robolectric tests that walk the browsing paths: number entry, the three contents lists, text
 * search and plugin tabs, followed by direct SongDb lookups and sorts. Helpers check a Table's
 * type and tab count. Helpers also collect a list's ids by tapping every row and reading each
 * started intent. The assertions rely on the songs present in App.songs, such as the two versions
 * of 105, plus the records some tests add.
 */
package evtebex.kancional;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * The base app's package, used as the balik of its own songs.
     */
    static final String PKG = "evtebex.kancional";

    /**
     * Table.type is static, so this checks the value the opened Table set.
     */
    private static Table table(Table table, int type, int tabs) {
        assertEquals(type, Table.type);
        assertEquals(tabs, table.pagerAdapter.getCount());
        return table;
    }

    /**
     * Each tap starts one activity, and getNextStartedActivity pops it, so the ids come out in row
     * order.
     */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Screens.tap(list, i);
            ids.add(shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("id"));
        }
        return ids;
    }

    /**
     * Idles the main looper so that any work posted by the click runs before the caller checks.
     */
    private static NumberSelector type(NumberSelector screen, String number) {
        ((EditText) screen.findViewById(R.id.number)).setText(number);
        screen.findViewById(R.id.button).performClick();
        Screens.idle();
        return screen;
    }

    @Test
    public void findByNumberOpensOneSongListsSeveralAndRejectsTheRest() {
        NumberSelector screen = Screens.open(NumberSelector.class);
        // One match for 210, so Song opens directly.
        Song song = Screens.next(type(screen, "210"), Song.class);
        assertEquals("210", song.getSupportActionBar().getTitle());

        // Two versions of 105 match, so a one-tab search-result Table lists both.
        Table table = table(Screens.next(type(screen, "105"), Table.class), App.searchResultNumber, 1);
        assertEquals(List.of("105", "105"), ids(Screens.tab(table, 0)));

        // An unknown number shows the message and starts nothing.
        assertTrue(Screens.texts(type(screen, "999")).contains("Píseň s tímto číslem neexistuje"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // Enter on the field does what the button does.
        EditText field = screen.findViewById(R.id.number);
        field.setText("808");
        // Enter on the field does the same as the button.
        screen.onKey(field, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("808", shadowOf(screen).getNextStartedActivity().getStringExtra("id"));

        // A single digit is padded to the song's three-digit number.
        App.songs.add(new Record("009", "Devátá", "Advent", "", "", "", "text", "", "devata", PKG, ""));
        assertEquals("009", shadowOf(type(screen, "9")).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void emptyNumberShowsWrongNumber() {
        assertTrue(Screens.texts(type(Screens.open(NumberSelector.class), "")).contains("Píseň s tímto číslem neexistuje"));
    }

    @Test
    public void contentsListByNumberLetterAndGroupAndOpenTheSong() {
        MainScreen menu = Screens.open(MainScreen.class);
        // Menu row 1 opens Content, whose rows 0, 1 and 2 open the number, letter and group
        // tables.
        Screens.tap(menu, 1);
        Content content = Screens.next(menu, Content.class);

        Screens.tap(content, 0);
        Table byNumber = table(Screens.next(content, Table.class), App.byNumber, 6);
        assertEquals("100–199", byNumber.pagerAdapter.getPageTitle(1));
        assertEquals(List.of("105", "105", "130"), ids(Screens.tab(byNumber, 1)));
        // Row 1 of tab 1 is the "hradec" version of 105.
        Screens.tap(Screens.tab(byNumber, 1), 1);
        Intent open = shadowOf(byNumber).getNextStartedActivity();
        assertEquals("hradec", open.getStringExtra("verze"));
        assertEquals(PKG, open.getStringExtra("plugin"));
        assertEquals("105", Screens.open(Song.class, open).getSupportActionBar().getTitle());

        Screens.tap(content, 1);
        // Eleven letter tabs. Tab 9 is "Č" and holds only 130.
        Table byLetter = table(Screens.next(content, Table.class), App.byName, 11);
        assertEquals("Č", byLetter.pagerAdapter.getPageTitle(9));
        assertEquals(List.of("130"), ids(Screens.tab(byLetter, 9)));

        Screens.tap(content, 2);
        Table byGroup = table(Screens.next(content, Table.class), App.byGroup, 4);
        assertEquals("Půst", byGroup.pagerAdapter.getPageTitle(1));
        assertEquals(List.of("130", "210", "808"), ids(Screens.tab(byGroup, 1)));
    }

    @Test
    public void searchIgnoresAccentsAndCaseAndSaysWhenNothingIsFound() {
        MainScreen menu = Screens.open(MainScreen.class);
        Screens.tap(menu, 2);
        Search search = Screens.next(menu, Search.class);
        EditText field = search.findViewById(R.id.number);
        field.setText("KRÁSNÁ noc");
        search.findViewById(R.id.button).performClick();
        // The query has capitals and accents but still matches two songs, and the tab title
        // carries the count.
        Table results = table(Screens.next(search, Table.class), App.searchResultString, 1);
        assertEquals("Nalezeno: 2", results.pagerAdapter.getPageTitle(0));
        assertEquals(List.of("105", "105"), ids(Screens.tab(results, 0)));

        // The same Search screen is reused, and a miss leaves the snackbar text on it.
        field.setText("varhany");
        search.findViewById(R.id.button).performClick();
        assertTrue(Screens.texts(search).contains("Nic nenalezeno"));
    }

    @Test
    public void pluginsWithNoneInstalledShowTheMissingPluginDialog() {
        MainScreen menu = Screens.open(MainScreen.class);
        // Menu row 5 opens the plugin table. With no flag set, getCount still gives one tab,
        // titled as the missing plugin.
        Screens.tap(menu, 5);
        Table plugins = table(Screens.next(menu, Table.class), App.plugin, 1);
        assertEquals("Chybí doplněk", plugins.pagerAdapter.getPageTitle(0));
        assertTrue(Screens.dialogTexts().contains("Chybí doplněk"));
        // The dialog's negative button finishes the Table.
        Screens.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.idle();
        assertTrue(plugins.isFinishing());
    }

    @Test
    public void pluginTabsFollowTheInstalledFlags() {
        // Only the second plugin is flagged, so tab 0 takes its package through PagerAdapter's
        // walk over the flags.
        App.plugins = new boolean[]{false, true};
        App.songs.add(new Record("004", "Cizí píseň", "Advent", "", "", "", "text", "", "cizi pisen", "evtebex.kancional.plugin2", "Doplněk"));
        Intent intent = new Intent().putExtra("type", App.plugin);
        Table plugins = table(Screens.open(Table.class, intent), App.plugin, 1);
        assertEquals("evtebex.kancional.plugin2", plugins.pagerAdapter.getPageTitle(0));
        RecyclerView tab = Screens.tab(plugins, 0);
        assertEquals(List.of("004"), ids(tab));
        // getPlugin reads App.plugins at call time, so changing the flags after creation changes
        // its answer, and "" comes back when none is set.
        MainFragment fragment = (MainFragment) plugins.getSupportFragmentManager().getFragments().get(0);
        App.plugins = new boolean[]{true, false};
        assertEquals("evtebex.kancional.plugin1", fragment.getPlugin(0));
        App.plugins = new boolean[]{false, false};
        assertEquals("", fragment.getPlugin(0));
    }

    @Test
    public void numberAndGroupLookupsAndSortOrders() {
        SongDb songs = App.songs;
        assertEquals(2, songs.checkNumber("105"));
        assertEquals(2, songs.checkNumber("12"));
        assertEquals(0, songs.checkNumber("999"));
        assertEquals("Kéž přijde království", songs.getByNumber("808").name);
        assertEquals(null, songs.getByNumber("999"));

        // An empty dodatek also finds the "olomouc" song; "hradec" only itself.
        assertEquals("801", songs.db.get(songs.getIndexByName("801", "", PKG)).id);
        assertEquals("hradec", songs.db.get(songs.getIndexByName("105", "hradec", PKG)).dodatek);
        assertEquals("", songs.db.get(songs.getIndexByName("105", "", PKG)).dodatek);
        assertEquals(-1, songs.getIndexByName("105", "olomouc", PKG));
        // A matching number in another package is not found.
        assertEquals(-1, songs.getIndexByName("105", "", "other.package"));

        // sorting reorders songs.db in place, so an index from a getIndex method only holds for
        // the current order.
        songs.sorting(App.byName);
        assertEquals("Ať zní chvála", songs.db.get(0).name);
        assertEquals("Žehnej nám, Pane", songs.db.get(songs.db.size() - 1).name);
        assertEquals("Čistá voda", songs.db.get(songs.getIndexByNameFirstLetter('Č')).name);
        songs.sorting(App.byGroup);
        assertEquals("Advent", songs.db.get(0).skupina);
        assertEquals("Půst", songs.db.get(songs.getIndexByGroup("Půst")).skupina);
        assertEquals("Půst", songs.db.get(songs.getIndexByGroup("Půst") + 2).skupina);
        // A record of another package, so that the plugin sort has something to put before the
        // base app's songs.
        songs.add(new Record("001", "Cizí", "Advent", "", "", "", "", "", "", "a.plugin", ""));
        songs.sorting(App.plugin);
        assertEquals("a.plugin", songs.db.get(0).balik);
        assertEquals("003", songs.db.get(1).id);
        assertEquals(0, songs.getIndexByPlugin("a.plugin"));
        songs.sorting(App.byNumber);
        assertEquals("001", songs.db.get(0).id);
        // After the number sort, the first id starting with '2' sits at index 6, and no id starts
        // with '9'.
        assertEquals(6, songs.getIndexByNumberFirstLetter('2'));
        assertEquals(-1, songs.getIndexByNumberFirstLetter('9'));
    }

    @Test
    public void searchFoldsAccentsAndCaseOfTheQuery() {
        assertEquals(1, App.songs.checkSearch("ČISTÁ"));
        assertEquals(2, App.songs.checkSearch("noc"));
        // The trailing dot is not stripped, so "noc." matches nothing, and an empty query also
        // counts nothing.
        assertEquals(0, App.songs.checkSearch("noc."));
        assertEquals(0, App.songs.checkSearch(""));
    }
}
