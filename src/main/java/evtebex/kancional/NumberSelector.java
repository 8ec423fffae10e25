/*
 * Lets the user type a song number and opens the matching song or a list of matches. onCreate
 * shows the keyboard and attaches onKey to the number field. Enter or an IME action there triggers
 * the button, whose onClick asks App.songs how many songs match and then starts Table or Song, or
 * shows a red snackbar. onPause hides the keyboard again.
 */
package evtebex.kancional;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

public class NumberSelector extends AppCompatWrapper implements View.OnKeyListener {
    private EditText number;
    private TextView button;
    private InputMethodManager imm;
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
	super.onCreate( savedInstanceState );
	
	//nastaveni temy
        if ( night ) setTheme( R.style.Dark );
	
	//nastaveni celoobrazovkoveho rezimu
	if ( fullscreen ) {
	    requestWindowFeature( Window.FEATURE_NO_TITLE );
	    getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}
	
        if ( sleep )
            getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
	setContentView( R.layout.activity_find_by_number );
	
	//Nastaveni toolbaru
	Toolbar toolbar = findViewById( R.id.toolbar );
	toolbar.setTitle( R.string.selectNumber );
		
	//zjisteni prvku
	number = findViewById( R.id.number );
	button = findViewById( R.id.button );
	
	//nastaveni velikosti textu
	float textScale = PreferenceManager.getDefaultSharedPreferences( this ).getFloat( "textScale", 17 );
	button.setTextSize( TypedValue.COMPLEX_UNIT_SP, textScale );
	number.setTextSize( TypedValue.COMPLEX_UNIT_SP, textScale );

	//zobrazeni klavesnice a fokus nad polickem pro zadani cisla
	imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
	// Both calls force the soft keyboard open on the number field as the screen appears.
	imm.showSoftInput( number, InputMethodManager.SHOW_FORCED );
	imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY );
	
	number.requestFocus();
		
	number.setOnKeyListener( this );
	
	//nastaveni vzhledu serifoveho pisma
	if ( serif )
		button.setTypeface( Typeface.SERIF );
			
	setSupportActionBar( toolbar );
	getSupportActionBar().setDisplayHomeAsUpEnabled( true );
    }
    
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
		/*
		 * Potvrzeni zadani: kody 3 a 6 nebo stisk enteru (66).
		 */
	if ( v.getId() == R.id.number && ( keyCode == 3 || keyCode == 6 || ( event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) ) )
	    button.performClick();
			
	// Returning false lets the field still process the key normally.
	return false;
    }
	
    public void onClick(View view) {
	int index;
	String num = number.getText().toString();
		
	// checkNumber's result is used as a match count: above 1 opens Table with the count as
	// noResults, exactly 1 opens the song, and 0 or less, including -1 for empty input, shows the
	// error snackbar. The keyboard is hidden only when a view was passed in.
	try {
	    //pokud je zadano neprazdne cislo, zkontroluje se jeho existence
	    if ( num.length() > 0 )
		index = App.songs.checkNumber( num );
	    else
		index = -1;

	    //schovani klavesnice
	    if ( view != null )
		imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );

	    //vice vysledku zobrazi tabulku, jeden vysledek otevre pisen
	    if ( index > 0 ) {
		if ( index > 1 ) {
                    Intent nov = new Intent(this, Table.class);
                    nov.putExtra("type", App.searchResultNumber);
                    nov.putExtra("search", num);
                    nov.putExtra("noResults", index);
                    startActivity(nov);

                } else {
                    // Song labels are three digits, so input is left-padded with zeros: 7 becomes
                    // 007, 42 becomes 042, and 123 stays 123.
                    String text;

                    //vytvoreni korektniho labelu pisne
                    if (num.length() < 3)
                        text = ( num.length() == 1 ? "00" : "0" ) + num;
                    else
                        text = num;

                    String verze = App.songs.getByNumber(text).dodatek;
                    String plugin = App.songs.getByNumber(text).balik;

                    Intent nov = new Intent(this, Song.class);
                    nov.putExtra("id", text);
                    nov.putExtra("type", App.byNumber);
                    nov.putExtra("verze", verze);
		    nov.putExtra("plugin", plugin);
                    startActivity(nov);
		}
	    } else {
		Snackbar sm = Snackbar.make( findViewById( android.R.id.content ), getString(R.string.wrongNumber), Snackbar.LENGTH_LONG );
		sm.getView().setBackgroundColor( getResources().getColor( R.color.red ) );
		sm.show();
            }
	} catch ( Exception e ) {
	    // Any failure, for example when App.songs is null, restarts at Splash with the null extra
	    // set; the field is still cleared afterwards, as after every attempt.
	    Intent replay = new Intent( this, Splash.class );
	    replay.putExtra( "null", true );
	    startActivity( replay );
	}

        //vymazani policka
	number.setText( R.string.empty );
    }
	
    @Override
    protected void onPause() {
	// Hides the keyboard when leaving the screen, only if the input method is active and a view
	// has focus.
	if ( imm != null && imm.isActive() ) {
	    View view = getCurrentFocus();
	    if ( view != null )
		imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
	}
    	
	super.onPause();
    }
}
