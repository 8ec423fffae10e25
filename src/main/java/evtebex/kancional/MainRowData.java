/*
 * Carries one list row: the first constructor fills a menu entry (position, label, icon), the
 * second a song entry, and each leaves the other entry's fields at their defaults.
 */
package evtebex.kancional;

public class MainRowData {
    
    public String name;
    public int icon;
    public int position;
    public String id;
    public String dodatek;
    public String balik;

    public MainRowData( int position, String name, int icon ) {
	this.position = position;
	this.name = name;
	this.icon = icon;
    }
    
    public MainRowData( String id ,  String name, String dodatek, String balik ) {
	this.name = name;
	this.id = id;
	this.balik = balik;
	this.dodatek = dodatek;
    }
}
