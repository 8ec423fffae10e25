/*
 * Keeps an in-memory list of song records and a list of favorites kept sorted by number, and
 * mirrors favorite changes into a DBHelper. Records are appended with add and ordered with
 * sorting. Each lookup scans the list in its current order and returns the first match, or -1 or
 * null. Favorites match on number, dodatek, balik and the life value. controlFavorites checks
 * favorites against the records, so it only gives sensible results once the records have been
 * added.
 */
package evtebex.kancional;

import android.content.Context;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public class SongDb {
    /**
     * Records in their current sort order; every index returned by the getIndexBy methods is a
     * position in this list and changes after sorting.
     */
    ArrayList<Record> db = new ArrayList<Record>();
    /**
     * The caller's own list, reordered in place here, so the caller sees every sort and every add
     * and remove.
     */
    ArrayList<Favorites> favorites;
    /**
     * Matched against each favorite's getLife in checkFavorite and getFavoriteId, and stored with
     * each new favorite and database row.
     */
    int life;
    DBHelper mydb;

    public SongDb(ArrayList<Favorites> fav, int life, Context context) {
        this.favorites = fav;
        this.life = life;
        Collections.sort(fav, CompareById);
        mydb = new DBHelper(context);
    }

    public void add(Record rec) {
        db.add(rec);
    }

    public Record getById(String id, String dodatek, String balik) {

        for (Record r : db) {
            if (r.id.equals(id) && r.dodatek.equals(dodatek) && r.balik.equals(balik))
                return r;
        }
        return null;
    }

    /**
     * An empty dodatek also accepts a record whose dodatek is "olomouc", so id "5" with dodatek ""
     * can return a record from that set if it comes first.
     */
    public int getIndexByName(String id, String dodatek, String balik) {
        for (int i = 0; i < db.size(); i++) {
            if (dodatek.equals("")) {
                if (db.get(i).id.equals(id) && (db.get(i).dodatek.equals(dodatek) || db.get(i).dodatek.equals("olomouc")) && db.get(i).balik.equals(balik))
                    return i;
            } else if (db.get(i).id.equals(id) && db.get(i).dodatek.equals(dodatek) && db.get(i).balik.equals(balik))
                return i;
        }
        return -1;
    }

    public int getIndexByNumberFirstLetter(char letter) {
        for (int i = 0; i < db.size(); i++) {
            if (db.get(i).id.charAt(0) == letter)
                return i;
        }
        return -1;
    }

    public int getIndexByGroup(String group) {
        for (int i = 0; i < db.size(); i++) {
            if (db.get(i).skupina.equals(group))
                return i;
        }
        return -1;
    }

    public int getIndexByPlugin(String plugin) {
        for (int i = 0; i < db.size(); i++) {
            if (db.get(i).balik.equals(plugin))
                return i;
        }
        return -1;
    }

    public int getIndexByNameFirstLetter(char letter) {
        for (int i = 0; i < db.size(); i++) {
            if (db.get(i).name.charAt(0) == letter)
                return i;
        }
        return -1;
    }

    /**
     * Matches are substrings, so "1" counts ids "1", "10" and "21".
     */
    public int checkNumber(String number) {
        int found = 0;
        for (int i = 0; i < db.size(); i++) {
            if (db.get(i).id.contains(number))
                found++;
        }
        return found;
    }

    /**
     * Returns the first substring match in the current order; after sorting by number, "12" finds
     * "112" before "12", because "112" sorts first as a string.
     */
    public Record getByNumber(String number) {
        for (int i = 0; i < db.size(); i++) {
            if (db.get(i).id.contains(number))
                return db.get(i);
        }
        return null;
    }

    public boolean checkFavorite(String id, String dodatek, String balik) {
        for (int i = 0; i < favorites.size(); i++) {
            Favorites fav = favorites.get(i);
            if (fav.getNumber().equals(id) && fav.getDodatek().equals(dodatek) && fav.getBalik().equals(balik) && fav.getLife() == this.life)
                return true;
        }
        return false;
    }

    public int getFavoriteId(String id, String dodatek, String balik) {
        for (int i = 0; i < favorites.size(); i++) {
            Favorites fav = favorites.get(i);
            if (fav.getNumber().equals(id) && fav.getDodatek().equals(dodatek) && fav.getBalik().equals(balik) && fav.getLife() == this.life)
                return i;
        }
        return -1;
    }

    public void controlFavorites() {
        for (int i = 0; i < favorites.size(); i++) {
            // Any favorite with no record here is removed, both from the list and from the
            // database.
            if (getIndexByName(favorites.get(i).getNumber(), favorites.get(i).getDodatek(), favorites.get(i).getBalik()) < 0) {
                unSetFavorite(favorites.get(i).getNumber(), favorites.get(i).getDodatek(), favorites.get(i).getBalik());
                // the next favorite has moved into this position
                i--;
            }
        }
    }

    public void setFavorite(String id, String dodatek, String balik) {
        // The duplicate check guards only the in-memory list; insertRow is still called for a
        // favorite that already exists.
        if (!checkFavorite(id, dodatek, balik))
            favorites.add(new Favorites(id, dodatek, balik, life));

        mydb.insertRow(id, dodatek, balik, life);
        Collections.sort(favorites, CompareById);
    }

    public void unSetFavorite(String id, String dodatek, String balik) {
        int i = getFavoriteId(id, dodatek, balik);
        // The removal is by position, then the row is deleted from the database with the same key
        // and life.
        favorites.remove(i);

        mydb.deleteRow(id, dodatek, balik, life);
        Collections.sort(favorites, CompareById);
    }

    /**
     * An empty query returns 0 before any regex is built.
     */
    public int checkSearch(String search) {
        if (search.equals(""))
            return 0;

        // NFD splits accented letters into a base letter plus combining marks, so that App.pattern
        // can act on the marks separately.
        String decomposed = Normalizer.normalize(search, Normalizer.Form.NFD);
        String stripped = App.pattern.matcher(decomposed).replaceAll("");
        int found = 0;
        for (int i = 0; i < db.size(); i++) {
            // Pattern.quote makes the query literal, (?i:...) makes the match case-insensitive,
            // and the outer .* turns it into a substring test on each record's search field.
            if (db.get(i).search.matches("(?i:.*" + Pattern.quote(stripped) + ".*)"))
                found++;
        }
        return found;
    }

    public void sorting(int type) {
        switch (type) {
            case App.byNumber: // numberSort
                Collections.sort(db, CompareByNumber);
                break;
            case App.byName: // nameSort
                Collections.sort(db, CompareByName);
                break;
            case App.byGroup: // groupSort
                Collections.sort(db, CompareByGroupAndNumber);
                break;
            default:
                // Any other type value sorts by package and then by number.
                Collections.sort(db, CompareByNumberAndPackage);
        }
    }

    /**
     * Compares ids as strings, so "10" sorts before "9".
     */
    public static Comparator<Record> CompareByNumber = new Comparator<Record>() {
        public int compare(Record one, Record two) {
            return one.id.compareTo(two.id);
        }
    };

    public static Comparator<Record> CompareByNumberAndPackage = new Comparator<Record>() {
        public int compare(Record one, Record two) {
            int r = one.balik.compareTo(two.balik);
            if (r == 0)
                return one.id.compareTo(two.id);
            return r;
        }
    };

    public static Comparator<Record> CompareByName = new Comparator<Record>() {
        public int compare(Record one, Record two) {
            return one.name.compareTo(two.name);
        }
    };

    public static Comparator<Record> CompareByGroupAndNumber = new Comparator<Record>() {
        public int compare(Record one, Record two) {
            int r = one.skupina.compareTo(two.skupina);
            if (r == 0)
                return one.id.compareTo(two.id);
            return r;
        }
    };

    /**
     * Orders favorites by number alone; entries with the same number stay in their relative order.
     */
    public static Comparator<Favorites> CompareById = new Comparator<Favorites>() {
        @Override
        public int compare(Favorites one, Favorites two) {
            return one.getNumber().compareTo(two.getNumber());
        }
    };

}
