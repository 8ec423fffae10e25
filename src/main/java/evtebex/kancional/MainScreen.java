/*
 * Shows the app's main menu and, when the remote setting is on, follows songs pushed from a
 * server. onCreate applies the theme and fullscreen mode, starts discovery through App.ks and a
 * first connect, then builds the menu rows with a layout chosen by orientation and screen width.
 * contactServer opens App.ws and handles each JSON message by storing the psalm and verse in
 * App.SP and then opening a Song or a dialog. onStart restarts the activity when display
 * preferences changed and runs a timer that reconnects while the socket is closed; onStop cancels
 * the timer and stops discovery. The stored psalm links the socket to the options menu.
 */
package evtebex.kancional;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreen extends AppCompatWrapper {
    /**
     * Counts taps on the menu item while it shows no psalm; it is reset to 0 when the psalm dialog
     * opens or when it reaches 5.
     */
    int clicks = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
	super.onCreate( savedInstanceState );
	
	//nastaveni temy
        if ( night ) setTheme( R.style.Dark );
		
	//nastaveni celoobrazovkoveho rezimu
        Log.d("FULLSCREEN", fullscreen ? "YES" : "NO" );
	// Window features are requested before setContentView further down; Android rejects
	// requestWindowFeature once content has been added.
	if ( fullscreen ) {
	    requestWindowFeature( Window.FEATURE_NO_TITLE );
	    getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}
	
        //spusteni vyhledavani serveru
        if ( remote ) {
	    // Discovery starts before the first contactServer call, which returns without connecting
	    // while App.ks has no IP or port yet; the timer in onStart retries later.
	    App.ks = new KancionalmDNS();
            App.ks.discovery();
            
            contactServer();
        }
        
	setContentView( R.layout.activity_main_screen );
	
	//Nastaveni toolbaru
	Toolbar toolbar = findViewById( R.id.toolbar );
	toolbar.setTitle( R.string.app_name );
	setSupportActionBar( toolbar );
	getSupportActionBar().setDisplayShowHomeEnabled( true );
		
	//Nastaveni rekyclerview
	List<MainRowData> list = getRowList();
	LinearLayoutManager manager;
	// GridLayoutManager extends LinearLayoutManager, so one variable fits all three cases: three
	// columns in landscape, two in portrait when the smallest width is at least 600dp, otherwise a
	// single list.
	if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
	    manager = new GridLayoutManager( this, 3 );
	else if ( getResources().getConfiguration().smallestScreenWidthDp >= 600 )
	    manager = new GridLayoutManager( this, 2 );
    	else
	    manager = new LinearLayoutManager( this );
		
	RecyclerView view = findViewById( R.id.recycler_view );
	view.setLayoutManager( manager );
	view.setAdapter( new MainRecyclerViewAdapter( this, list, false, this.getPackageName()) );
        
        //zobrazit novinky ve verzi
        if ( version < getResources().getInteger( R.integer.version ) ) {
	    // Reached when the stored version is lower than the built-in R.integer.version; after
	    // showing the dialog, the built-in value is saved under oldVersion.
	    AlertDialog.Builder popupBuilder = new AlertDialog.Builder(this);
	    TextView text = new TextView(this);
					
	    float dpi = getResources().getDisplayMetrics().density;
					
	    text.setText( Html.fromHtml( getString( R.string.about_app ) ) );
	    text.setLinkTextColor( getResources().getColor( R.color.link ) );
	    text.setMovementMethod(LinkMovementMethod.getInstance());
	    // Padding is given in dp and scaled by density; at density 2.0 it becomes 50, 38, 50 and
	    // 28 pixels.
	    text.setPadding(
                    (int) ( dpi * 25 ), ( int ) ( dpi * 19 ), ( int ) ( dpi * 25 ), ( int ) ( dpi * 14 ) );
					
	    popupBuilder.setView( text );
	    popupBuilder.setTitle( R.string.news );
	    popupBuilder.setPositiveButton( "OK", null );
	    popupBuilder.setCancelable( false );
	    // show the dialog popup window
	    popupBuilder.create().show();
	
	    App.SP.edit().putInt( "oldVersion", getResources().getInteger(R.integer.version) ).apply();
	}
    }

    public void contactServer() {
        WebSocketFactory factory = new WebSocketFactory();
        // 40 * 120 gives 4800 milliseconds for the connection timeout.
        factory.setConnectionTimeout( 40 * 120 );
    
        //kontrola, ze websocket neni jiz pripojen
        if ( App.ws == null || !App.ws.isOpen() )
            try {
                // Reached only when no socket is open, so repeated calls from the timer do not
                // stack connections; without a discovered IP and port the method logs and returns.
                if (App.ks != null && !App.ks.IP.equals("") && !App.ks.PORT.equals("")) {
                    // The new socket is stored both in App.ws and in socket before the local IP
                    // check below.
                    App.ws = socket = factory.createSocket("ws:/" + App.ks.IP + ":" + App.ks.PORT);
                } else {
                    Log.d("CONNECTWS","failed" + App.ks);
                    return;
                }
    
                // Without a local IP no origin header can be sent, so the method stops; App.ws is
                // left as an unopened socket, which the timer later disconnects before calling
                // this method again.
                if (LOCALIP == null || LOCALIP.isEmpty()) {
                    Log.d("NOIP","no local ip");
                    return;
                }
    
                App.ws.addHeader("origin", LOCALIP);
    
                App.ws.addListener(new WebSocketAdapter() {
                    //po obdrzeni zpravy
                    @Override
                    public void onTextMessage(WebSocket websocket, String message) {
                        // This callback runs on the socket library's thread, not the UI thread,
                        // which is why the dialogs below go through runOnUiThread.
                        Log.d("ZPRAVA", message);
                        //rozrezani zpravy na pisnicku a verzi
                        try {
                            JSONObject json = new JSONObject(message);
            
                            Long time = json.getLong("time");
            
                            // Applies only messages newer than lastSetup, which is saved to App.SP
                            // at once: with lastSetup 100, a message with time 100 is ignored and
                            // one with 101 is applied. Because it is saved before the other keys
                            // are read, a message that later fails parsing still counts as seen.
                            if (time > lastSetup) {
                                App.SP.edit().putLong("lastSetup", time).apply();
                                lastSetup = time;
                
                                String verze = json.getString("source");
                                final String pisnicka = json.getString("song");
                                final String balik = json.getString("package");
                
                                final String zalm;
                                // psalm is optional and becomes the empty string when absent;
                                // source, song, package and verse are required, and a missing one
                                // throws JSONException into the catch below.
                                if (json.has("psalm"))
                                    zalm = json.getString("psalm");
                                else
                                    zalm = "";
                
                                App.SP.edit().putString("psalm", zalm).apply();
                
                                // Makes Android call onPrepareOptionsMenu again, so the menu title
                                // follows the psalm just stored.
                                invalidateOptionsMenu();
                
                                App.SP.edit().putString("sloka", json.getString("verse")).apply();
                
                                // An all-empty message only clears the state stored above and
                                // opens nothing.
                                if (verze.equals("") && pisnicka.equals("") && balik.equals("") && zalm.equals(""))
                                    return;
                
                                //pokud nejde o zalm, tak otevre pisen
                                if (zalm.equals("")) {
                                    // -1 means the song from this source and package is not
                                    // installed; otherwise the Song screen opens with the same
                                    // extras NumberSelector uses.
                                    int cislo = App.songs.getIndexByName(pisnicka, verze, balik);
                    
                                    if (cislo != -1) {
                                        //spusteni pisnicky
                                        Intent nov = new Intent(MainScreen.this, Song.class);
                                        nov.putExtra("id", pisnicka);
                                        nov.putExtra("type", App.byNumber);
                                        nov.putExtra("verze", verze);
                                        nov.putExtra("plugin", balik);
                                        startActivity(nov);
                                    } else {
                                        // The missing-song dialog cannot be cancelled; its install
                                        // button opens the store page for the package named in the
                                        // message.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AlertDialog.Builder popupBuilder = new AlertDialog.Builder(MainScreen.this);
                                                TextView text = new TextView(MainScreen.this);
                            
                                                float dpi = getResources().getDisplayMetrics().density;
                        
                                                popupBuilder.setTitle(getString(R.string.missing_song));
                        
                                                text.setPadding(
                                                        (int) (dpi * 25), (int) (dpi * 19), (int) (dpi * 25), (int) (dpi * 14));
                                                popupBuilder.setView(text);
                        
                                                text.setText(getString(R.string.missing_song_summary_plugin));
                        
                                                popupBuilder.setPositiveButton(getString(R.string.install_button),
                                                        new DialogInterface.OnClickListener() { // button click
                                                            // listener
                                                            public void onClick(DialogInterface dialog, int v) {
                                                                try {
                                                                    // The market scheme needs a store app; when none
                                                                    // handles it, ActivityNotFoundException falls back
                                                                    // to the web store address.
                                                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                                            .parse("market://details?id=" + balik)));
                                                                } catch (ActivityNotFoundException anfe) {
                                                                    Intent viewintent = new Intent(
                                                                            Intent.ACTION_VIEW,
                                                                            Uri.parse("https://play.google.com/store/apps/details?id=" + balik));
                                                                    startActivity(viewintent);
                                                                }
                                                            }
                                                        });
                        
                                                popupBuilder.setCancelable(false);
                        
                                                // button click listener
                                                popupBuilder.setNegativeButton(getString(R.string.close_button),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                            
                                                            }
                                                        });
                        
                                                // A message can arrive after the activity has begun
                                                // finishing, and showing a dialog then would fail,
                                                // so the dialog is skipped.
                                                if (!isFinishing())
                                                    popupBuilder.create().show();
                                            }
                                        });
                                    }
                                } else
                                    runOnUiThread(new Runnable() {
                                        // A non-empty psalm takes priority over the song: its text
                                        // is shown in a dialog whose text size comes from the
                                        // textScale preference, default 17.
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder popupBuilder = new AlertDialog.Builder(MainScreen.this);
                                            TextView text = new TextView(MainScreen.this);
                        
                                            float dpi = getResources().getDisplayMetrics().density;
                        
                                            popupBuilder.setTitle(getString(R.string.psalm));
                        
                                            text.setPadding(
                                                    (int) (dpi * 25), (int) (dpi * 19), (int) (dpi * 25), (int) (dpi * 14));
                                            popupBuilder.setView(text);
                        
                                            text.setText(zalm);
                                            text.setMovementMethod(LinkMovementMethod.getInstance());
                        
                                            text.setTextSize(PreferenceManager.getDefaultSharedPreferences(
                                                    getBaseContext()).getFloat("textScale", 17));
                        
                                            popupBuilder.setCancelable(false);
                        
                                            // button click listener
                                            popupBuilder.setNegativeButton(getString(R.string.close_button),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                        
                                                        }
                                                    });
                        
                                            if (!isFinishing())
                                                popupBuilder.create().show();
                                        }
                                    });
                            }
                        } catch (JSONException e) {
                            // On any parse failure the stored psalm is cleared and the menu
                            // refreshed, so the menu no longer offers a psalm.
                            e.printStackTrace();
            
                            //smazani zalmu pokud u nas neni
                            App.SP.edit().putString("psalm", "").apply();
            
                            invalidateOptionsMenu();
                        }
                    }
                });
    
                // Returns at once and connects in the background; any exception from creating or
                // setting up the socket is only logged below.
                App.ws.connectAsynchronously();
	    } catch ( Exception e ) {
		e.printStackTrace();
	    }
        }
    
    /**
     * Warns with a red snackbar when mute is on.
     */
    public void showSound() {
	// Called at the end of each onStart.
	if ( mute ) {
	    Snackbar sm = Snackbar.make( findViewById( android.R.id.content ), R.string.volume_changed, Snackbar.LENGTH_LONG );
	    sm.getView().setBackgroundColor( getResources().getColor( R.color.red ) );
	    sm.show();
	}
    }
	
    /**
     * List order sets the screen order, while the first argument is the key MainRecyclerViewHolder
     * switches on, so the rows appear as 1, 2, 3, 4, 8, 9, 5, 6, 7; keys 10 to 12 are not offered
     * here.
     */
    private List<MainRowData> getRowList() {
	List<MainRowData> list = new ArrayList<>();
	list.add( new MainRowData( 1, getString( R.string.numberPicker ), R.mipmap.number ) );
	list.add( new MainRowData( 2, getString( R.string.content ), R.mipmap.list  ) );
	list.add( new MainRowData( 3, getString( R.string.search ), R.mipmap.search  ) );
	list.add( new MainRowData( 4, getString( R.string.life ), R.mipmap.life  ) );
	list.add( new MainRowData( 8, getString( R.string.action_favorite ), R.mipmap.star_on  ) );
	list.add( new MainRowData( 9, getString( R.string.action_plugins ), R.mipmap.plugin  ) );
	list.add( new MainRowData( 5, getString( R.string.action_settings ), R.mipmap.settings  ) );
	// Android O (API 26) and later get the ic_launcher_menu icon, older versions ic_launcher.
	list.add( new MainRowData( 6, getString( R.string.info_project ), Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? R.mipmap.ic_launcher_menu : R.mipmap.ic_launcher  ) );
	list.add( new MainRowData( 7, getString( R.string.info_app ), R.mipmap.info ) );
			
	return list;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	// Item 0 gets the psalm title only when a psalm is stored and remote is on; otherwise the
	// stored psalm is cleared and the title set to the empty string resource.
	// onOptionsItemSelected tells the two states apart by this title.
	String zalm = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("psalm", "");

        getMenuInflater().inflate(R.menu.psalm, menu);
        
        if ( !zalm.equals("") && remote )
	    menu.getItem( 0 ).setTitle( getString( R.string.menuTextPsalm ) );
        else {
	    App.SP.edit().putString( "psalm", "" ).apply();
	    menu.getItem( 0 ).setTitle( getString( R.string.empty ) );
	}    
           
	return true; 
    }
	
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
	
        if ( item.getItemId() == R.id.currentNumber ) {
            // With the psalm title the tap shows the stored psalm; with the empty title it only
            // counts taps.
            if ( item.getTitle().equals( getString(R.string.menuTextPsalm) ) ) {
                AlertDialog.Builder popupBuilder = new AlertDialog.Builder( MainScreen.this );
                TextView text = new TextView( MainScreen.this );

                float dpi = getResources().getDisplayMetrics().density;

                popupBuilder.setTitle( getString( R.string.psalm ) );

                text.setPadding(
                        (int) (dpi * 25), (int) (dpi * 19), (int) (dpi * 25), (int) (dpi * 14));
                popupBuilder.setView(text);

                text.setText( App.SP.getString( "psalm", "" ) );
                text.setMovementMethod(LinkMovementMethod.getInstance());

                text.setTextSize( PreferenceManager.getDefaultSharedPreferences(
                        getBaseContext()).getFloat( "textScale", 17 ) );

                popupBuilder.setCancelable(false);

                // button click listener
                popupBuilder.setNegativeButton(getString(R.string.close_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                popupBuilder.create().show();
                clicks = 0;
            } else
                //easter egg
                clicks++;

            // Reached only after five empty-title taps in a row, since showing the psalm resets
            // the count to 0.
            if ( clicks >= 5) {
                clicks = 0;
                AlertDialog.Builder popupBuilder = new AlertDialog.Builder(MainScreen.this);
                TextView text = new TextView(MainScreen.this);

                float dpi = getResources().getDisplayMetrics().density;

                popupBuilder.setTitle(getString(R.string.easterEggTitle));

                text.setPadding(
                        (int) (dpi * 25), (int) (dpi * 19), (int) (dpi * 25), (int) (dpi * 14));
                popupBuilder.setView(text);

                String[] easterEggs = getResources().getStringArray( R.array.easterEgg );
                // The current second modulo 9 picks the text, so R.array.easterEgg needs at least
                // nine entries; at second 47 the index is 2.
                int secunda = Calendar.getInstance().get(Calendar.SECOND);

                secunda = secunda % 9;
                text.setText( easterEggs[ secunda ] );
                text.setMovementMethod(LinkMovementMethod.getInstance());

                text.setTextSize( PreferenceManager.getDefaultSharedPreferences(
                        getBaseContext()).getFloat( "textScale", 17 ) );

                popupBuilder.setCancelable(false);

                // button click listener
                popupBuilder.setNegativeButton(getString(R.string.close_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                popupBuilder.create().show();
            }
        }
	return super.onOptionsItemSelected( item );
    }
    
    @Override
    protected void onStart() {	
	//test, zda doslo ke zmene preferenci
	boolean tmpNight = App.SP.getBoolean( "night", false );
	// Compares the stored preferences with the values the activity runs with; any difference
	// recreates it with the same intent. super.onStart is still called on that path because
	// Android requires it before onStart returns.
	boolean tmpSerif = App.SP.getBoolean( "serif", false );
	boolean tmpRemote = App.SP.getBoolean( "remote2", false );
	boolean tmpNote = App.SP.getBoolean( "note", true );
	boolean tmpMute = App.SP.getBoolean( "mute", false );
	boolean tmpSleep = App.SP.getBoolean( "sleep", false );
	boolean tmpLock = App.SP.getBoolean( "lock", false );
	boolean tmpFullscreen = App.SP.getBoolean( "fullscreen", true );
	
	// Read on every start but not part of the restart check.
	fullscreenSong = App.SP.getBoolean( "fullscreenSong", true );
	
	if ( tmpNight != night || tmpSerif != serif || tmpNote != note || tmpMute != mute || tmpSleep != sleep || tmpLock != lock || tmpRemote != remote || tmpFullscreen != fullscreen) {
	    Intent nov = getIntent();
	    finish();
	    startActivity( nov );
	    super.onStart();
	    return;
	}	    
	
	super.onStart();
	
	if ( remote ) {
	    // First run after 1 second, then every 3 seconds on the timer's own thread. A closed
	    // socket is disconnected; with no socket at all, discovery runs again, creating App.ks if
	    // needed. contactServer then builds a new socket.
	    timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //kontrola, ze websocket neni jiz pripojen
                    if ( App.ws == null || !App.ws.isOpen() ) {
                        if ( App.ws != null)
                            App.ws.disconnect();
                        else {
                            if ( App.ks == null )
                                App.ks = new KancionalmDNS();

                            App.ks.discovery();
                        }

                        contactServer();
                    }
                };
            }, 1000, 3000);
	}
        
	showSound();
    }
    
    @Override
    protected void onStop() {
	// A cancelled Timer cannot be reused, so onStart creates a new one each time. Discovery is
	// stopped whenever App.ks exists, even with remote off.
	if ( remote && timer != null)
	    timer.cancel();
	
	if ( App.ks != null )
	    App.ks.stop();
	
	super.onStop();
    }
}
