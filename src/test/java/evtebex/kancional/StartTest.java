/*
 * Follows the manifest's launch intent from Splash to MainScreen, checks the menu and the loaded
 * data, and checks that the news dialog appears on the first menu opening only.
 */
package evtebex.kancional;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheMenuLoadsTheDataAndShowsNewsOnce() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("evtebex.kancional");
        MainScreen menu = Screens.next(Screens.open(Splash.class, launch), MainScreen.class);
        assertEquals(9, ((RecyclerView) menu.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(13, App.songs.db.size());
        assertEquals(3, App.life.db.size());
        assertEquals("Krásná noc", App.songs.getById("105", "hradec", "evtebex.kancional").name);
        assertEquals("Pohřeb", App.life.getById("003", "life", "evtebex.kancional").name);

        assertTrue(Screens.dialogTexts().contains("Novinky"));
        // Confirming the news dialog marks it as seen, so the next MainScreen opens with no
        // dialog.
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.open(MainScreen.class);
        assertEquals("", Screens.dialogTexts());
    }
}
