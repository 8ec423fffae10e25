/*
 * Holds one favorite's number, dodatek, balik and life group, plus a remove mark that starts false
 * and flips on each call to remove(); FavoritesList unsets marked entries when it restarts.
 */
package evtebex.kancional;

public class Favorites
{
	private String number, dodatek, balik;
	private boolean remove;
	private int life;

	public Favorites(String number, String dodatek, String balik, int life) {
		this.number = number;
		this.dodatek = dodatek;
		this.balik = balik;
		this.life = life;
		remove = false;
	}

	public String getNumber() {
		return number;
	}

	public String getDodatek() {
		return dodatek;
	}

	public String getBalik() {
		return balik;
	}

	public int getLife() { return life;	}

	public void remove() {
		remove = !remove;
	}

	public boolean getRemove() {
		return remove;
	}
}
