/*
 * Gives a pager one new SongFragment per position, and passes the position and the life and
 * favorite flags in the fragment's arguments. The page count comes from the shared App.life and
 * App.songs objects. In favorites mode it is the sum of both favorite lists, otherwise the size of
 * one record list. If reading those throws, it opens Splash and reports zero pages.
 */
package evtebex.kancional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class SongPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds only the fragment created most recently.
     */
    Fragment fragment = null;
    Context context;
    boolean life;
    boolean favor;

    public SongPagerAdapter(FragmentManager fm, Context context, boolean life, boolean favor) {
        super(fm);
        this.context = context;
        this.life = life;
        this.favor = favor;
    }

    // vracia fragment pre danu poziciu v pagere
    // a nastavuje jej premenne
    @Override
    public Fragment getItem(int position) {
        fragment = new SongFragment();
        Bundle b = new Bundle();
        b.putInt("index", position);
        b.putBoolean("life", life);
        b.putBoolean("favorite", favor);
        fragment.setArguments(b);
        return fragment;
    }

    // vracia pocet poloziek reprezentovanych danym pagerom
    @Override
    public int getCount() {
        int result = 0;
        try {
            // The favor flag is checked before life, so life is ignored in favorites mode.
            if (favor)
                result = App.life.favorites.size() + App.songs.favorites.size();
            else if (life)
                result = App.life.db.size();
            else
                result = App.songs.db.size();
        } catch (Exception e) {
            Intent i = new Intent(context, Splash.class);
            // The new-task flag lets startActivity work even when context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
}
