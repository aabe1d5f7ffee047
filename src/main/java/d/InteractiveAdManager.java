/*
 * Drives placement entrance icons. loadPlacement fetches a placement through EventReporter.request
 * on a worker thread and parses it. On the main thread it then stores the placement in
 * placementCache under sk and notifies the SDK listener. showEntrance later reads that cache to
 * add a tagged, 56 dp square icon to the activity's content view, and hideEntrance finds the same
 * tag to remove the icon. showEntrance does nothing until a load for that sk has succeeded.
 */
package d;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrebex.open.R;
import com.galvedex.sdk.GalveDexSDK;
import com.galvedex.sdk.server.dto.PlacementDtoV2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads placements from the server and shows their entrance icons.
 */
public class InteractiveAdManager {

    /**
     * Keyed by sk; a later successful load for the same sk replaces the earlier placement.
     */
    public static final Map<String, PlacementDtoV2> placementCache = new ConcurrentHashMap<>();

    /**
     * Joined with sk to tag each icon, so icons of different placements can sit together and each
     * can be found again.
     */
    private static final String ENTRANCE_TAG = "galvedex_entrance_";

    /**
     * Fetches the placement on a thread of its own, caches it and tells the listener.
     */
    public static void loadPlacement(String sk, String gaid, String type, int mode, int times) {
        String url = Uri.parse(EventReporter.baseUrl + "placement").buildUpon().appendQueryParameter("sk", sk)
                .appendQueryParameter("gaid", gaid).appendQueryParameter("type", type)
                .appendQueryParameter("mode", String.valueOf(mode))
                .appendQueryParameter("times", String.valueOf(times)).build().toString();
        new Thread(() -> {
            try {
                // A non-200 reply or a body that is not JSON lands in the catch, so the listener
                // hears nothing when a load fails.
                PlacementDtoV2 placement = new PlacementDtoV2(new JSONObject(EventReporter.request(url)));
                // The cache write and the callback both run on the main thread, in that order, so
                // a listener that calls showEntrance at once finds the placement.
                new Handler(Looper.getMainLooper()).post(() -> {
                    placementCache.put(sk, placement);
                    GalveDexSDK.getListener().onPlacementLoadSuccess(sk);
                });
            } catch (IOException | JSONException e) {
                Log.e("GalveDexSDK", "load placement " + sk + " error", e);
            }
        }).start();
    }

    /**
     * Puts the loaded placement's entrance icon on the activity at (x, y); a click opens its ad.
     */
    public static void showEntrance(Activity activity, String sk, float x, float y) {
        PlacementDtoV2 placement = placementCache.get(sk);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The tag check stops a second call for the same sk from stacking another icon.
        if (placement == null || content.findViewWithTag(ENTRANCE_TAG + sk) != null) {
            return;
        }
        TextView entrance = new TextView(activity);
        entrance.setTag(ENTRANCE_TAG + sk);
        entrance.setText(R.string.galvedex_entrance);
        entrance.setTextColor(Color.WHITE);
        entrance.setGravity(Gravity.CENTER);
        entrance.setBackgroundResource(R.drawable.galvedex_entrance);
        entrance.setX(x);
        entrance.setY(y);
        // The click handler holds this placement object, so a click uses the mode and times seen
        // when the icon was added, even if the cache changes later.
        entrance.setOnClickListener(v -> GalveDexSDK.openInteractiveAds(sk, placement.getMode(), placement.getTimes()));
        // Converts 56 dp to pixels: on a screen of density 3.0 the icon is 168 px square.
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        // setX and setY place the icon by translation from the top-left of the content view.
        content.addView(entrance, new FrameLayout.LayoutParams(size, size));
    }

    public static void hideEntrance(Activity activity, String sk) {
        // A missing icon is left alone, so hiding twice does no harm.
        View entrance = activity.findViewById(android.R.id.content).findViewWithTag(ENTRANCE_TAG + sk);
        if (entrance != null) {
            ((ViewGroup) entrance.getParent()).removeView(entrance);
        }
    }
}
