/*
 * Robolectric tests for the Song pager and the screens that open it: favourites, bookmarks, song
 * links and the times-of-life list. A song is opened by its id, a verze extra and the package name
 * in PKG, and favourites are checked with the same id, variant and package triple. The helpers
 * find the fragment the pager currently shows by its index argument, read which star image it
 * carries, run the app's onCreate again, and fire drawer items. Favourite changes are checked on
 * screen, after that second onCreate, and against DBHelper rows.
 */
package evtebex.kancional;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongTest {
    /**
     * The app's own package name, passed as the "plugin" extra and to every favourite call.
     */
    static final String PKG = "evtebex.kancional";

    /**
     * id and verze go in as intent extras, together with PKG as "plugin".
     */
    private static Song song(String id, String verze) {
        return Screens.open(Song.class, new Intent().putExtra("id", id).putExtra("verze", verze).putExtra("plugin", PKG));
    }

    /** The page the pager shows. */
    private static View page(Song song) {
        // The pager can keep neighbouring pages alive, so fragments are matched by their "index"
        // argument against the current item instead of taking the first one found.
        for (Fragment f : song.getSupportFragmentManager().getFragments())
            if (f.getArguments().getInt("index") == song.viewPager.getCurrentItem()) return f.getView();
        // Fails the test outright instead of returning null when no fragment matches the current
        // item.
        throw new AssertionError("no page");
    }

    private static int star(Song song) {
        // The star is identified by the resource id its drawable was created from, which the
        // Robolectric shadow records.
        return shadowOf(((ImageView) page(song).findViewById(R.id.star)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Runs App.onCreate again on the running application; tests use it to check that favourites
     * outlive the app's startup.
     */
    private static void restartApp() {
        ((App) RuntimeEnvironment.getApplication()).onCreate();
    }

    private static void drawer(Song song, int item) {
        // Fires the item as if it were tapped in the drawer, then idles so its effects are in
        // place before the caller asserts.
        song.navigation.getMenu().performIdentifierAction(item, 0);
        Screens.idle();
    }

    @Test
    public void songShowsTextToneInTheUsersFontSwipesAndKeepsItsFavourite() {
        // textScale is applied in sp: the size check converts 20 sp to pixels with the screen's
        // display metrics and allows a 0.01 difference.
        App.SP.edit().putBoolean("serif", true).putFloat("textScale", 20).apply();
        Song song = song("210", "");
        assertEquals("210", song.getSupportActionBar().getTitle());
        TextView text = page(song).findViewById(R.id.text);
        assertTrue(text.getText().toString().startsWith("1. Pane, smiluj se nad námi"));
        assertEquals(Typeface.SERIF, text.getTypeface());
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, song.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
        assertEquals("Tónina: d moll", ((TextView) page(song).findViewById(R.id.tone)).getText().toString());

        assertEquals(R.mipmap.star_off, star(song));
        page(song).findViewById(R.id.star).performClick();
        assertEquals(R.mipmap.star_on, star(song));

        // One page forward is song 245, so in this data 245 follows 210 in pager order.
        song.viewPager.setCurrentItem(song.viewPager.getCurrentItem() + 1);
        Screens.idle();
        assertEquals("245", song.getSupportActionBar().getTitle());

        // 210 is still a favourite after the reload; tapping its star on a freshly opened screen
        // removes it, and the removal also holds after a second reload.
        restartApp();
        assertTrue(App.songs.checkFavorite("210", "", PKG));
        page(song("210", "")).findViewById(R.id.star).performClick();
        restartApp();
        assertFalse(App.songs.checkFavorite("210", "", PKG));
    }

    @Test
    public void toneIsHiddenWithNotesOff() {
        App.SP.edit().putBoolean("note", false).apply();
        // GONE rather than INVISIBLE, so the tone line takes no space.
        assertEquals(View.GONE, page(song("210", "")).findViewById(R.id.tone).getVisibility());
    }

    @Test
    public void bookmarksAreSetJumpedToKeptAndCleared() {
        Song song = song("210", "");
        // bookRed stores the current song: rbm shows 210, while bbm stays hidden because nothing
        // was stored there.
        drawer(song, R.id.bookRed);
        assertEquals(View.VISIBLE, song.rbm.getVisibility());
        assertEquals("210", song.rbm.getText().toString());
        assertEquals(View.GONE, song.bbm.getVisibility());

        // A Song screen opened later still shows the red bookmark, and tapping it moves the pager
        // back to 210.
        Song later = song("003", "");
        assertEquals("210", later.rbm.getText().toString());
        later.rbm.performClick();
        Screens.idle();
        assertEquals("210", later.getSupportActionBar().getTitle());

        // Gold is set before clearAll so that more than one bookmark must be hidden; a Song screen
        // opened afterwards shows none.
        drawer(later, R.id.bookGold);
        drawer(later, R.id.clearAll);
        assertEquals(View.GONE, later.rbm.getVisibility());
        assertEquals(View.GONE, later.gobm.getVisibility());
        assertEquals(View.GONE, song("003", "").rbm.getVisibility());
    }

    @Test
    public void aLinkOpensTheSongOrItsHradecVariant() {
        // The link must resolve to Song through the manifest. A trailing Z selects the hradec
        // variant, read from the static Song.rec, which holds the most recently opened song; the
        // same number without Z gives an empty dodatek.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kancional://song/105Z"));
        assertEquals(Song.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Song song = Screens.open(Song.class, link);
        assertEquals("105", song.getSupportActionBar().getTitle());
        assertEquals("hradec", Song.rec.dodatek);
        Screens.open(Song.class, new Intent(Intent.ACTION_VIEW, Uri.parse("kancional://song/105")));
        assertEquals("", Song.rec.dodatek);
    }

    @Test
    public void favouritesListOpensThemAndDropsTheUnmarkedOnReturn() {
        // Two songs and one life text are marked; the list shows the songs first, 105 before 210
        // even though 210 was marked first, then the life text.
        App.songs.setFavorite("210", "", PKG);
        App.songs.setFavorite("105", "hradec", PKG);
        App.life.setFavorite("002", "life", PKG);
        MainScreen menu = Screens.open(MainScreen.class);
        // Menu row 4 starts the favourites list; the intent it started is replayed into a
        // controller so the list's lifecycle can be stepped.
        Screens.tap(menu, 4);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<FavoritesList> controller = Screens.controller(FavoritesList.class, intent);
        FavoritesList list = controller.get();
        assertEquals("105\nKrásná noc\n210\nPane, smiluj se\n002\nSvatba\n", Screens.texts(list.findViewById(R.id.recycler_view)));

        // Row 2 is the life text; its Song screen pages through all three favourites, with it last
        // and Krásná noc first.
        Screens.tap(list, 2);
        Song song = Screens.next(list, Song.class);
        assertEquals(3, song.pagerAdapter.getCount());
        assertEquals("Svatba", song.getSupportActionBar().getTitle());
        // Unmarking turns the star off at once but leaves the page in the pager; the entry is only
        // dropped when the list is shown again.
        page(song).findViewById(R.id.star).performClick();
        assertEquals(R.mipmap.star_off, star(song));
        song.viewPager.setCurrentItem(0);
        Screens.idle();
        assertEquals("Krásná noc", song.getSupportActionBar().getTitle());

        // Restarting the list finishes it and starts a fresh FavoritesList without the unmarked
        // entry, and getRows(1), which held the life favourite, is then empty.
        controller.pause().stop().restart();
        FavoritesList back = Screens.next(list, FavoritesList.class);
        assertTrue(list.isFinishing());
        assertEquals("105\nKrásná noc\n210\nPane, smiluj se\n", Screens.texts(back.findViewById(R.id.recycler_view)));
        assertTrue(new DBHelper(list).getRows(1).isEmpty());
    }

    @Test
    public void anEmptyFavouritesListSaysSo() {
        assertTrue(Screens.texts(Screens.open(FavoritesList.class)).contains("Seznam oblíbených je prázdný"));
    }

    @Test
    public void timesOfLifeListOpensTheTextWithTheDrawerLocked() {
        MainScreen menu = Screens.open(MainScreen.class);
        // Menu row 3 opens the times-of-life list; only its end is checked.
        Screens.tap(menu, 3);
        Life life = Screens.next(menu, Life.class);
        assertTrue(Screens.texts(life.findViewById(R.id.recycler_view)).endsWith("001\nKřest\n002\nSvatba\n003\nPohřeb\n"));
        Screens.tap(life, 1);
        Song song = Screens.next(life, Song.class);
        assertEquals("Svatba", song.getSupportActionBar().getTitle());
        // For life texts the static Song.drawerLayout keeps the start drawer locked closed, and a
        // bookmark from the drawer menu only shows a toast.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Song.drawerLayout.getDrawerLockMode(GravityCompat.START));
        drawer(song, R.id.bookRed);
        assertEquals("Texty časů života nelze uložit do záložky", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesRules() {
        SongDb songs = App.songs;
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        songs.setFavorite("210", "", PKG);
        // Marking the same song twice leaves one entry; unmarking removes it both from the
        // in-memory list and from getRows(0).
        songs.setFavorite("210", "", PKG);
        assertEquals(1, songs.favorites.size());
        songs.unSetFavorite("210", "", PKG);
        assertFalse(songs.checkFavorite("210", "", PKG));
        assertTrue(db.getRows(0).isEmpty());

        // Kept: the "olomouc" song answers an empty dodatek. Dropped: a song that is gone.
        db.insertRow("801", "", PKG, 0);
        db.insertRow("999", "", PKG, 0);
        // The upper-case "HRADEC" row is found again under lower-case "hradec" after the repair.
        db.insertRow("105", "HRADEC", PKG, 0);
        db.fixFavorite();
        // Reloads so the checks below see the state the app builds on startup after fixFavorite.
        restartApp();
        assertTrue(App.songs.checkFavorite("801", "", PKG));
        assertTrue(App.songs.checkFavorite("105", "hradec", PKG));
        assertFalse(App.songs.checkFavorite("999", "", PKG));
        assertEquals(2, db.getRows(0).size());

        // getFavoriteId is per store: the life text is 0 in App.life and -1 in App.songs, while
        // 801 is 1 among the song favourites.
        App.life.setFavorite("002", "life", PKG);
        assertEquals(0, App.life.getFavoriteId("002", "life", PKG));
        assertEquals(-1, App.songs.getFavoriteId("002", "life", PKG));
        assertEquals(1, App.songs.getFavoriteId("801", "", PKG));
    }
}
