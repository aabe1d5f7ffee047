/*
 * Converts a JSON object string into a string-keyed map and back, using org.json JSONObject both
 * ways.
 */
package com.alrebex.track.utils

import org.json.JSONObject

fun String.jsonToMap(): Map<String, Any> {
    val jObject = JSONObject(this)
    val keysItr = jObject.keys()
    val map = mutableMapOf<String, Any>()
    while (keysItr.hasNext()) {
        val key = keysItr.next().toString()
        // Values are kept as JSONObject returns them, so nested objects and arrays stay JSONObject
        // or JSONArray, not maps.
        map[key] = jObject.get(key)
    }
    return map
}


fun Map<String, Any>.mapToJson() : String {
    return JSONObject(this).toString()
}
