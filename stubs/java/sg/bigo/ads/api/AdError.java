/*
 * Stand-in for Bigo Ads' AdError (outside code, not served).
 */
package sg.bigo.ads.api;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
