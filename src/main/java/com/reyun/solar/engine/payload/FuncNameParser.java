/*
 * Pulls the funcName query parameter out of a URL string, returning an empty string when the URL
 * fails to parse, has no query or lacks that key.
 */
package com.reyun.solar.engine.payload;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.util.CheckUtil;

import java.net.URI;

public final class FuncNameParser {

    public static String extractFuncName(String url) {
        String value = "";
        try {
            URI uri = new URI(url);
            String query = uri.getQuery();
            if (CheckUtil.isNotNull(query)) {
                String[] params = query.split("&");
                for (String param : params) {
                    String[] pair = param.split("=");
                    // A pair must split into exactly two parts, so "funcName=a=b" is skipped; the
                    // first valid match wins.
                    if (pair.length == 2 && pair[0].equals("funcName")) {
                        return pair[1];
                    }
                }
            }
        } catch (Exception e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
        return value;
    }
}
