/*
 * Stand-in for the Bigo Ads service that the loaders of this package load from (outside code, not
 * served; it makes no network calls). It fills what the host or a test sets here: a slot with a bid
 * loads ads carrying that bid price, each valid for the slot's time to live after it loads (device
 * uptime, SystemClock); any other slot fails with no fill. Loads and shows answer on the main thread,
 * as the real service's callbacks do.
 */
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

public final class BigoNetwork {
    private static final Map<String, Double> PRICES = new ConcurrentHashMap<>();
    private static final Map<String, Long> LIVES = new ConcurrentHashMap<>();

    private BigoNetwork() {
    }

    /** The bid price of the ads the slot fills from now on, and how long each stays valid; null: no fill. */
    public static void setBid(String slotId, Double price, long timeToLiveMillis) {
        if (price == null) {
            PRICES.remove(slotId);
        } else {
            PRICES.put(slotId, price);
            LIVES.put(slotId, timeToLiveMillis);
        }
    }

    /** Forgets every setting. */
    public static void clear() {
        PRICES.clear();
        LIVES.clear();
    }

    static <T> void load(final String slotId, final AdLoadListener<T> listener, final BiFunction<AdBid, Long, T> create) {
        final Double price = PRICES.get(slotId);
        final Long life = LIVES.get(slotId);
        post(() -> {
            if (listener == null) {
                return;
            }
            if (price == null) {
                listener.onError(new AdError("no fill for " + slotId));
            } else {
                listener.onAdLoaded(create.apply(new AdBid(price), SystemClock.elapsedRealtime() + life));
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
