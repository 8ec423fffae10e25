/*
 * Text-search screen that reuses the number-entry layout, with its field switched to plain text.
 * onClick counts matches with App.songs.checkSearch. A positive count opens Table in search-result
 * mode with the query and the count. Otherwise a red snackbar reports that nothing was found, and
 * the screen stays open.
 */
package evtebex.kancional;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;

/**
 * Text search: accents and case are ignored (SongDb.checkSearch). Results are listed in Table
 * type 4.
 */
public class Search extends AppCompatWrapper {
    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (night) setTheme(R.style.Dark);
        if (fullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Keeps the display on while searching when the sleep setting is on.
        if (sleep) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The number screen's layout: a field and a button that calls onClick.
        setContentView(R.layout.activity_find_by_number);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        text = findViewById(R.id.number);
        // Switches the shared field to text input so that letters can be typed.
        text.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * An empty query counts zero matches, so it takes the snackbar path.
     */
    public void onClick(View view) {
        String search = text.getText().toString();
        int found = App.songs.checkSearch(search);
        if (found > 0) {
            Intent nov = new Intent(this, Table.class);
            nov.putExtra("type", App.searchResultString);
            nov.putExtra("search", search);
            // The count reaches Table.noResults, which becomes the single tab's title.
            nov.putExtra("noResults", found);
            startActivity(nov);
        } else {
            Snackbar sm = Snackbar.make(findViewById(android.R.id.content), R.string.noResults, Snackbar.LENGTH_LONG);
            sm.getView().setBackgroundColor(getResources().getColor(R.color.red));
            sm.show();
        }
    }
}
