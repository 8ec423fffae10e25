/*
 * Shows songs in a swipeable pager, opening at the song picked by a deep-link URI or by intent
 * extras, from the main list, the "life" list or the combined favorites. changeTitle keeps the
 * toolbar title in step with the current page and stores the shown Record in the static rec, which
 * the drawer's bookmark actions read. Four colored bookmark labels save a song's id, addition and
 * package in shared preferences and jump the pager back to that song. In remote mode a timer keeps
 * retrying discovery and a WebSocket connection; incoming JSON messages either reopen this screen
 * on another song or show a psalm dialog.
 */
package evtebex.kancional;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Song extends AppCompatWrapper implements NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    SongPagerAdapter pagerAdapter;
    /**
     * Key of the song to open: number, version (addition) and package. These are filled from the
     * deep link or from the "id", "verze" and "plugin" extras.
     */
    String id, verze, balik;
    /**
     * Static, so other classes can reach this screen's drawer.
     */
    public static DrawerLayout drawerLayout;
    NavigationView navigation;
    /**
     * life selects the life list as the pager's data. favorite selects the combined favorites
     * list, with song favorites first and life favorites after them.
     */
    boolean life, favorite;
    /**
     * Sort type passed in as "type". It is restored on Up, because onCreate re-sorts the list by
     * App.plugin.
     */
    int from;
    ViewPager viewPager;
    TextView rbm, bbm, gbm, gobm;
    /**
     * Current pager position, shared statically. It is -1 until the lookup in onCreate succeeds
     * and falls back to 0 when nothing is found.
     */
    public static int index;
    /**
     * Record on the current page. It is null when changeTitle failed, and the bookmark and remote
     * drawer actions read it.
     */
    public static Record rec;
    /**
     * Created only in onStart while remote mode is on, and cancelled in onStop or when remote is
     * switched off.
     */
    private Timer timer;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which is why all window
        // setup comes first.
        if (fullscreen || fullscreenSong) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The theme is set before the layout is inflated, so the views pick up the dark style.
        if (night) setTheme(R.style.Dark);
        if (sleep) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (lock) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_song);

        try {
            // If sorting throws, MainScreen is launched, but onCreate still continues with the
            // rest of its setup.
            App.songs.sorting(App.plugin);
        } catch (Exception e) {
            startActivity(new Intent(getBaseContext(), MainScreen.class));
        }
        Uri intentData = getIntent().getData();
        // Deep link path, for example "/123Z": the slashes are removed to give "123Z". Because it
        // contains "Z", the version becomes "hradec" and the id becomes "123". The package is
        // always this app's own.
        if (intentData != null) {
            id = intentData.getPath();
            id = id.replace("/", "");
            if (id.contains("Z")) {
                verze = "hradec";
                id = id.replace("Z", "");
            } else verze = "";
            balik = "evtebex.kancional";
        } else {
            id = getIntent().getStringExtra("id");
            verze = getIntent().getStringExtra("verze");
            balik = getIntent().getStringExtra("plugin");
        }
        // The default is App.byNumber when the caller gave no sort type.
        from = getIntent().getIntExtra("type", App.byNumber);
        life = getIntent().getBooleanExtra("life", false);
        favorite = getIntent().getBooleanExtra("favorites", false);
        pagerAdapter = new SongPagerAdapter(getSupportFragmentManager(), getApplicationContext(), life, favorite);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigation = findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(this);
        navigation.setItemIconTintList(null);

        index = -1;
        try {
            if (favorite) {
                // Life favorites are placed after all song favorites in the pager, so their
                // position is offset by the number of song favorites.
                if (life) index = App.songs.favorites.size() + App.life.getFavoriteId(id, "life", balik);
                else index = App.songs.getFavoriteId(id, verze, balik);
            } else if (life) {
                index = App.life.getIndexByName(id, "life", balik);
                // The drawer holds only bookmark and remote actions. Bookmarks are refused for
                // life records, so the drawer is kept closed here.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                index = App.songs.getIndexByName(id, verze, balik);
            }
        } catch (Exception e) {
            startActivity(new Intent(this, Splash.class));
        }

        // A failed lookup opens the first page instead of an invalid position.
        if (index < 0) index = 0;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index);

        // The page-change listener is added only at the end of onCreate, so the initial title and
        // rec must be set explicitly here.
        rec = changeTitle(index);

        // Null means the record lookup threw. The screen closes and the app restarts through
        // Splash.
        if (rec == null) {
            finish();
            startActivity(new Intent(this, Splash.class));
        }

        // Bookmark labels are set up only outside favorites mode. In favorites mode rbm, bbm, gbm
        // and gobm stay null, which is why the drawer handler checks them for null.
        if (!favorite) {
            try {
                // Each bookmark is stored as three preference keys: number, addition and package.
                // The package defaults to this app.
                String number = App.SP.getString("red_bookmark", "000");
                String balik = App.SP.getString("redBookmarkBalik", getPackageName());
                String dodatek = App.SP.getString("redBookmarkDodatek", "");
                rbm = findViewById(R.id.redBookmark);
                // A label is shown only when its saved song exists in App.songs. Otherwise its
                // text goes back to "000" and the label is hidden.
                int check = App.songs.getIndexByName(number, dodatek, balik);
                if (check >= 0) {
                    rbm.setText(number);
                    rbm.setVisibility(View.VISIBLE);
                } else {
                    rbm.setText("000");
                    rbm.setVisibility(View.GONE);
                }
                rbm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click re-reads the preferences instead of using the values captured
                        // at creation. That way a bookmark changed later through the drawer is the
                        // one it jumps to.
                        String dodatek = App.SP.getString("redBookmarkDodatek", "");
                        String number = App.SP.getString("red_bookmark", "000");
                        String balik = App.SP.getString("redBookmarkBalik", getPackageName());
                        int index = App.songs.getIndexByName(number, dodatek, balik);
                        viewPager.setCurrentItem(index, true);
                    }
                });

                number = App.SP.getString("blue_bookmark", "000");
                balik = App.SP.getString("blueBookmarkBalik", getPackageName());
                dodatek = App.SP.getString("blueBookmarkDodatek", "");
                bbm = findViewById(R.id.blueBookmark);
                check = App.songs.getIndexByName(number, dodatek, balik);
                if (check >= 0) {
                    bbm.setText(number);
                    bbm.setVisibility(View.VISIBLE);
                } else {
                    bbm.setText("000");
                    bbm.setVisibility(View.GONE);
                }
                bbm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String dodatek = App.SP.getString("blueBookmarkDodatek", "");
                        String number = App.SP.getString("blue_bookmark", "000");
                        String balik = App.SP.getString("blueBookmarkBalik", getPackageName());
                        int index = App.songs.getIndexByName(number, dodatek, balik);
                        viewPager.setCurrentItem(index, true);
                    }
                });

                number = App.SP.getString("green_bookmark", "000");
                balik = App.SP.getString("greenBookmarkBalik", getPackageName());
                dodatek = App.SP.getString("greenBookmarkDodatek", "");
                gbm = findViewById(R.id.greenBookmark);
                check = App.songs.getIndexByName(number, dodatek, balik);
                if (check >= 0) {
                    gbm.setText(number);
                    gbm.setVisibility(View.VISIBLE);
                } else {
                    gbm.setText("000");
                    gbm.setVisibility(View.GONE);
                }
                gbm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String dodatek = App.SP.getString("greenBookmarkDodatek", "");
                        String number = App.SP.getString("green_bookmark", "000");
                        String balik = App.SP.getString("greenBookmarkBalik", getPackageName());
                        int index = App.songs.getIndexByName(number, dodatek, balik);
                        viewPager.setCurrentItem(index, true);
                    }
                });

                number = App.SP.getString("gold_bookmark", "000");
                balik = App.SP.getString("goldBookmarkBalik", getPackageName());
                dodatek = App.SP.getString("goldBookmarkDodatek", "");
                gobm = findViewById(R.id.goldBookmark);
                check = App.songs.getIndexByName(number, dodatek, balik);
                if (check >= 0) {
                    gobm.setText(number);
                    gobm.setVisibility(View.VISIBLE);
                } else {
                    gobm.setText("000");
                    gobm.setVisibility(View.GONE);
                }
                gobm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String dodatek = App.SP.getString("goldBookmarkDodatek", "");
                        String number = App.SP.getString("gold_bookmark", "000");
                        String balik = App.SP.getString("goldBookmarkBalik", getPackageName());
                        int index = App.songs.getIndexByName(number, dodatek, balik);
                        viewPager.setCurrentItem(index, true);
                    }
                });

            } catch (Exception e) {
                // Any failure while setting up bookmarks restarts through Splash, passing the
                // "null" extra.
                Intent intent = new Intent(this, Splash.class);
                intent.putExtra("null", true);
                finish();
                startActivity(intent);
            }
        }
        // Keeps rec and index in step with swipes and with bookmark jumps.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                rec = changeTitle(position);
                index = position;
            }
        });
    }

    /**
     * Resolves the Record at a pager position and sets the toolbar title from it. In favorites
     * mode a position past the song favorites indexes the life favorites: with 3 song favorites,
     * position 4 maps to life favorite 1. Life and favorite pages show the song's name, while
     * main-list pages show its id. On any exception it launches Splash and returns null.
     */
    public Record changeTitle(int position) {
        Record rec;
        try {
            if (favorite) {
                if (position < App.songs.favorites.size()) {
                    Favorites fav = App.songs.favorites.get(position);
                    rec = App.songs.getById(fav.getNumber(), fav.getDodatek(), fav.getBalik());
                } else {
                    Favorites fav = App.life.favorites.get(position - App.songs.favorites.size());
                    rec = App.life.getById(fav.getNumber(), fav.getDodatek(), fav.getBalik());
                }
            } else rec = life ? App.life.db.get(position) : App.songs.db.get(position);

            if (life || favorite) setActionBarTitle(rec.name);
            else setActionBarTitle(rec.id);
            return rec;
        } catch (Exception e) {
            startActivity(new Intent(this, Splash.class));
            return null;
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Closes the drawer first in every case. Bookmarking is refused for records whose addition is
     * "life": a toast is shown and false is returned.
     */
    @Override public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (rec.dodatek.equals("life")) {
            Toast.makeText(this, getResources().getString(R.string.lifeBookmark), Toast.LENGTH_SHORT).show();
            return false;
        }
        switch (menuItem.getItemId()) {
            case R.id.bookRed:
                // The bookmark stores the current record's id, addition and package, and the
                // matching label is updated at once if it exists.
                App.SP.edit().putString("red_bookmark", rec.id).putString("redBookmarkDodatek", rec.dodatek).putString("redBookmarkBalik", rec.balik).apply();
                if (rbm != null) {
                    rbm.setText(rec.id);
                    rbm.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bookBlue:
                App.SP.edit().putString("blue_bookmark", rec.id).putString("blueBookmarkDodatek", rec.dodatek).putString("blueBookmarkBalik", rec.balik).apply();
                if (bbm != null) {
                    bbm.setText(rec.id);
                    bbm.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bookGreen:
                App.SP.edit().putString("green_bookmark", rec.id).putString("greenBookmarkDodatek", rec.dodatek).putString("greenBookmarkBalik", rec.balik).apply();
                if (gbm != null) {
                    gbm.setText(rec.id);
                    gbm.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bookGold:
                App.SP.edit().putString("gold_bookmark", rec.id).putString("goldBookmarkDodatek", rec.dodatek).putString("goldBookmarkBalik", rec.balik).apply();
                if (gobm != null) {
                    gobm.setText(rec.id);
                    gobm.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.clearAll:
                // Only the four number keys are set to "-1"; the addition and package keys are
                // kept. The labels are hidden only when all four views exist.
                App.SP.edit().putString("gold_bookmark", "-1").putString("green_bookmark", "-1").putString("blue_bookmark", "-1").putString("red_bookmark", "-1").apply();
                if (rbm != null && gobm != null && gbm != null && bbm != null) {
                    rbm.setVisibility(View.GONE);
                    gobm.setVisibility(View.GONE);
                    gbm.setVisibility(View.GONE);
                    bbm.setVisibility(View.GONE);
                }
                break;
            case R.id.remote:
                // Toggles remote mode and saves it as "remote2". Switching off stops discovery,
                // disconnects the socket and cancels the retry timer. Either way onStart is called
                // directly to refresh the menu item and, when switching on, to start the timer.
                if (remote){
                    App.SP.edit().putBoolean("remote2", false).apply();
                    remote = false;
                    App.ks.stop();
                    if (App.ws != null)App.ws.disconnect();
                    timer.cancel();
                    onStart();
                } else {
                    App.SP.edit().putBoolean("remote2", true).apply();
                    App.ks = new KancionalmDNS();
                    App.ks.discovery();
                    remote = true;
                    onStart();
                }
                break;
        }
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Before finishing, the list's sort type passed in as "type" is restored; life
                // mode has no sort to restore. onCreate had sorted the list by App.plugin.
                if (!life) {
                    try {
                        App.songs.sorting(from);
                    } catch (Exception e) {
                        startActivity(new Intent(this, Splash.class));
                    }
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onStart() {
        // The menu item shows the action that is available next: "no remote" while remote is on,
        // "remote" while it is off.
        if (remote) {
            navigation.getMenu().findItem(R.id.remote).setTitle(R.string.noremote).setIcon(R.mipmap.noremote);
            // Periodically retry discovery and connection while the socket is not open
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, first after 1 s and then every 3 s. A socket that
                    // exists but is closed is disconnected. When there is no socket yet, discovery
                    // is restarted. Either way a new connection is then attempted.
                    if (App.ws == null || !App.ws.isOpen()) {
                        if (App.ws != null) App.ws.disconnect();
                        else {
                            if (App.ks == null) App.ks = new KancionalmDNS();
                            App.ks.discovery();
                        }
                        contactServer();
                    }
                }
            }, 1000, 3000);
        } else navigation.getMenu().findItem(R.id.remote).setTitle(R.string.remote).setIcon(R.mipmap.remote);
        super.onStart();
    }

    /**
     * Builds a new socket only when none is open and discovery has produced both an IP and a port
     * and LOCALIP is set; otherwise nothing happens until the next timer tick. The socket is
     * stored in both App.ws and socket.
     */
    public void contactServer() {
        WebSocketFactory factory = new WebSocketFactory();
        if (App.ws == null || !App.ws.isOpen()) {
            try {
                if (App.ks != null && !App.ks.IP.equals("") && !App.ks.PORT.equals("") && LOCALIP!=null && !LOCALIP.isEmpty()) {
                    App.ws = socket = factory.createSocket("ws:/" + App.ks.IP + ":" + App.ks.PORT);
                    App.ws.addHeader("origin", LOCALIP);
                    App.ws.addListener(new WebSocketAdapter() {
                        @Override
                        public void onTextMessage(WebSocket websocket, String text) {
                            Log.d("ZPRAVA",text);
                            try {
                                JSONObject event = new JSONObject(text);
                                Long newTime = event.getLong("time");
                                // Only messages newer than the last one applied are acted on, and
                                // that time is persisted. With lastSetup 100, a message with time
                                // 100 is ignored and one with time 101 is applied.
                                if (newTime > lastSetup) {
                                    App.SP.edit().putLong("lastSetup", newTime).apply();
                                    lastSetup = newTime;
                                    String verze = event.getString("source");
                                    String id = event.getString("song");
                                    String plugin = event.getString("package");
                                    String psalm;
                                    if (event.has("psalm")) psalm = event.getString("psalm");
                                    else psalm = "";
                                    // The psalm and verse are saved before dispatch, even when the
                                    // message then changes nothing else.
                                    App.SP.edit().putString("psalm",psalm).apply();
                                    App.SP.edit().putString("sloka",event.getString("verse")).apply();
                                    if (!verze.equals("") || !id.equals("") || !plugin.equals("") || !psalm.equals("")) {
                                        // With no psalm the message is a song change. A song found
                                        // in App.songs reopens this screen on it by number and
                                        // finishes the current instance; a song that is not found
                                        // brings up an install prompt for its package.
                                        if (psalm.equals("")) {
                                            if (App.songs.getIndexByName(id, verze, plugin) != -1) {
                                                Intent i = new Intent(Song.this, Song.class);
                                                i.putExtra("id", id);
                                                i.putExtra("type", App.byNumber);
                                                i.putExtra("verze", verze);
                                                i.putExtra("plugin", plugin);
                                                startActivity(i);
                                                finish();
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        AlertDialog.Builder message = new AlertDialog.Builder(Song.this);
                                                        float dpi = getResources().getDisplayMetrics().density;
                                                        final TextView text = new TextView(Song.this);
                                                        message.setTitle(getString(R.string.missing_song));
                                                        text.setPadding((int) (25 * dpi), (int) (19 * dpi), (int) (25 * dpi), (int) (14 * dpi));
                                                        message.setView(text);
                                                        text.setText(getString(R.string.missing_song_summary_plugin));
                                                        message.setPositiveButton(getString(R.string.install_button), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                try {
                                                                    // The store app's details page is opened first. If
                                                                    // no activity handles that URI, the same package's
                                                                    // web store page is opened instead.
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + plugin)));
                                                                } catch (ActivityNotFoundException anfe) {
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + plugin)));
                                                                }
                                                            }
                                                        });
                                                        message.setCancelable(false);

                                                        message.setNegativeButton(getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        });
                                                        // The dialog is skipped when the activity is already
                                                        // finishing, for example after a song change that
                                                        // came in just before.
                                                        if (!isFinishing()) message.create().show();
                                                    }
                                                });
                                            }
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AlertDialog.Builder message = new AlertDialog.Builder(Song.this);
                                                    float dpi = getResources().getDisplayMetrics().density;
                                                    final TextView text = new TextView(Song.this);
                                                    message.setTitle(getString(R.string.psalm));
                                                    text.setPadding((int) (25 * dpi), (int) (19 * dpi), (int) (25 * dpi), (int) (14 * dpi));
                                                    message.setView(text);
                                                    text.setText(psalm);
                                                    text.setMovementMethod(LinkMovementMethod.getInstance());
                                                    // Uses the reader's saved text size, "textScale",
                                                    // with 17 as the default.
                                                    text.setTextSize(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getFloat("textScale", 17));
                                                    message.setCancelable(false);
                                                    message.setNegativeButton(getString(R.string.close_button), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {}
                                                    });
                                                    if (!isFinishing()) message.create().show();
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (JSONException jsonex) {
                                // Malformed JSON or a missing required key clears the stored
                                // psalm.
                                jsonex.printStackTrace();
                                App.SP.edit().putString("psalm","").apply();
                            }
                        }
                    });
                    // Connects in the background, so the timer thread is not blocked. Failures
                    // only print a trace, and the next tick tries again.
                    App.ws.connectAsynchronously();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    @Override protected void onStop() {
        // The timer exists only in remote mode. Discovery is stopped whenever an instance of it
        // exists.
        if (remote && timer != null) timer.cancel();
        if (App.ks != null) App.ks.stop();
        super.onStop();
    }

    @Override public void onBackPressed() {
        // Back first closes an open drawer and leaves the activity only on the next press.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        else {
            super.onBackPressed();
            finish();
        }
    }
}
