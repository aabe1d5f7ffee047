/*
 * Keeps small text in a file named SE_EDITING inside a public external-storage directory named
 * after the package. DeviceInfoUtil.saveDistinctId writes through writeEditingData, and
 * readEditingData reads the text back with newlines removed. Both paths require the storage state
 * to be MEDIA_MOUNTED, and they log failures instead of throwing.
 */
package com.reyun.solar.engine.payload;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

public class SdcardManager {
    private static SdcardManager instance;
    private Context context;

    private SdcardManager(Context context) {
        this.context = context;
    }

    public static SdcardManager getInstance(Context context) {
        if (instance == null) {
            // The single instance keeps whichever context is passed first; later arguments are
            // ignored.
            instance = new SdcardManager(context);
        }

        return instance;
    }

    private String getAppDirPath() {
        String sdcardPath = null;
        if (isSdcardMounted()) {
            // The package name loses its dots; for example, com.example.app gives a directory
            // named "comexampleapp".
            File sdcardDir = Environment.getExternalStoragePublicDirectory(DeviceInfoUtil.getPackageName(SolarEngine.getInstance().getContext()).replace(".", ""));
            if (!sdcardDir.exists()) {
                sdcardDir.mkdirs();
            }
            sdcardPath = sdcardDir.getAbsolutePath();
        }
        return sdcardPath;
    }

    private String readFile(String filePath) {
        if (!isSdcardMounted()) {
            SolarEngine.getInstance().getLogger().logException(new Exception("读存储卡失败 存储卡挂载状态 " + getInstance(context).isSdcardMounted()));
            return null;
        }

        String content = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) return content;

            try (FileInputStream fis = new FileInputStream(file)) {
                // One read of at most 1024 bytes; content is kept only if it got some bytes and
                // nothing remains, so a 1500-byte or empty file yields null.
                byte[] buffer = new byte[1024];
                int byteCount = fis.read(buffer, 0, buffer.length);
                if (byteCount > 0 && fis.available() <= 0) {
                    // Decoded with the platform default charset, matching getBytes in writeFile.
                    content = new String(buffer, 0, byteCount);
                } else {
                    SolarEngine.getInstance().getLogger().logWarn("SELog.SeSDcardManager", "Either file (" + filePath + ") is too long or it is corrupted.");
                }
            }
        } catch (IOException ex) {
            SolarEngine.getInstance().getLogger().logException(new Exception("Fails to read file: " + filePath));
        }

        return content;
    }

    private boolean writeFile(String filePath, String content) {
        if (!isSdcardMounted()) {
            SolarEngine.getInstance().getLogger().logException(new Exception("写SDCARD文件失败！SDCARD 挂载状态 " + getInstance(context).isSdcardMounted()));
            return false;
        }

        File file = new File(filePath);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            try (FileOutputStream fos = new FileOutputStream(file)) {
                // FileOutputStream truncates the file, so each write replaces the previous
                // content.
                fos.write(content.getBytes());
            }
        } catch (IOException ex) {
            SolarEngine.getInstance().getLogger().logError("SELog.SeSDcardManager", "Failed to read configuration information (does not affect main business)");
            // The file is deleted on failure so that partially written content is not read back
            // later.
            file.delete();
            return false;
        }

        return true;
    }

    public boolean isSdcardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public String readEditingData() {
        String editingJson = readFile(getAppDirPath() + "/SE_EDITING");
        if (CheckUtil.isEmpty(editingJson)) {
            // A missing, unreadable or empty file is reported as "", never null.
            return "";
        }

        return editingJson.replace("\n", "");
    }

    public boolean writeEditingData(String data) {
        return writeFile(getAppDirPath() + "/SE_EDITING", data);
    }
}
