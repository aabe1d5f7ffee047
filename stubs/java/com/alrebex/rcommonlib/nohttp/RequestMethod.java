/*
 * Stand-in for NoHttp's RequestMethod (NoHttp is not served by any registry; the code imports it under
 * com.alrebex.rcommonlib.nohttp). The methods the SDK uses.
 */
package com.alrebex.rcommonlib.nohttp;

public enum RequestMethod {
    GET, POST
}
