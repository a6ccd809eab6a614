/*
 * Immutable holder for a purchasable coin item's sku, title and coin amount, with the amount kept
 * as text and parsed on demand.
 */
package de.bridarix.vierhinweiseeinort;

public class CoinObject {
	
	private String sku;
	private String title;
	private String coins;

    public CoinObject(String sku, String title, String coins) {
        this.sku = sku;
        this.title = title;
        this.coins = coins;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getCoins() {
        return coins;
    }
    
    public int getCoinsAsInt() {
        // For example "100" gives 100, while "abc", "" or null all give -1.
        try {
            return Integer.parseInt(coins);
        } catch(NumberFormatException nfe) {
            return -1;
        }
    }
}
