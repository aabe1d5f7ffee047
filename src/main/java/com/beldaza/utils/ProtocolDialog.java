package com.beldaza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The user agreement and privacy policy, which the player agrees to or declines on first start.
 * Agreeing is recorded (protocol_sp / SP_PROTOCOL_KEY = 1), so the dialog is not shown again.
 */
public class ProtocolDialog extends AlertDialog {

    public interface ProtocolDialogCallback {
        void agree();

        void cancel();
    }

    private ProtocolDialogCallback callback;

    public ProtocolDialog(final Activity activity) {
        super(activity);
        setTitle("用户协议与隐私政策");
        setMessage("欢迎进入游戏！我们依据《用户协议》和《隐私政策》收集和使用您的设备信息（设备标识、网络信息），用于账号登录、支付和防沉迷。请您阅读并同意后开始游戏。");
        setButton(BUTTON_POSITIVE, "同意", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // apply writes in the background, so the flag takes effect in memory at once but
                // may be lost if the process dies right after.
                activity.getSharedPreferences("protocol_sp", Activity.MODE_PRIVATE).edit().putInt("SP_PROTOCOL_KEY", 1).apply();
                // The callback must be set before a click. Without one this throws
                // NullPointerException.
                callback.agree();
            }
        });
        setButton(BUTTON_NEGATIVE, "不同意", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining writes nothing, so the flag stays unset.
                callback.cancel();
            }
        });
    }

    public void setCallback(ProtocolDialogCallback callback) {
        this.callback = callback;
    }
}
