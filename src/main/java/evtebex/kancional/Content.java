/*
 * Shows a content menu with three entries, choose by number, by letter or by group, in a
 * RecyclerView, after applying the display settings that AppCompatWrapper.onCreate loads from
 * shared preferences. onCreate checks the night, sleep and fullscreen flags, builds the rows with
 * getRowList, picks a layout from the orientation and screen width, and hands the rows to
 * MainRecyclerViewAdapter.
 */
package evtebex.kancional;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Content extends AppCompatWrapper{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the static flags tested below are already read from
        // preferences.
        super.onCreate(savedInstanceState);
        //setting themes
        if(night) setTheme(R.style.Dark);
        if(sleep){
            //keeping screen on if it's requested by the user
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if(fullscreen) {
            // The no-title feature has to be requested before setContentView, because the window
            // rejects feature requests once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_main_screen);
        //creating Toolbar and displaying actionbar in it
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.content);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //List of rows for Recycler view
        List<MainRowData> rowList = getRowList();
        // Declared as LinearLayoutManager so that every branch fits, since GridLayoutManager is a
        // subclass.
        LinearLayoutManager layoutManager;
        //setting layout manager depending on orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape always gets three columns; in portrait, smallestScreenWidthDp 600 or more
            // gives two, and 599 or less gives a single list.
            layoutManager = new GridLayoutManager(this,3);
        } else if (getResources().getConfiguration().smallestScreenWidthDp>=600){
            layoutManager = new GridLayoutManager(this,2);
        }
        else layoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter mAdapter = new MainRecyclerViewAdapter(this, rowList,false,getPackageName());
        //setting adapter
        recyclerView.setAdapter(mAdapter);

    }
    //method for creating rows for content activity
    private List<MainRowData> getRowList() {
        // Rows appear in the order they are added, each one with its number, label and icon.
        List<MainRowData> listdata = new ArrayList<>();
        //adding data about each row
        listdata.add(new MainRowData(10,getString(R.string.chooseNumber),R.mipmap.number));
        listdata.add(new MainRowData(11,getString(R.string.chooseLetter),R.mipmap.alphabet));
        listdata.add(new MainRowData(12,getString(R.string.chooseGroup),R.mipmap.group));
        return listdata;
    }
}
