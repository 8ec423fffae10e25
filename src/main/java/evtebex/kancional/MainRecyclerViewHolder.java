/*
 * Binds one row of a RecyclerView and turns a tap into starting an activity. The constructor makes
 * the row its own click listener and keeps the context used for every launch. onClick then either
 * sends song extras to Song or switches on position to pick a menu screen. Fields id, balik and
 * position are public, and whoever fills the holder must set them before a tap, because onClick
 * reads them at that moment.
 */
package evtebex.kancional;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder with two modes chosen by life. In song mode a tap opens Song for id and balik. In menu
 * mode the tap is routed by position.
 */
public class MainRecyclerViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {
    public TextView name;
    public TextView num;
    /**
     * Set to the empty string in song mode, so a tap before the caller fills it still sends a
     * non-null id extra.
     */
    public String id;
    public Context context;
    public ImageView number;
    boolean life;
    public String balik;
    /**
     * Menu key from 1 to 12, read by the switch in onClick; any other value, including the default
     * 0, makes a tap in menu mode do nothing.
     */
    int position;
    
    public MainRecyclerViewHolder( View view, Context ctx, boolean life ) {
        super( view );
        view.setOnClickListener( this );
        name = view.findViewById( R.id.name );
      
        // Only the view for the chosen mode is looked up, so the other of num and number stays
        // null. Callers must fill the field that matches life.
        if ( life ) {
            num = view.findViewById( R.id.number );
            id = "";
        } else
            number = view.findViewById( R.id.number );
        
        context = ctx;
        this.life = life;
    }
    
    @Override
    public void onClick( View view ) {
        if ( life ) {
            Intent nov = new Intent( context, Song.class );
            nov.putExtra( "id", id );
            // Table.type is read at tap time, so the song opens with whatever table type is
            // current then, not the one current when the row was bound.
            nov.putExtra( "type", Table.type );
            nov.putExtra( "life", life );
            nov.putExtra( "plugin", balik );
            context.startActivity( nov );
        } else
        try {
        switch ( position ) {
            case 1:
                Intent number = new Intent( context, NumberSelector.class );
                context.startActivity( number );
                break;
            case 2:
                Intent content = new Intent( context, Content.class );
                context.startActivity( content );
                break;
            case 3:
                Intent search = new Intent( context, Search.class );
                context.startActivity( search );
                break;
            case 4:
                Intent life = new Intent( context, Life.class );
                context.startActivity( life );
                break;
            case 5:
                Intent setting = new Intent( context, Preference.class );
                context.startActivity( setting );
                break;
            // Cases 6 and 7 share the About screen and differ only in the type extra, 0 or 1.
            case 6:
                Intent info = new Intent( context, About.class );
                info.putExtra( "type", 0 );
                context.startActivity( info );
                break;
            case 7:
                Intent about = new Intent( context, About.class );
                about.putExtra( "type", 1 );
                context.startActivity( about );
                break;
            case 8:
                Intent fav = new Intent( context, FavoritesList.class );
                context.startActivity( fav );
                break;
            case 9:
                // Unlike cases 10 to 12, no sort runs before this Table start.
                Intent plugin = new Intent( context, Table.class );
                plugin.putExtra( "type", App.plugin );
                context.startActivity( plugin );
                break;
            case 10:
                // The plugin sort goes with Table type byNumber; byName and byGroup go with their
                // own. The sort runs before the activity starts.
                App.songs.sorting( App.plugin );
                Intent numbers = new Intent( context, Table.class );
		numbers.putExtra( "type", App.byNumber );
		context.startActivity( numbers );
                break;
            case 11:
                App.songs.sorting( App.byName );
                Intent letters = new Intent( context, Table.class );
		letters.putExtra( "type", App.byName );
		context.startActivity( letters );
                break;
            case 12:
                App.songs.sorting( App.byGroup );
                Intent groups = new Intent( context, Table.class );
                groups.putExtra( "type", App.byGroup );
                context.startActivity( groups );
                break;
        }
        } catch (NullPointerException e) {
            // A NullPointerException in any case, such as App.songs being null when a sort runs,
            // sends the user to Splash instead of crashing.
            Intent replay = new Intent( context, Splash.class );
            context.startActivity( replay );
        }
    }
}
