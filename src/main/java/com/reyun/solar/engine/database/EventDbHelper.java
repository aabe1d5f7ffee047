/*
 * SQLite helper for the "se_track_event" database at schema version 3. onCreate makes the
 * cached-event and log tables. It adds the remote-config and shunt tables only when the remote
 * config switch is on. onUpgrade either rebuilds just the remote-config tables, when the target is
 * 3 and the switch is on, or drops tables and calls onCreate again; on that second path the cached
 * events are lost.
 */
package com.reyun.solar.engine.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reyun.solar.engine.CoreChain;
import com.reyun.solar.engine.util.CheckUtil;
import com.reyun.solar.engine.payload.PrefsCache;

public final class EventDbHelper extends SQLiteOpenHelper {
    public EventDbHelper(Context context) {
        // Changing this version number triggers onUpgrade on existing installs; the value 3 is
        // also compared inside onUpgrade.
        super(context, "se_track_event", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (!CheckUtil.isNull(db)) {
            // 数据库存放缓存事件
            db.execSQL("CREATE TABLE IF NOT EXISTS se_track_event(eventId test primary key , eventData test ,ts integer ,state integer ,tms integer,importanceLevel integer,trackEventName test )");

            // 日志记录表
            db.execSQL("CREATE TABLE IF NOT EXISTS se_record_log(eventId test primary key , eventData test ,ts integer ,state integer ,tms integer,importanceLevel integer,trackEventName test )");

            // 是否需要远程配置和分流
            if (CoreChain.getInstance().getRemoteConfigSwitch().isEnabled()) {
                db.execSQL("CREATE TABLE IF NOT EXISTS se_remote_config(_id integer primary key autoincrement , name test ,type integer ,data_status integer ,source integer ,value test ,tms integer,status integer,subject_name test,subject_value test,group_id test,entity_id test )");
                // 分流数据库
                db.execSQL("CREATE TABLE IF NOT EXISTS se_shunt(subjectId test primary key , groupId test ,appkey test ,entityId test )");
            }
        } else
            CoreChain.getInstance().getLogger().logError("SELog.SeDbHelper", "event table create failed");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (!CheckUtil.isNull(db)) {
            // An upgrade to version 3 with the switch on takes this path. It drops and recreates
            // only se_remote_config, keeps the event tables and se_shunt, and returns before the
            // generic drop below.
            if (newVersion == 3) {
                if (CoreChain.getInstance().getRemoteConfigSwitch().isEnabled()) {
                    // 升的版本为 3
                    // 重建远程配置和分流数据库
                    db.execSQL("drop table if exists se_remote_config");
                    db.execSQL("CREATE TABLE IF NOT EXISTS se_remote_config(_id integer primary key autoincrement , name test ,type integer ,data_status integer ,source integer ,value test ,tms integer,status integer,subject_name test,subject_value test,group_id test,entity_id test )");
                    db.execSQL("CREATE TABLE IF NOT EXISTS se_shunt(subjectId test primary key , groupId test ,appkey test ,entityId test )");

                    // 清空对应的 combination_id
                    PrefsCache.putString("combination_id", "");
                    return;
                }
            }
            // Every other upgrade drops both event tables, and se_remote_config when the switch is
            // on. se_shunt is not dropped here, and onCreate recreates the rest with IF NOT
            // EXISTS.
            db.execSQL("drop table if exists se_track_event");
            db.execSQL("drop table if exists se_record_log");

            if (CoreChain.getInstance().getRemoteConfigSwitch().isEnabled())
                db.execSQL("drop table if exists se_remote_config");
            onCreate(db);
        }
    }
}
