/*
 * Stand-in for Bigo Ads' AdBid (outside code, not served): the price an ad was bid at.
 */
package sg.bigo.ads.api;

public class AdBid {
    private final double price;

    AdBid(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }
}
