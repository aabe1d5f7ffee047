/*
 * Keeps one process-wide instance that stores rows built from EventRecord in three SQLite tables:
 * tracked events in se_track_event, log records in se_record_log and split-routing rows in
 * se_shunt. Callers must run init with a non-null Context first; until then each method fails
 * inside its try block, logs the error and returns nothing, an empty list or false. Rows carry an
 * integer state: inserts keep the record's own state, the find methods pick rows in states 3, 0
 * and 4 for sending, the update methods rewrite states, and the trim methods delete state-2 rows
 * and cap table size. No method rethrows a caught exception; most track_event failures are also
 * reported through EventJsonBuilder with code 20002.
 */
package com.reyun.solar.engine.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.reyun.solar.engine.EventManager;
import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.event.TrackEventType;
import com.reyun.solar.engine.util.CheckUtil;
import com.reyun.solar.engine.payload.EventDataComposer;
import com.reyun.solar.engine.payload.EventJsonBuilder;
import com.reyun.solar.engine.payload.IdJoiner;
import com.reyun.solar.engine.payload.PrefsCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 提供 SQLite 数据库操作入口，统一处理事件与日志的读取、插入、删除与清理逻辑。
 */
public final class EventDatabase {
	
	/**
	 * Null until init runs with a non-null Context; each later successful init call replaces it
	 * with a new helper.
	 */
	private EventDbHelper dbHelper;

	/**
	 * 获取数据库单例实例。
	 *
	 * @return 数据库管理器单例
	 */
	public static EventDatabase getInstance() {
		// The instance is created once, when SingletonHolder is first loaded, because the JVM
		// initialises a class a single time.
		return EventDatabase.SingletonHolder.instance;
	}
	
	/**
	 * 初始化数据库
	 * @param context 上下文
	 */
	public synchronized void init(Context context){
		// A null context returns early and leaves dbHelper as it was, so a helper from an earlier
		// init stays in use.
		if (CheckUtil.isNull(context)) {
			SolarEngine.getInstance().getLogger().logWarn("SELog.SeDbManager", "database init falied,context is null");
			return;
		}
		dbHelper = new EventDbHelper(context);
	}

	/**
	 * 向 track_event 表插入一条事件。
	 *
	 * @param eventInfo 待写入的事件对象
	 */
	public synchronized void insertTrackEvent(EventRecord eventInfo) {
		SQLiteDatabase db = null;
		try {
			// Opening the database sits inside the try, so calling this before init ends in the
			// catch block instead of propagating.
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("eventData", eventInfo.eventData);
			values.put("eventId", eventInfo.eventId);
			values.put("ts", eventInfo.ts);
			values.put("state", eventInfo.state);
			values.put("tms", eventInfo.tms);
			values.put("trackEventName", eventInfo.trackEventName);
			values.put("importanceLevel", eventInfo.importanceLevel);
			db.insert("se_track_event", null, values);
			// The install flags below are written after the transaction is marked successful, but
			// the actual commit happens only at endTransaction in the finally block.
			db.setTransactionSuccessful();
			if (eventInfo.trackEventName.equals("_appInstall")) {
				PrefsCache.putBoolean("install_insert", true);
				PrefsCache.putInt("install_state", 201);
				EventJsonBuilder.trackRecord(20004, "_appInstall event insert success",
						eventInfo, "SELog.SeDbManager", "insert()");
			}
		} catch (Exception e) {
			// On any failure an install event records false and 101 in PrefsCache, replacing the
			// values the success branch would have written.
			if (eventInfo.trackEventName.equals("_appInstall")) {
				PrefsCache.putBoolean("install_insert", false);
				PrefsCache.putInt("install_state", 101);
			}
			// Every failed insert is reported with code 20004, not only install events.
			EventJsonBuilder.trackRecord(20004, e.toString(), eventInfo, "SELog.SeDbManager", "insert()");
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "insert event to db failed", e);
		} finally {
			// endTransaction commits when setTransactionSuccessful was reached and rolls back
			// otherwise; db is still null when opening the database itself threw.
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
	}

	/**
	 * 向 record_log 表插入一条日志记录。
	 *
	 * @param eventInfo 日志记录
	 */
	public synchronized void insertRecordLog(EventRecord eventInfo) {
		SQLiteDatabase db;
		try {
			db = dbHelper.getWritableDatabase();
			// Runs without a transaction, so the single insert commits on its own; the bound
			// values follow the column list, for example eventData first and importanceLevel last.
			db.execSQL("insert into se_record_log(eventData,eventId,ts,state,tms,trackEventName,importanceLevel) values (?,?,?,?,?,?,?)",
					new Object[]{ eventInfo.eventData,
							eventInfo.eventId, eventInfo.ts, eventInfo.state, eventInfo.tms, eventInfo.trackEventName, eventInfo.importanceLevel});
		} catch (Exception e) {
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "insert recordlog to db failed", e);
		}
	}

	/**
	 * 插入分流配置记录。
	 *
	 * @param subjectId 主 ID
	 * @param groupId 分组 ID
	 * @param entityId 实体 ID
	 * @param appId App ID
	 */
	public synchronized void insertShunt(String subjectId, String groupId,
										 String entityId, String appId){
		SQLiteDatabase db;
		try {
			db = dbHelper.getWritableDatabase();
			// The appId parameter is stored in the column named appkey.
			db.execSQL("insert into se_shunt(subjectId,groupId,entityId,appkey) values (?,?,?,?)",
					new Object[]{subjectId, groupId, entityId, appId});
		} catch (Exception e) {
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "insert se shunt to db failed", e);
		}
	}

	/**
	 * 将状态为 1 的 track_event 记录更新为指定状态。
	 *
	 * @param state 目标状态值
	 */
	public void updateAllTrackEventState(int state) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put("state", state);
			// Only rows currently in state 1 change; for example, calling this with 3 moves every
			// state-1 row to 3 and leaves rows in any other state untouched.
			db.update("se_track_event", values, "state = ?",
					new String[]{String.valueOf(1)});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			EventJsonBuilder.logRecordFromEvent(20002, e.toString(), null, "SELog.SeDbManager", "updateAll(int state)", 0);
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "update event db failed", e);
		} finally {
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
	}

	/**
	 * 更新一批事件记录的状态。
	 *
	 * @param needReportEvents 待更新的事件列表
	 * @param state 新状态
	 */
	public synchronized void updateTrackEventsState(List<EventRecord> needReportEvents, int state) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// One UPDATE per record, matched by eventId, all inside one transaction, so either
			// every change persists or none does; an empty list commits nothing.
			for (EventRecord eventInfo : needReportEvents) {
				ContentValues values = new ContentValues();
				values.put("state", state);
				db.update("se_track_event", values, "eventId = ?",
						new String[]{eventInfo.eventId});
			}
			db.setTransactionSuccessful();
			// In-memory states are changed only after the transaction is marked successful, so on
			// failure the records keep their old state.
			for (EventRecord eventInfo : needReportEvents) {
				eventInfo.state = state;
			}
		} catch (Exception e) {
			EventJsonBuilder.logRecordFromEvent(20002, e.toString(), null, "SELog.SeDbManager", "updateAll(List<EventInfo> needReportEvents, int state)", 0);
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "update event db failed", e);
		} finally {
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
	}
	

	/**
	 * 更新一批日志记录的状态。
	 *
	 * @param recordLogs 待更新日志集合
	 * @param state 新状态
	 */
	public synchronized void updateRecordLogsState(List<EventRecord> recordLogs, int state) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// IdJoiner turns the records into the text placed inside the IN list; when that text
			// is empty the SQL is skipped.
			String ids = IdJoiner.join(recordLogs);
			if (CheckUtil.isNotEmpty(ids)) {
				db.execSQL("update se_record_log set state = ? where eventId in (" + ids + ")", new Object[]{state});
			}
			// The in-memory states are set even when the id list was empty and no row was updated.
			for (EventRecord eventInfo : recordLogs) {
				eventInfo.state = state;
			}
		} catch (Exception e) {
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "update  record log db failed", e);
		}
	}


	/**
	 * 删除指定的 track_event 记录。
	 *
	 * @param removeEvents 待删除事件列表
	 */
	@SuppressLint("Recycle")
	public synchronized void removeTrackEvents(List<EventRecord> removeEvents) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// Each record is deleted by eventId inside the single transaction, so a failure part
			// way rolls back all earlier deletes.
			for (EventRecord info : removeEvents) {
				db.delete("se_track_event", "eventId = ?", new String[]{info.eventId});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			EventJsonBuilder.logRecordFromEvent(20002, e.toString(), null, "SELog.SeDbManager", "removeAll()", 0);
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "remove event from db failed", e);
		} finally {
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
	}

	/**
	 * 删除指定的 record_log 记录。
	 *
	 * @param recordLogs 待删除日志列表
	 */
	@SuppressLint("Recycle")
	public synchronized void removeRecordLogs(List<EventRecord> recordLogs) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String ids = IdJoiner.join(recordLogs);
			// An empty id list makes this method a no-op.
			if (CheckUtil.isNotEmpty(ids)) {
				db.execSQL("delete from se_record_log where eventId in (" + ids + ")");
			}
		} catch (Exception e) {
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "remove  record log from db failed", e);
		}
	}

	/**
	 * 控制 track_event 表大小，当超过 10000 条时删除最早的 limitNum 条记录。
	 *
	 * @param limitNum 待删除条数
	 */
	public synchronized void trimTrackEvents(int limitNum) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			// 先删除状态为 2 的记录
			db.execSQL("delete from se_track_event where state = ?", new Object[]{2});
			cursor = db.rawQuery("select count(*) from se_track_event", null);
			if (CheckUtil.isNotNull(cursor) && cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				// Example: 10300 rows remain after the purge and limitNum is 500, so rows whose ts
				// is among the 500 smallest ts values are deleted; rows sharing one of those ts
				// values all go, so more than 500 can be removed. A count of exactly 10000 deletes
				// nothing.
				if (count > 10000) {
					int countLimit = limitNum;
					db.execSQL("delete from se_track_event where ts in (select ts from se_track_event order by ts asc limit ?)", new Object[]{countLimit});
					// The DELETE event carries the requested count countLimit in its state, not a
					// counted number of removed rows, and is dispatched before the transaction
					// commits in the finally block.
					TrackEvent trackEvent = new TrackEvent(TrackEventType.TRACK_EVENT_TYPE_DELETE, "", null, null, null);
					trackEvent.setState(countLimit);
					EventManager.getInstance().dispatchEvent(trackEvent);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			EventJsonBuilder.logRecordFromEvent(20002, e.toString(), null, "SELog.SeDbManager", "findAllAndDelete(int limitNum)", 0);
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "find event nums and delete failed", e);
		} finally {
			// The cursor is closed before the transaction ends.
			if (CheckUtil.isNotNull(cursor)) cursor.close();
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
	}

	/**
	 * 控制 record_log 表大小，当超过 1000 条时删除最早的 limitNum 条记录。
	 *
	 * @param limitNum 待删除条数
	 */
	public synchronized void trimRecordLogs(int limitNum) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			// No transaction here, so the state-2 purge commits by itself even if the count or
			// trim step later fails.
			db.execSQL("delete from se_record_log where state = ?", new Object[]{2});
			cursor = db.rawQuery("select count(*) from se_record_log", null);
			if (CheckUtil.isNotNull(cursor)) {
				cursor.moveToFirst();
				int count = cursor.getInt(0);
				// Example: 1200 rows after the purge with limitNum 100 deletes rows whose ts is
				// among the 100 oldest; at 1000 or fewer nothing more is removed.
				if (count > 1000) {
					db.execSQL("delete from se_record_log where ts in (select ts from se_record_log order by ts asc limit ?)", new Object[]{limitNum});
				}
			}
		} catch (Exception e) {
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "find record log nums and delete failed", e);
		} finally {
			if (CheckUtil.isNotNull(cursor)) cursor.close();
		}
	}

	/**
	 * 查询状态为 3 的 track_event 记录，按 importanceLevel 与 ts 升序排列。
	 *
	 * @param limitNum 最大查询数量
	 * @return 符合条件的事件列表
	 */
	public synchronized List<EventRecord> findPendingTrackEvents(int limitNum) {
		// The list is returned even after a failure and then holds whatever rows were read before
		// the error.
		List<EventRecord> infos = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();

			// Both values are bound as strings; rows come back lowest importanceLevel first, then
			// oldest ts first.
			String[] values = new String[]{String.valueOf(3),
					String.valueOf(limitNum)};
			cursor = db.rawQuery("select * from se_track_event where state = ? " +
					"order by importanceLevel asc, ts asc limit ?", values);
			while (cursor.moveToNext()) {
				EventRecord info = new EventRecord();
				info.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
				info.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
				info.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				info.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
				info.ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
				info.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
				info.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
				// Each record is passed to EventDataComposer after all of its columns are filled.
				EventDataComposer.addReferrerInfo(info);
				infos.add(info);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			EventJsonBuilder.logRecordFromEvent(20002, e.toString(), null, "SELog.SeDbManager", "findAllOrderByTms(int limitNum)", 0);
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "find event data by state failed", e);
		} finally {
			if (CheckUtil.isNotNull(cursor)) cursor.close();
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
		return infos;
	}


	/**
	 * 查询状态为 4、0、3 且排除特定事件 ID 的 track_event 记录。
	 *
	 * @param limitNum 最大查询数量
	 * @param excludedEventId 需要排除的事件 ID
	 * @return 符合条件的事件列表
	 */
	public synchronized List<EventRecord> findTrackEventsExcluding(int limitNum, String excludedEventId) {
		List<EventRecord> infos = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();

			// If excludedEventId is null, binding the String[] throws. The exception is caught
			// and an empty list is returned.
			String[] values = new String[]{String.valueOf(4),
					String.valueOf(0), String.valueOf(3), excludedEventId, String.valueOf(limitNum)};
			// Selects rows in states 4, 0 or 3 other than the one excluded eventId, ordered and
			// limited as in findPendingTrackEvents.
			cursor = db.rawQuery("select * from se_track_event where state in (?,?,?) and eventId != ? " +
					"order by importanceLevel asc, ts asc limit ?", values);
			while (cursor.moveToNext()) {
				EventRecord info = new EventRecord();
				info.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
				info.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
				info.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				info.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
				info.ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
				info.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
				info.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
				EventDataComposer.addReferrerInfo(info);
				infos.add(info);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			EventJsonBuilder.logRecordFromEvent(20002, e.toString(), null, "SELog.SeDbManager", "findAllOrderByTms(int limitNum, String eventId)", 0);
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "find event data by state failed", e);
		} finally {
			if (CheckUtil.isNotNull(cursor)) cursor.close();
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
		// Empty when no row matches or when the query failed.
		return infos;
	}

	/**
	 * 查询状态为 3 的日志记录。
	 *
	 * @param limitNum 最大查询数量
	 * @return 日志记录列表
	 */
	public synchronized List<EventRecord> findPendingRecordLogs(int limitNum) {
		List<EventRecord> infos = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Record-log reads run without a transaction, and unlike the track_event reads these
			// records are not passed to EventDataComposer.
			String[] values = new String[]{String.valueOf(3), String.valueOf(limitNum)};
			cursor = db.rawQuery("select * from se_record_log where state = ? " +
					"order by importanceLevel asc, ts asc limit ?", values);
			while (cursor.moveToNext()) {
				EventRecord info = new EventRecord();
				info.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
				info.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
				info.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				info.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
				info.ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
				info.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
				info.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
				infos.add(info);
			}
		} catch (Exception e) {
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "find record log data by state failed", e);
		} finally {
			if (CheckUtil.isNotNull(cursor)) cursor.close();
		}
		// Rows read before an error are still returned.
		return infos;
	}

	/**
	 * 查询日志表中状态为 0 或 3 且排除特定事件 ID 的记录。
	 *
	 * @param limitNum 最大查询数量
	 * @param excludedEventId 需要排除的事件 ID
	 * @return 日志记录列表
	 */
	public synchronized List<EventRecord> findRecordLogsExcluding(int limitNum, String excludedEventId) {
		List<EventRecord> infos = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// If excludedEventId is null, binding throws and this method returns an empty list.
			String[] values = new String[]{String.valueOf(0),
					String.valueOf(3), excludedEventId, String.valueOf(limitNum)};
			cursor = db.rawQuery("select * from se_record_log where state in (?,?) and eventId != ? " +
					"order by importanceLevel asc, ts asc limit ?", values);
			while (cursor.moveToNext()) {
				EventRecord info = new EventRecord();
				info.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
				info.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
				// Here EventDataComposer receives the record once eventData and eventId are set,
				// before the remaining columns are read.
				EventDataComposer.addReferrerInfo(info);
				info.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				info.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
				info.ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
				info.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
				info.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
				infos.add(info);
			}
		} catch (Exception e) {
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "find record log data by state failed", e);
		} finally {
			if (CheckUtil.isNotNull(cursor)) cursor.close();
		}
		// Empty when no row matches, when the query failed or when excludedEventId is null.
		return infos;
	}

	/**
	 * 判断是否已经存在 `_appInstall` 事件记录。
	 *
	 * @return true 表示已存在安装事件
	 */
	public synchronized boolean hasAppInstallEvent() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			EventRecord info = null;
			String[] values = new String[]{"_appInstall"};

			// Reads every _appInstall row whatever its state, so a row in any state, including 2,
			// counts as present.
			cursor = db.rawQuery("select * from se_track_event where trackEventName = ?", values);
			// Returning here still runs the finally block, which ends the transaction without
			// marking it successful.
			if (!CheckUtil.isNotNull(cursor)) {
				return false;
			}
			// Each row overwrites info, so after the loop it holds the last row; only whether it
			// is non-null decides the result.
			while (cursor.moveToNext()) {
				info = new EventRecord();
				info.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
				info.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
				info.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				info.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
				info.ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
				info.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
				info.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
				EventDataComposer.addReferrerInfo(info);
			}
			db.setTransactionSuccessful();
			// True when at least one _appInstall row exists; zero rows leave info null.
			if (CheckUtil.isNotNull(info)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// A failure returns false, the same answer as having no install row, so callers cannot
			// tell the two apart.
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "update  record log db failed", e);
			return false;
		} finally {
			if (CheckUtil.isNotNull(cursor)) cursor.close();
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
	}

	/**
	 * 查询状态为 3、0、4 的 `_appInstall` 事件记录。
	 *
	 * @return 安装事件列表
	 */
	public List<EventRecord> findAppInstallEvents() {
		List<EventRecord> infos = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			String[] values = new String[]{"_appInstall", String.valueOf(3), String.valueOf(0),
					String.valueOf(4)};
			// No limit or ordering: every _appInstall row in state 3, 0 or 4 is returned.
			cursor = db.rawQuery("select * from se_track_event where trackEventName = ? and state in (?,?,?) ", values);
			while (cursor.moveToNext()) {
				EventRecord info = new EventRecord();
				info.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
				info.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
				info.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				info.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
				info.ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
				info.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
				info.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
				EventDataComposer.addReferrerInfo(info);
				infos.add(info);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			EventJsonBuilder.logRecordFromEvent(20002, e.toString(), null, "SELog.SeDbManager", "findAppInstallOnly()", 0);
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "find event data by state failed", e);
		} finally {
			if (CheckUtil.isNotNull(cursor)) cursor.close();
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
		// Empty when there is no such row or the query failed.
		return infos;
	}

	/**
	 * 查询状态为 3、0、4 的 track_event 记录。
	 *
	 * @param limitNum 最大查询数量
	 * @return 事件列表
	 */
	public synchronized List<EventRecord> findTrackEventsForReport(int limitNum) {
		List<EventRecord> infos = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			String[] values = new String[]{String.valueOf(3), String.valueOf(0),
					String.valueOf(4), String.valueOf(limitNum)};
			// Same state set as findAppInstallEvents but for all event names, ordered by
			// importanceLevel then ts and capped at limitNum; for example, a limit of 50 returns
			// at most 50 rows.
			cursor = db.rawQuery("select * from se_track_event where state in (?,?,?) order by importanceLevel asc, ts asc limit ?", values);
			while (cursor.moveToNext()) {
				EventRecord info = new EventRecord();
				info.eventData = cursor.getString(cursor.getColumnIndexOrThrow("eventData"));
				info.eventId = cursor.getString(cursor.getColumnIndexOrThrow("eventId"));
				info.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
				info.tms = cursor.getLong(cursor.getColumnIndexOrThrow("tms"));
				info.ts = cursor.getLong(cursor.getColumnIndexOrThrow("ts"));
				info.trackEventName = cursor.getString(cursor.getColumnIndexOrThrow("trackEventName"));
				info.importanceLevel = cursor.getInt(cursor.getColumnIndexOrThrow("importanceLevel"));
				EventDataComposer.addReferrerInfo(info);
				infos.add(info);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			EventJsonBuilder.logRecordFromEvent(20002, e.toString(), null, "SELog.SeDbManager", "findAllOrderByTms(int limitNum)", 0);
			SolarEngine.getInstance().getLogger().logErrorWithCause("SELog.SeDbManager", "find event data by state failed", e);
		} finally {
			if (CheckUtil.isNotNull(cursor)) cursor.close();
			if (CheckUtil.isNotNull(db)) db.endTransaction();
		}
		// Rows read before an error are kept in the returned list.
		return infos;
	}

	/**
	 * Private, so the only instance is the one SingletonHolder creates.
	 */
	private EventDatabase() {
	}
	
	/**
	 * Nested holder class whose static field builds the single EventDatabase the first time
	 * getInstance reads it.
	 */
	private static final class SingletonHolder {
		private static final EventDatabase instance = new EventDatabase();
	}
}
