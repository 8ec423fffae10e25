package evtebex.kancional;

/**
 * One song or life text, made from a "::"-separated line of res/raw/database, res/raw/life or a
 * plugin's database. autor and napev are read from the line but nothing shows them.
 */
public class Record {
    public String id, name, skupina, nota, dodatek, text, search, balik, plugin;

    public Record(String id, String name, String skupina, String nota, String autor, String dodatek, String text, String napev, String search, String balik, String plugin) {
        this.id = id;
        this.name = name;
        this.skupina = skupina;
        this.nota = nota;
        this.dodatek = dodatek;
        this.text = text;
        this.search = search;
        this.balik = balik;
        this.plugin = plugin;
    }
}
