package evtebex.kancional;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.neovisionaries.ws.client.WebSocket;

import java.util.Timer;

/**
 * Base activity: it loads the user settings into static fields shared by all screens, silences the
 * device while the app is in front, and checks the network when remote control is on.
 */
public class AppCompatWrapper extends AppCompatActivity {
    //boolean for night mode
    public static boolean night;
    //boolean for serif and san-serif fonts
    public static boolean serif;
    //boolean for displaying tones
    public static boolean note;
    //booleans for Hradec and Olomouc song sets, always enabled
    public static boolean hradec, olomouc;
    public static boolean initialized;
    //boolean requesting that screen always remain on (if it was set by the user)
    public static boolean sleep;
    //boolean requesting that song doesn't make any sound
    public static boolean mute;
    //boolean requesting that the volume cannot be adjusted using volume buttons
    public static boolean lock;
    //boolean requesting remote control of the app over the local network
    public static boolean remote;
    //static field for version of the app
    public static int version;
    //static field to have information whether the app should display full screen or not
    public static boolean fullscreen;
    //static field to have information whether the app should display full screen when displaying song or not
    public static boolean fullscreenSong;
    //original ringer mode and alarm volume, -1 when they weren't changed
    public static int old=-1, oldA=-1;
    //integer keeping storing IP address on local network
    public static String LOCALIP;
    //this screen's timer, which is cancelled when the activity stops
    public Timer timer;
    //socket this screen made, whose listener holds this screen
    public WebSocket socket;
    //boolean if we already requested Do Not Disturb access
    public static boolean silenceRequest;
    //audio manager for muting the device
    public static AudioManager amanager;
    //time of the last setup
    public static Long lastSetup;
    //boolean showing if alert dialog is already displayed
    public static boolean dialogShown;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //setting App Preference into state that this MainActivity currently runs
        App.SP.edit().putBoolean("myActivity",true).apply();
        //getting user settings from shared preferences
        night=App.SP.getBoolean("night",false);
        serif=App.SP.getBoolean("serif",false);
        note=App.SP.getBoolean("note",true);
        // These two are always true regardless of stored preferences.
        hradec=true;
        olomouc=true;
        initialized=App.SP.getBoolean("initialized",false);
        AppCompatWrapper.mute=App.SP.getBoolean("mute",false);
        sleep=App.SP.getBoolean("sleep",false);
        lock=App.SP.getBoolean("lock",false);
        // The "remote2" key is also cleared by the cancel button in getAlert.
        remote=App.SP.getBoolean("remote2",false);
        silenceRequest=App.SP.getBoolean("silenceRequest",false);
        lastSetup=App.SP.getLong("lastSetup",0);
        //getting version number
        version=App.SP.getInt("oldVersion",0);
        //getting fullscreen
        fullscreen=App.SP.getBoolean("fullscreen",true);
        fullscreenSong=App.SP.getBoolean("fullscreenSong",true);
        // -1 means the app currently holds no saved audio state. The values are persisted so a
        // restore is still possible after the process restarts.
        old=App.SP.getInt("oldAudio",-1);
        oldA=App.SP.getInt("oldAlarm",-1);
        dialogShown=false;
        if(sleep) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //creating Audio manager
         amanager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //initializing Network Service Discovery which is used for finding the server in network
        App.nsdManager = (NsdManager) getSystemService(Context.NSD_SERVICE);
    }
    //alert dialog Builder with a button for turning the remote off
    public AlertDialog.Builder getAlert(String textString, String titleString){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        //converting dp to px
        float density=getResources().getDisplayMetrics().density;
        //for getting space on top and bottom of the main part of alert dialog
        TextView text=new TextView(this);
        //setting the textstring
        text.setText(textString);
        // Padding is given in dp and converted to px, e.g. density 2.0 turns 25dp into 50px.
        text.setPadding((int) (25 * density),(int) (19*density),(int) (25 * density),(int) (14*density));
        alert.setView(text);
        alert.setTitle(titleString);
        // The dialog is not cancelable, so dialogShown is reset through the dismiss listener and
        // the button handlers.
        alert.setCancelable(false);
        //setting onCancelListener
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AppCompatWrapper.dialogShown=false;
            }
        });
        //dismiss listener is available in 4.2 version or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppCompatWrapper.dialogShown=false;
            }
        });
        //setting button for canceling
        alert.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //disabling servers processing any more requests
                AppCompatWrapper.dialogShown=false;
                // Turns remote control off persistently, so later onStart and onRestart calls skip
                // checkWifi.
                App.SP.edit().putBoolean("remote2", false).apply();
                AppCompatWrapper.remote=false;
                //stopping the discovery service
                App.ks.stop();
                //closing websocket if opened
                if(App.ws!=null) App.ws.disconnect();
                // A cancelled Timer cannot schedule new tasks, so later use needs a new Timer.
                if(timer!=null) timer.cancel();
            }
        });
        return alert;
    }
    /**
     * Silences ringer and alarm when mute is on. Called from every onResume.
     */
    public void setSound(){
        //if the request from the user of mute
        if(mute) {
            //get the notification manager and check permission for Do Not Disturb for api 23 higher
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Below API 23 no Do Not Disturb access is needed, so the device is silenced directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                Log.d("SOUND","doesn't have a permission");
                //asking for the permission only once
                if(!AppCompatWrapper.silenceRequest) {
                    //we are asking for the permission
                    Intent i = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                    App.SP.edit().putBoolean("silenceRequest", true).apply();
                    AppCompatWrapper.silenceRequest = true;
                    startActivity(i);
                }
                else{
                    //failed we just make the song with sound
                    App.SP.edit().putBoolean("mute", false).apply();
                    App.SP.edit().putBoolean("silenceRequest", false).apply();
                    AppCompatWrapper.silenceRequest = false ;
                    AppCompatWrapper.mute=false;
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.volume_unchanged, Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(getResources().getColor(R.color.red));
                    snackbar.show();
                }
            } else{
                // The original state is captured only while nothing is saved. Later calls would
                // otherwise save the already-silenced values and restore would never bring the
                // sound back.
                if(old==-1) {
                    //we changing the audio setup
                    old = amanager.getRingerMode();
                    oldA = amanager.getStreamVolume(AudioManager.STREAM_ALARM);
                    App.SP.edit().putInt("oldAudio", old).apply();
                    App.SP.edit().putInt("oldAlarm", oldA).apply();
                }
                //setting to silent mode
                amanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                //setting volume to zero
                amanager.setStreamVolume(AudioManager.STREAM_ALARM, 0,0);
            }
        }
    }
    //when activity is resumed the sound setup is applied
    @Override
    protected void onResume() {
        //setting App Preference into state that this MainActivity currently runs
        App.SP.edit().putBoolean("myActivity",true).apply();
        Log.d("ACTIVITY","RESUME");
        // Sound is applied before super.onResume.
        setSound();
        super.onResume();
    }
    //when activity stops we check if the screen was turned off or the app was left
    @Override
    protected void onStop() {
        //cancelling the timer if it's set
        if(timer!=null) timer.cancel();
        // A screen that goes away closes its socket, so that the screen in front connects with a
        // listener of its own.
        if(socket!=null && (isFinishing() || isChangingConfigurations())) socket.disconnect();
        //creating PowerManager
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        //if the api level is 20 or higher we are checking it with the method for api 20 and higher
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.KITKAT_WATCH) {
            //if display is off
            if (pm != null && !pm.isInteractive()) {
                // With the screen off, the app counts as still in front, so the silenced audio is
                // kept.
                App.SP.edit().putBoolean("myActivity",true).apply();
            }
        }else {
            //if display is off
            if (pm != null && !pm.isScreenOn()) {
                App.SP.edit().putBoolean("myActivity",true).apply();
            }
        }
        //if we change the audio settings and my activity isn't running
        if(AppCompatWrapper.old!=-1 && !App.SP.getBoolean("myActivity",false)) {
            //restoring ringer mode
            amanager.setRingerMode(AppCompatWrapper.old);
            //restoring alarm volume
            amanager.setStreamVolume(AudioManager.STREAM_ALARM, AppCompatWrapper.oldA, 0);
            //resetting the stored values
            AppCompatWrapper.old=-1;
            AppCompatWrapper.oldA=-1;
            App.SP.edit().putInt("oldAudio",-1).putInt("oldAlarm",-1).apply();
            Log.d("SOUND","RESTORED");
        }
        //setting App Preference into state that this MainActivity is not currently running
        App.SP.edit().putBoolean("myActivity",false).apply();
        super.onStop();
    }
    @Override
    protected void onStart() {
        // After a restart both onRestart and onStart call checkWifi; dialogShown keeps it to one
        // dialog.
        if(remote) checkWifi();
        super.onStart();
    }
    @Override
    protected void onRestart() {
        if(remote) checkWifi();
        super.onRestart();
    }
    @Override
    protected void onPause() {
        //setting App Preference into state that this MainActivity is not currently running
        if(App.SP.getBoolean("myActivity",false)) App.SP.edit().putBoolean("myActivity",false).apply();
        super.onPause();
    }
    //method to check if the device is connected to wifi network
    public void checkWifi(){
        //getting wifi service
        final WifiManager wifiManager=(WifiManager) AppCompatWrapper.this.getApplicationContext().getSystemService(WIFI_SERVICE);
        //connectivity manager to check for mobile internet or wifi connection to local network
        final ConnectivityManager connectivityManager = (ConnectivityManager) AppCompatWrapper.this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.d("WIFICHECK","here "+dialogShown);
        if (connectivityManager != null) {
            // Settings.Panel exists only from API 29; older versions open the wireless settings
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //if we have API 29 or higher
                Network[] networks=connectivityManager.getAllNetworks();
                boolean wifi=false;
                for(Network network:networks){
                    NetworkCapabilities capabilities=connectivityManager.getNetworkCapabilities(network);
                    // Any cellular network triggers the dialog, even when Wi-Fi is also connected.
                    if(capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                        //if we have some connection using cellular data we interrupt app with asking if the user would like to use this option
                        AlertDialog.Builder alert = getAlert(getString(R.string.mobileOrWifiText),getString(R.string.mobileOrWifi));
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppCompatWrapper.dialogShown = false;
                                //only options to how user can configure WiFi internet connection is through panel
                                Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                                startActivityForResult(intent, 0);
                            }
                        });
                        if(!AppCompatWrapper.dialogShown) {
                            alert.create().show();
                            AppCompatWrapper.dialogShown = true;
                        }
                        // Set so the "no Wi-Fi" dialog below is not shown as well.
                        wifi =true;
                        break;
                    }
                    if(capabilities!=null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) wifi=true;
                }
                if(!wifi){
                    //if user didn't enabled wifi
                    AlertDialog.Builder alert = getAlert(getString(R.string.mobileOrWifiText),getString(R.string.mobileOrWifi));
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppCompatWrapper.dialogShown = false;
                            //only options to how user can configure WiFi internet connection is through panel
                            Intent intent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                            startActivityForResult(intent, 0);
                        }
                    });
                    if(!AppCompatWrapper.dialogShown) {
                        AppCompatWrapper.dialogShown = true;
                        alert.create().show();
                    }
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //get all networks available
                Network[] networks=connectivityManager.getAllNetworks();
                //boolean indicating if there is wifi connection
                boolean wifi=false;
                for(Network network:networks){
                    //if there is some mobile data connection
                    NetworkCapabilities capabilities=connectivityManager.getNetworkCapabilities(network);
                    if(capabilities != null &&capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)){
                        //if it's mobile interrupt flow with a dialog
                        AlertDialog.Builder alert = getAlert(getString(R.string.mobileOrWifiText),getString(R.string.mobileOrWifi));
                        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                dialogShown=false;
                                //only options to how user can configure WiFi internet connection
                                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                startActivity(intent);
                            }
                        });
                        if(!AppCompatWrapper.dialogShown) {
                            alert.create().show();
                            dialogShown = true;
                        }
                        wifi =true;
                        break;
                    }
                    if(capabilities !=null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) wifi=true;
                }
                if(!wifi){
                    AlertDialog.Builder alert = getAlert(getString(R.string.mobileOrWifiText),getString(R.string.mobileOrWifi));
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppCompatWrapper.dialogShown=false;
                            //only options to how user can configure WiFi internet connection
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    if (!AppCompatWrapper.dialogShown) {
                        alert.create().show();
                        AppCompatWrapper.dialogShown = true;
                    }
                }
            }
            else {
                // getNetworkInfo can return null on devices without mobile data, hence the null
                // check before isConnected.
                if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected())) {
                    AlertDialog.Builder alert = getAlert(getString(R.string.mobileText),getString(R.string.mobile));
                    alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppCompatWrapper.dialogShown=false;
                            //only options to how user can configure WiFi internet connection
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            startActivity(intent);
                        }
                    });
                    if(!AppCompatWrapper.dialogShown) {
                        alert.create().show();
                        AppCompatWrapper.dialogShown = true;
                    }
                }
                // Below API 23 Wi-Fi is switched on directly instead of asking the user.
                if (wifiManager != null && !wifiManager.isWifiEnabled()) wifiManager.setWifiEnabled(true);
            }
        }
        //getting local ip address if possible
        if(wifiManager!=null) new Thread(){
            @Override
            public void run() {
                while(wifiManager.getWifiState()!=WifiManager.WIFI_STATE_ENABLED);
                while (wifiManager.getConnectionInfo().getIpAddress()==0);
                while(Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress())== null);
                AppCompatWrapper.LOCALIP = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
            }
        }.start();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is also finished explicitly after the default back handling.
        finish();
    }
}
