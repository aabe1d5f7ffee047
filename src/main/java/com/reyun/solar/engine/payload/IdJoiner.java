/*
 * Builds the comma-separated, quoted id list for an SQL IN clause from event records.
 */
package com.reyun.solar.engine.payload;

import com.reyun.solar.engine.database.EventRecord;

import java.util.List;

/**
 * 拼接 sql in (...) 中的事件 id 列表
 */
public final class IdJoiner {

    /**
     * 每个 id 加单引号并转义,如 'a','b';空列表返回空串
     */
    public static String join(List<EventRecord> records) {
        StringBuilder ids = new StringBuilder();
        for (EventRecord record : records) {
            if (ids.length() > 0) ids.append(',');
            // Doubling each single quote escapes it in SQL: an id o'k becomes 'o''k'; a null
            // eventId would throw here.
            ids.append('\'').append(record.eventId.replace("'", "''")).append('\'');
        }
        return ids.toString();
    }
}
