/*
 * Robolectric tests for the settings and about screens opened from the main menu, and for the
 * menu's mute and easter-egg behaviour. Each test drives MainScreen through an ActivityController,
 * so it can step through pause, stop, restart and resume one at a time and check the effect of
 * each step. Any preference a test depends on is written before its controller is built. The
 * activity that a tap starts is fetched with Screens.next, typed by the expected class.
 */
package evtebex.kancional;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Returns the controller rather than the built activity, so the caller decides which lifecycle
     * steps run and in what order.
     */
    private static ActivityController<MainScreen> menu() {
        return Screens.controller(MainScreen.class, new Intent());
    }

    @Test
    public void aChangedSettingRestartsTheMenuWithIt() {
        ActivityController<MainScreen> controller = menu();
        MainScreen menu = controller.get();
        // Menu rows are addressed by position: row 6 opens the settings screen. Reordering the
        // menu changes every index used in these tests.
        Screens.tap(menu, 6);
        Preference settings = Screens.next(menu, Preference.class);
        // The switches live in the framework PreferenceFragment held in the R.id.preferences
        // container, so it is looked up through that id.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.preferences);
        // keys and defaults are parallel arrays: defaults[i] is the expected state of keys[i] when
        // nothing has been stored, so both must keep the same length and order.
        String[] keys = {"night", "serif", "note", "mute", "sleep", "lock", "remote2", "fullscreen", "fullscreenSong"};
        boolean[] defaults = {false, false, true, false, false, false, false, true, true};
        // The key is the assertion message, so a failure names the switch that differs.
        for (int i = 0; i < keys.length; i++)
            assertEquals(keys[i], defaults[i], ((SwitchPreference) fragment.findPreference(keys[i])).isChecked());

        // Nothing changed: the menu stays.
        controller.pause().stop().restart().resume();
        assertFalse(menu.isFinishing());

        ((SwitchPreference) fragment.findPreference("night")).setChecked(true);
        // Once the switch has flipped, restart alone is enough: the menu is finishing instead of
        // coming back, and a new MainScreen has been started that carries the change.
        controller.pause().stop().restart();
        assertTrue(menu.isFinishing());
        MainScreen night = Screens.next(menu, MainScreen.class);
        // The new instance's toolbar background is the night colour, which shows the setting took
        // effect in the replacement menu.
        assertEquals(0xFF202830, ((ColorDrawable) night.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void aboutScreensShowTheirTextWithLinks() {
        MainScreen menu = Screens.open(MainScreen.class);
        // Rows 7 and 8 both open the About class; the two screens are told apart by the toolbar
        // title and the text shown.
        Screens.tap(menu, 7);
        About project = Screens.next(menu, About.class);
        assertEquals("O projektu", ((Toolbar) project.findViewById(R.id.toolbar)).getTitle());
        TextView about = project.findViewById(R.id.about);
        assertTrue(about.getText().toString().contains("Zpěvník pro bohoslužby"));
        assertTrue(about.getMovementMethod() instanceof LinkMovementMethod);
        // Exactly one URLSpan is expected, and together with LinkMovementMethod it makes that link
        // tappable in the TextView.
        assertEquals(1, ((Spanned) about.getText()).getSpans(0, about.length(), URLSpan.class).length);

        Screens.tap(menu, 8);
        About app = Screens.next(menu, About.class);
        assertEquals("O aplikaci", ((Toolbar) app.findViewById(R.id.toolbar)).getTitle());
        assertTrue(((TextView) app.findViewById(R.id.about)).getText().toString().contains("Verze 2.1.5"));
    }

    @Test
    public void muteSilencesWhileTheAppIsInFrontAndRestoresOnceWhenLeft() {
        Context context = RuntimeEnvironment.getApplication();
        // Do Not Disturb access is granted on the shadow NotificationManager, which Android
        // requires before an app may switch to silent; the next test covers the case without it.
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The alarm starts at 5 so that a restored value can be told apart from the muted 0.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        // Mute is stored before the menu is built, so the menu's first start already mutes.
        App.SP.edit().putBoolean("mute", true).apply();

        ActivityController<MainScreen> menu = menu();
        // With access granted, opening the menu sets silent mode, zeroes the alarm stream and
        // shows a notice line on the menu.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertTrue(Screens.texts(menu.get()).contains("Zvuk je během používání aplikace ztlumen"));

        // Moving to another app screen keeps the sound off and the first saved state.
        menu.pause();
        // Content is set up before the menu stops, matching Android's order in which the next
        // screen resumes before the previous one stops; the sound must stay off across that
        // handoff.
        ActivityController<Content> content = Robolectric.buildActivity(Content.class).setup();
        menu.stop();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // Sound comes back only when the last app screen stops, with the values saved before the
        // first mute: normal ringer and alarm 5.
        content.pause().stop();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        // The alarm is changed to 3 while the app is in the background, so a later enter-and-leave
        // must restore 3, not the 5 saved on the first entry.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        menu.restart().resume().pause().stop();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void muteWithoutAccessAsksOnceThenTurnsItselfOff() {
        // Access is not granted here, so the menu's first start opens the system access settings
        // screen while mute is still stored as on.
        App.SP.edit().putBoolean("mute", true).apply();
        ActivityController<MainScreen> controller = menu();
        assertEquals("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS", shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertTrue(App.SP.getBoolean("mute", false));

        // Coming back without access switches mute off in the stored preferences and shows a
        // notice, so the request is not repeated.
        controller.pause().resume();
        assertFalse(App.SP.getBoolean("mute", true));
        assertTrue(Screens.texts(controller.get()).contains("Bez přístupu k režimu Nerušit nelze zvuk ztlumit"));
    }

    @Test
    public void fiveTapsOnTheEmptyMenuItemShowAnEasterEgg() {
        App.SP.edit().putInt("oldVersion", 89).apply();
        MainScreen menu = Screens.open(MainScreen.class);
        Toolbar toolbar = menu.findViewById(R.id.toolbar);
        // Four taps on the currentNumber item show no dialog and the fifth opens it, so the
        // threshold is exactly five taps.
        for (int i = 0; i < 4; i++) toolbar.getMenu().performIdentifierAction(R.id.currentNumber, 0);
        assertEquals("", Screens.dialogTexts());
        toolbar.getMenu().performIdentifierAction(R.id.currentNumber, 0);
        String[] dialog = Screens.dialogTexts().split("\n");
        assertEquals("Víte, že…", dialog[0]);
        // Which easterEgg entry appears is not fixed, so only membership in the string array is
        // checked.
        assertTrue(Arrays.asList(menu.getResources().getStringArray(R.array.easterEgg)).contains(dialog[1]));
    }
}
