package evtebex.kancional;

/**
 * One row of a song list (Table tabs and FavoritesList).
 */
public class RowData {
    public String id, name, skupina, dodatek, plugin, balik;

    public RowData(String id, String name, String skupina, String dodatek, String plugin, String balik) {
        this.id = id;
        this.name = name;
        this.skupina = skupina;
        this.dodatek = dodatek;
        this.plugin = plugin;
        this.balik = balik;
    }
}
