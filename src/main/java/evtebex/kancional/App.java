package evtebex.kancional;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.preference.PreferenceManager;

import com.neovisionaries.ws.client.WebSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * Application subclass that loads every song table once per process into static fields that the
 * activities read.
 */
public class App extends Application {
    //tables from the database
    public static SongDb songs, life;
    //shared preferences
    public static SharedPreferences SP;
    //pattern to match diacritics
    public static Pattern pattern;
    //constantans for identifying how we want to display result to the user
    public static final int byNumber =0,byName=1,byGroup=2,searchResultNumber =3,searchResultString=4, plugin=5;
    //strings containing package names of possible other apps to draw resources from
    public static String[] sharedPackages;
    //array of booleans telling which of the other apps are installed
    public static boolean[] plugins;
    //helper for communicating with database
    public DBHelper mydb;
    //Nearby network discovery manager
    static KancionalmDNS ks;
    //web socket connection to the server
    static WebSocket ws;
    public static NsdManager nsdManager;
    @Override
    public void onCreate() {
        super.onCreate();
        //setting up shared preferences
        App.SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        //creating database helper
        mydb = new DBHelper(this);
        //setting up plugins
        App.sharedPackages=getResources().getStringArray(R.array.plugins);
        //initialization of array that holds which apps the user installed
        App.plugins=new boolean[App.sharedPackages.length];
        // plugins[i] always matches sharedPackages[i] by index; loadSongs relies on this pairing.
        for(int i=0;i<App.sharedPackages.length;i++){
            App.plugins[i]=isPackageInstalled(App.sharedPackages[i], getPackageManager());
        }
        //one-time upgrade of the db
        if(App.SP.getBoolean("oldDB",true)){
            mydb.upgrade();
            // The flag is cleared only after upgrade returns, so an exception inside it leaves the
            // flag set and the upgrade runs again on the next launch.
            App.SP.edit().putBoolean("oldDB",false).apply();
        }
        //one-time fix of favorites in the db
        if(App.SP.getBoolean("oldFavorites2",true)){
            mydb.fixFavorite();
            App.SP.edit().putBoolean("oldFavorites2",false).apply();
        }
        //creating pattern
        pattern=Pattern.compile("[\\p{InCombiningDiacriticalMarks}]+");
        //loading songs and songs in times of life
        loadSongs();
        // Both loads come after the one-time database steps above, so getRows reads the data as
        // left by them.
        loadLife();
    }
    private void loadSongs() {
        //initializing and creating db containing the app's song database
        InputStream database=getResources().openRawResource(R.raw.database);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(database));
        //creating table from database
        songs= new SongDb(mydb.getRows(0),0,this);
        String line;
        try {
            //adding it to the table with tables from other apps
            while ((line = bufferedReader.readLine()) != null) {
                // Each line needs at least nine "::" fields. split drops trailing empty strings,
                // so "a::b::::" gives only 2 elements. A short line throws
                // ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
                String[] lines=line.split("::");
                //adding strings with all required info to the table
                songs.add(new Record(lines[0],lines[1],lines[2],lines[3],lines[4],lines[5],lines[6],lines[7],lines[8],getPackageName(),""));
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //loading data from the plugins
        for(int i=0;i<App.sharedPackages.length;i++){
            if(plugins[i]) {
                try{
                    // getIdentifier returns 0 when the plugin lacks the resource, so
                    // openRawResource throws and that plugin is skipped. A bad line stops the rest
                    // of that plugin, but its earlier records stay added.
                    Context context=createPackageContext(App.sharedPackages[i], Context.CONTEXT_IGNORE_SECURITY);
                    InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("database", "raw", App.sharedPackages[i]));
                    String title=context.getResources().getString(context.getResources().getIdentifier("app_name", "string", App.sharedPackages[i]));
                    BufferedReader bufferedReader1 = new BufferedReader(new InputStreamReader(inputStream));
                    while ((line = bufferedReader1.readLine()) != null) {
                        String[] lines = line.split("::");
                        //creating song records
                        Record newSong = new Record(lines[0], lines[1], lines[2], lines[3], lines[4], lines[5], lines[6], lines[7], lines[8], App.sharedPackages[i], title);
                        App.songs.add(newSong);
                    }
                    bufferedReader1.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        //controlling if the saved favorites still exist
        songs.controlFavorites();
    }
    private void loadLife(){
        //initialize and create database
        InputStream database=getResources().openRawResource(R.raw.life);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(database));
        //creating table from database
        life=new SongDb(mydb.getRows(1),1,this);
        String line;
        try {
            //adding data from the database to the table
            while ((line = bufferedReader.readLine()) != null) {
                String[] lines=line.split("::");
                //creating new record
                //adding strings with all required info to the table
                Record newSong = new Record(lines[0],lines[1],"","","","life",lines[6],"",lines[6],getPackageName(),"");
                App.life.add(newSong);
            }
            bufferedReader.close();
            //controlling if set favorites still exist
            life.controlFavorites();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //method which checks if requested app is installed in the device
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
