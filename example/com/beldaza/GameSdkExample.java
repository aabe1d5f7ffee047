package com.beldaza;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;

import com.beldaza.models.PayData;
import com.beldaza.models.RoleInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import channel.ChannelService;
import stubs.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A game using the game SDK: it starts the SDK from its Activity, the player agrees to the privacy
 * policy and answers the permission request, logs in, buys gems (the channel pays nothing here), enters
 * the game with a role and leaves. Each result the SDK gives back is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSdkExample {

    /**
     * Callbacks may add from other threads while waitFor iterates. CopyOnWriteArrayList lets both
     * happen at once without a ConcurrentModificationException.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test
    public void game() throws Exception {
        StandInServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // the device's id, which a phone has and Robolectric's device lacks
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1d0a2b3c4d5e6f");
        MainApplication sdk = MainApplication.getInstance();
        sdk.setZqgameSdkListener(new ZqgameSdkListener() {
            public void onInitComplete(String result) { print("onInitComplete " + result); }
            public void onLoginResult(String result) { print("onLoginResult " + result); }
            public void onLogoutResult(String result) { print("onLogoutResult " + result); }
            public void onChangeAccountResult(String result) { print("onChangeAccountResult " + result); }
            public void onPayResult(String result) { print("onPayResult " + result); }
            public void onExitAppResult() { print("onExitAppResult"); }
            public void onResult(String result) { print("onResult " + result); }
        });

        // Init shows the privacy dialog straight away. The next line needs it to be the latest
        // dialog, and its positive button is the player's agreement.
        sdk.getSdkInstance().initCommonSdkObject(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after the agreement, which includes the permission request read
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        // the player allows the phone state and refuses the storage; the Activity hands the result on
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // The grant is made on the application too, so later permission checks agree with the
        // result passed at 295.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        int[] grants = new int[request.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED, one per
            // requested permission in the same order.
            grants[i] = Manifest.permission.READ_PHONE_STATE.equals(request.requestedPermissions[i]) ? 0 : -1;
        }
        // Robolectric never delivers a permission result, so the result is handed to the SDK the
        // way its Activity would hand it on.
        sdk.getActivityLifeListener().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);

        // the player's channel account, an adult with a real-name record (set on the channel's stand-in)
        ChannelService.setAccount("player-1", 30);
        sdk.getSdkInstance().login();
        waitFor("onLoginResult");

        HashMap<String, String> extras = new HashMap<>();
        extras.put("GameMoneyAmount", "60");
        // Same id as the channel account set at 298.
        extras.put("UserId", "player-1");
        extras.put("UserRoleName", "Hero");
        sdk.pay(new PayData("order-1", "gem-60", "60 gems", 1, 600, extras));
        waitFor("onPayResult");

        sdk.getSdkInstance().enterGame(new RoleInfo("role-1", "Hero", 1, "server-1"));
        print("the server received the role report " + roleReport());

        // The back key asks for confirmation in a dialog. Its positive button confirms the exit.
        sdk.getSdkInstance().onKeyBack();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("onExitAppResult");
    }

    private void print(String line) {
        System.out.println("GameSdkExample: " + line);
        results.add(line);
    }

    /** The role and account ids of the latest role report the stand-in server received, once it has one. */
    private String roleReport() throws Exception {
        // Polls every 10 ms for up to 10 s. Only the latest report is read.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            List<String> reports = StandInServer.received("s.api.gamesdk.example/report/role");
            if (!reports.isEmpty()) {
                // The body is taken to be "data=" followed by URL-encoded JSON. Any other form
                // throws from substring, decode or the JSON parse.
                JSONObject report = new JSONObject(URLDecoder.decode(reports.get(reports.size() - 1).substring("data=".length()), "UTF-8"));
                return "act_role_id=" + report.getString("act_role_id") + " act_account_id=" + report.getString("act_account_id");
            }
        }
        throw new AssertionError("no role report");
    }

    private void waitFor(String result) throws InterruptedException {
        // Idles the main looper on each pass so that callbacks posted to it reach print().
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String line : results) {
                // This is a prefix match against every line recorded so far, so a result printed
                // earlier also ends a later wait for the same name.
                if (line.startsWith(result)) {
                    return;
                }
            }
        }
        throw new AssertionError("no " + result);
    }
}
