package evtebex.kancional;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

//class just for displaying info about authors or app
public class About extends AppCompatWrapper {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //setting themes
        if(night) setTheme(R.style.Dark);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        if(fullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if(sleep){
            //keeping screen on if it's requested by the user
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_about);
        Intent intent=getIntent();
        // A missing "type" extra defaults to 0 and shows the project info; any other value shows
        // the app info.
        int id=intent.getIntExtra("type", 0);
        //creating Toolbar and displaying actionbar in it
        Toolbar toolbar = findViewById(R.id.toolbar);
        //setting up title of about dialog
        if(id==0) toolbar.setTitle(R.string.info_project);
        else toolbar.setTitle(R.string.info_app);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView about=findViewById(R.id.about);
        //making links clickable
        about.setMovementMethod(LinkMovementMethod.getInstance());
        if(id==0) about.setText(Html.fromHtml(getString(R.string.about_project)));
        else about.setText(Html.fromHtml(getString(R.string.about_app)));
        //displaying serif if requested by user
        if(serif) about.setTypeface(Typeface.SERIF);
    }
}
