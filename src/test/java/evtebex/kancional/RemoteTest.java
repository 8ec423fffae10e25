/*
 * Robolectric tests of remote control. A local SongServer speaks WebSocket on loopback, and the
 * app's discovery is completed by calling its resolve listener by hand. Each test sends messages
 * and checks how the app reacts: opening a song, the psalm dialog and menu item, ignoring older
 * messages, clearing on malformed ones, and offering a missing plugin. Other tests cover the
 * no-Wi-Fi dialog, the drawer's remote switch and the connection handover when a menu or Song is
 * replaced. Static app state is reset before each test, and every opened screen, socket and server
 * is shut down after it.
 */
package evtebex.kancional;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.neovisionaries.ws.client.WebSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import songserver.SongServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    SongServer server;
    MainScreen menu;
    /**
     * Controllers of screens opened through open, stopped in stop().
     */
    List<ActivityController<?>> opened = new ArrayList<>();

    /** Opens a screen that the test stops at its end, so that its timer stops retrying. */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // The controller is kept rather than only the activity so that stop() can pause and stop
        // it.
        ActivityController<T> controller = Screens.controller(screen, intent);
        opened.add(controller);
        return controller.get();
    }

    @Before
    public void remoteOn() throws Exception {
        // Socket, discovery object and local address are static and would carry over from the
        // previous test.
        App.ws = null;
        App.ks = null;
        AppCompatWrapper.LOCALIP = null;
        App.SP.edit().putBoolean("remote2", true).putInt("oldVersion", 89).apply();
        // The device's part: this machine's address for the phone's Wi-Fi.
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // WifiManager reports the loopback address as the device's own.
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void stop() throws Exception {
        // Screens first, then the socket, then the server.
        for (ActivityController<?> controller : opened) controller.pause().stop();
        if (App.ws != null) App.ws.disconnect();
        if (server != null) server.stop(1000);
    }

    private static void wifiNetwork(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Every network gets the same capabilities, either Wi-Fi or, to mean no Wi-Fi, Bluetooth.
        shadowOf(capabilities).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_BLUETOOTH);
        for (Network network : cm.getAllNetworks()) shadowOf(cm).setNetworkCapabilities(network, capabilities);
    }

    /** Starts the stand-in on a free loopback port. */
    private void serve() throws Exception {
        // Port 0 lets the system pick a free port, and the loop below waits until the real one is
        // known.
        server = new SongServer(new InetSocketAddress("127.0.0.1", 0));
        server.start();
        until(() -> server.getPort() > 0);
        wifiNetwork(true);
    }

    /** Hands the app the server as DNS-SD would. */
    private void resolve() throws Exception {
        NsdServiceInfo found = new NsdServiceInfo();
        found.setHost(InetAddress.getByName("127.0.0.1"));
        found.setPort(server.getPort());
        // Calls the app's listener directly, so App.ks must already exist: the menu creates it in
        // connect, and a test may set it itself.
        App.ks.resolveListener.onServiceResolved(found);
    }

    /** Waits for a socket other than before to be open to the server. */
    private void connected(WebSocket before) throws InterruptedException {
        // Also requires that the server has exactly one connection, so an older socket must have
        // closed.
        until(() -> App.ws != null && App.ws != before && App.ws.isOpen() && server.getConnections().size() == 1);
    }

    /** Starts the stand-in and the menu, and connects them. */
    private void connect() throws Exception {
        serve();
        menu = open(MainScreen.class, new Intent());
        resolve();
        connected(null);
    }

    /** A missing song's message, handled by a screen that is finishing: no dialog shows it. */
    private void missingSongShowsNoDialog() throws InterruptedException {
        // lastSetup grows once a message is handled. After that, 300 ms gives any dialog time to
        // appear.
        long before = AppCompatWrapper.lastSetup;
        // A song of plugin1, which is not installed here.
        server.announce("004::::evtebex.kancional.plugin1::1");
        until(() -> AppCompatWrapper.lastSetup > before);
        Thread.sleep(300);
        assertEquals("", Screens.dialogTexts());
    }

    private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries 50 ms apart, about ten seconds, idling the main looper each time so that
        // callbacks posted from the socket thread run.
        for (int i = 0; i < 200; i++) {
            Screens.idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private MenuItem psalmItem() {
        Screens.idle();
        // The toolbar item that carries the psalm label.
        return ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().findItem(R.id.currentNumber);
    }

    @Test
    public void theServerOpensASongAndShowsAPsalm() throws Exception {
        connect();
        server.announce("210::::evtebex.kancional::1");
        Intent[] opened = new Intent[1];
        // The intent is kept in an array because the lambda cannot assign a local variable.
        until(() -> (opened[0] = shadowOf(menu).getNextStartedActivity()) != null);
        assertEquals(Song.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("210", opened[0].getStringExtra("id"));
        // The verse from the message is stored under "sloka".
        assertEquals("1", App.SP.getString("sloka", ""));

        server.announce("::::::::Žalm 23: Hospodin je můj pastýř");
        until(() -> Screens.dialogTexts().contains("Hospodin je můj pastýř"));
        Screens.dialog().dismiss();
        // After the dialog is dismissed, the item reads "ŽALM", and choosing it shows the psalm
        // again.
        until(() -> "ŽALM".equals(psalmItem().getTitle().toString()));
        ((Toolbar) menu.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.currentNumber, 0);
        assertTrue(Screens.dialogTexts().contains("Hospodin je můj pastýř"));
    }

    @Test
    public void olderEmptyMalformedAndMissingSongMessages() throws Exception {
        connect();
        server.announce("::::::::Žalm 1");
        until(() -> App.SP.getString("psalm", "").equals("Žalm 1"));

        // Older than the last one: nothing changes.
        server.broadcast("{time:" + (AppCompatWrapper.lastSetup - 1000) + ",source:'',song:'210',package:'evtebex.kancional',verse:'',psalm:''}");
        Thread.sleep(300);
        Screens.idle();
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals("Žalm 1", App.SP.getString("psalm", ""));

        // Malformed: the psalm is cleared.
        server.broadcast("not a message");
        // With "x" as the default, this only passes once an empty psalm is actually stored.
        until(() -> App.SP.getString("psalm", "x").isEmpty());
        until(() -> "".equals(psalmItem().getTitle().toString()));

        // All empty: resets and opens nothing.
        long before = AppCompatWrapper.lastSetup;
        // An empty message still counts as handled and advances lastSetup.
        server.announce("");
        until(() -> AppCompatWrapper.lastSetup > before);
        Screens.idle();
        assertNull(shadowOf(menu).getNextStartedActivity());

        // A song of a missing plugin: the install button opens its store page.
        server.announce("004::::evtebex.kancional.plugin1::1");
        until(() -> Screens.dialogTexts().contains("Píseň chybí"));
        // The install button starts a market URI for the missing package.
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("market://details?id=evtebex.kancional.plugin1", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutWifiTheDialogOffersToTurnRemoteOff() {
        wifiNetwork(false);
        open(MainScreen.class, new Intent());
        assertTrue(Screens.dialogTexts().contains("Připojení k síti"));
        // The neutral button clears both the stored setting and the static flag.
        Screens.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        assertFalse(App.SP.getBoolean("remote2", true));
        assertFalse(AppCompatWrapper.remote);
    }

    @Test
    public void theDrawerSwitchesRemoteOffAndOn() {
        wifiNetwork(true);
        open(MainScreen.class, new Intent());
        Song song = open(Song.class, new Intent().putExtra("id", "210").putExtra("verze", "").putExtra("plugin", "evtebex.kancional"));
        // The drawer item's title and icon flip each time it is chosen.
        MenuItem remote = song.navigation.getMenu().findItem(R.id.remote);
        assertEquals("Vypnout dálkové ovládání", remote.getTitle());
        song.navigation.getMenu().performIdentifierAction(R.id.remote, 0);
        assertFalse(App.SP.getBoolean("remote2", true));
        assertEquals("Zapnout dálkové ovládání", remote.getTitle());
        assertEquals(R.mipmap.remote, shadowOf(remote.getIcon()).getCreatedFromResId());
        song.navigation.getMenu().performIdentifierAction(R.id.remote, 0);
        assertTrue(App.SP.getBoolean("remote2", false));
        assertEquals(R.mipmap.noremote, shadowOf(remote.getIcon()).getCreatedFromResId());
    }

    @Test
    public void aMenuRestartedBySettingsTakesTheServerOver() throws Exception {
        connect();
        // Taken out of the list so that this test stops the old menu itself.
        ActivityController<?> old = opened.remove(0);
        old.pause().stop();
        App.SP.edit().putBoolean("serif", true).apply();
        // Restarting after a setting change makes the old menu start a new one, and the old menu,
        // now finishing, handles the next message without a dialog.
        old.restart();
        Intent again = shadowOf(menu).getNextStartedActivity();
        missingSongShowsNoDialog();

        menu = open(MainScreen.class, again);
        WebSocket first = App.ws;
        // The old menu stops only after the new one exists, and the new menu must then open a
        // socket other than the first.
        old.stop();
        resolve();
        connected(first);
        server.announce("::::::::Žalm 8");
        until(() -> Screens.dialogTexts().contains("Žalm 8"));
        until(() -> "ŽALM".equals(psalmItem().getTitle().toString()));
    }

    @Test
    public void aSongSwitchedByTheServerHandsItToTheNextSong() throws Exception {
        serve();
        // No menu is opened here, so the discovery object is created directly.
        App.ks = new KancionalmDNS();
        resolve();
        // Not added to the list, because this test stops the first Song itself.
        ActivityController<Song> first = Screens.controller(Song.class, new Intent().putExtra("id", "210").putExtra("verze", "").putExtra("plugin", "evtebex.kancional"));
        connected(null);
        server.announce("245::::evtebex.kancional::1");
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(first.get()).getNextStartedActivity()) != null);
        // The first Song finishes once it has started the next one.
        until(() -> first.get().isFinishing());
        missingSongShowsNoDialog();

        open(Song.class, next[0]);
        // The next Song must connect a socket other than this one after the first stops.
        WebSocket socket = App.ws;
        first.pause().stop();
        connected(socket);
        server.announce("::::::::Žalm 5");
        until(() -> Screens.dialogTexts().contains("Žalm 5"));
    }

    @Test
    public void aDiscoveryThatFailsIsStoppedWithoutACrash() {
        // The framework's NsdManager is set before the listener callbacks run. The test passes if
        // neither failure callback throws.
        App.nsdManager = (NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE);
        KancionalmDNS ks = new KancionalmDNS();
        ks.discoveryListener.onStartDiscoveryFailed(ks.SERVICE_TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
        ks.discoveryListener.onStopDiscoveryFailed(ks.SERVICE_TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
    }
}
