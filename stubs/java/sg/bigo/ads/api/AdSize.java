/*
 * Stand-in for Bigo Ads' AdSize (outside code, not served): the banner size the project asks for.
 */
package sg.bigo.ads.api;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
