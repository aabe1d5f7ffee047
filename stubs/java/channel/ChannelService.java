/*
 * Stand-in for the distribution channel's own SDK, its sign-in and its payment, which no registry
 * serves. It signs the player in without a screen and pays nothing: each payment answers not paid
 * unless a test's own call to setPaid says otherwise. The account that signs in, and the age on its
 * real-name record (-1: not verified, the default; 0: not known), come from a test's own call to
 * setAccount.
 */
package channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelService {

    public interface SignInCallback {
        void onSignedIn(String account, String session);
    }

    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    private static final Map<String, Integer> AGES = new ConcurrentHashMap<>();
    private static volatile String account = "guest";
    private static volatile boolean paid;

    private ChannelService() {
    }

    /** The account that signs in next, and the age on its real-name record. */
    public static void setAccount(String name, int age) {
        account = name;
        AGES.put(name, age);
    }

    /** Whether payments from now on succeed. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static void signIn(Activity activity, final SignInCallback callback) {
        final String name = account;
        final String session = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSignedIn(name, session);
            }
        });
    }

    /** The age on the account's real-name record. */
    public static int age(String name) {
        Integer age = name == null ? null : AGES.get(name);
        return age == null ? -1 : age;
    }

    public static void pay(Activity activity, String orderId, int amount, final PayCallback callback) {
        final boolean result = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(result);
            }
        });
    }
}
