/*
 * Represents an SDK error as a string code plus a message, and the companion holds the known codes
 * and ready-made error values. Callers read raw codes through the public constants and get preset
 * errors through getters, each of which returns one shared instance for its kind. Because this is
 * a data class, errors with the same code and message compare equal however they were built. A
 * secondary constructor brings numeric codes and nullable messages into the same string form.
 */
package com.alrebex

/**
 * Both fields are val, so a shared preset cannot be changed by whoever receives it.
 */
data class RXError(
    val code: String,
    val msg: String
) {
    companion object {
        /**
         * Codes are kept as strings; the Int constructor converts with toString, so an error built
         * from 9001 equals one built from this constant with the same message.
         */
        const val ERROR_CODE_EMPTY_APP_ID = "9001"
        const val ERROR_CODE_EMPTY_UNIT_ID = "9002"
        const val ERROR_CODE_NOT_INITIALIZED = "9003"
        const val ERROR_CODE_INITIALIZING = "9004"
        const val ERROR_CODE_BAD_INIT_RESPONSE = "9005"
        const val ERROR_CODE_APP_ID_NOT_MATCH = "9006"
        const val ERROR_CODE_NOT_BID = "9007"
        const val ERROR_CODE_SERVE_ERROR = "9008"
        const val ERROR_CODE_AD_REQUESTING = "9009"
        const val ERROR_CODE_AD_LOAD_TIMEOUT = "9010"
        const val ERROR_CODE_AD_ERROR_OFFER = "9011"
        const val ERROR_CODE_VIDEO_LOAD_TIMEOUT = "9013"
        const val ERROR_CODE_AD_LESS_SHOW_LOCATION = "9014"
        const val ERROR_CODE_AD_RENDER = "9015"
        /**
         * The constants are not in numeric order; 9012 sits after 9015, so read the code value
         * rather than the position.
         */
        const val ERROR_CODE_AD_CREATE = "9012"
        const val ERROR_CODE_VIDEO_PLAY_FAIL = "9017"
        const val ERROR_CODE_MISSING_AD_LIBRARY = "9020"
        const val ERROR_CODE_INTERSTITIAL_UNKNOWN_ERROR = "9019"
        //OfferWall 错误码 9100
        const val ERROR_OW_USER_ID_IS_NULL = "9100"
        const val ERROR_OW_REQUEST_FAILED = "9101"
        /**
         * Although it sits in the offer-wall block, RXSDK uses this code when GDPR authority is
         * off, failing init before any work starts.
         */
        const val ERROR_NO_GDPR_AUTH = "9102"

        /**
         * The presets are built once, when the companion is first used; the public getters below
         * hand out these same instances rather than new ones.
         */
        private val APP_ID_EMPTY_ERROR = RXError(ERROR_CODE_EMPTY_APP_ID, "AppId Empty")
        private val UNIT_ID_EMPTY_ERROR = RXError(ERROR_CODE_EMPTY_UNIT_ID, "UnitId Empty")
        private val NOT_INITIALIZED_ERROR = RXError(ERROR_CODE_NOT_INITIALIZED, "SDK Not Initialized")
        private val INITIALIZING_ERROR = RXError(ERROR_CODE_INITIALIZING, "SDK is Initializing")
        private val BAD_INIT_RESPONSE_ERROR = RXError(ERROR_CODE_BAD_INIT_RESPONSE, "Parse Response Error")
        private val APP_ID_NOT_MATCH_ERROR = RXError(ERROR_CODE_APP_ID_NOT_MATCH, "AppId Not Match")
        private val NOT_BID_ERROR = RXError(ERROR_CODE_NOT_BID, "No Bid")
        private val SERVE_ERROR_ERROR = RXError(ERROR_CODE_SERVE_ERROR, "Serve Error")
        private val AD_REQUESTING_ERROR =RXError(ERROR_CODE_AD_REQUESTING, "Ad Requesting")
        private val AD_LOAD_TIMEOUT_ERROR = RXError(ERROR_CODE_AD_LOAD_TIMEOUT, "Ad Load Timeout")
        private val AD_OFFER_ERROR_ERROR = RXError(ERROR_CODE_AD_ERROR_OFFER, "Ad Offer Error")
        private val VIDEO_LOAD_TIMEOUT_ERROR = RXError(ERROR_CODE_VIDEO_LOAD_TIMEOUT, "Video Load Timeout")
        private val AD_LESS_SHOW_LOCATION_ERROR = RXError(ERROR_CODE_AD_LESS_SHOW_LOCATION, "Exposure Not Enough")
        /**
         * 9016 and 9018 appear only as literals here, with no public constant, so matching them
         * means reading the code of CACHE_NULL or INTERSTITIAL_HTTP_ERROR.
         */
        private val CACHE_NULL_ERROR = RXError("9016", "Ad Cache Null")
        private val INTERSTITIAL_HTTP_ERROR_ERROR = RXError("9018", "Interstitial Http Error")
        private val MISSING_AD_LIBRARY_ERROR =
            RXError(ERROR_CODE_MISSING_AD_LIBRARY, "The library of this ad type is missing, please check your implementations")

        //OW
        private val OW_USER_ID_IS_NULL_ERROR =
            RXError(ERROR_OW_USER_ID_IS_NULL, "User Id is necessary for OfferWall, please set user id before requesting ad unit")
        private val OW_REQUEST_FAILED_ERROR =
            RXError(ERROR_OW_REQUEST_FAILED, "Offer Wall ads request failed, please check your network, and try again later")

        private val NO_GDPR_AUTH_ERROR =
            RXError(ERROR_NO_GDPR_AUTH,"No Authority for GDPR, init fail.")

        /**
         * Getters without setters expose the private presets read-only.
         */
        val NOT_BID get() = NOT_BID_ERROR

        val NOT_INITIALIZED get() = NOT_INITIALIZED_ERROR

        val INITIALIZING get() = INITIALIZING_ERROR

        val EMPTY_APP_ID get() = APP_ID_EMPTY_ERROR

        val EMPTY_UNIT_ID get() = UNIT_ID_EMPTY_ERROR

        val BAD_INIT_RESPONSE get() = BAD_INIT_RESPONSE_ERROR

        val APP_ID_NOT_MATCH get() = APP_ID_NOT_MATCH_ERROR

        val SERVE_ERROR get() = SERVE_ERROR_ERROR

        val INTERSTITIAL_HTTP_ERROR get() = INTERSTITIAL_HTTP_ERROR_ERROR

        val AD_LESS_SHOW_LOCATION get() = AD_LESS_SHOW_LOCATION_ERROR

        val VIDEO_LOAD_TIMEOUT get() = VIDEO_LOAD_TIMEOUT_ERROR

        val AD_ERROR_OFFER get() = AD_OFFER_ERROR_ERROR

        val AD_LOAD_TIMEOUT get() = AD_LOAD_TIMEOUT_ERROR

        val AD_REQUESTING get() = AD_REQUESTING_ERROR

        val CACHE_NULL get() = CACHE_NULL_ERROR

        val AD_MISSING_AD_LIBRARY get() = MISSING_AD_LIBRARY_ERROR

        val OW_USER_ID_IS_NULL get() = OW_USER_ID_IS_NULL_ERROR

        val OW_REQUEST_FAILED get() = OW_REQUEST_FAILED_ERROR

        val NO_GDPR_AUTH get() = NO_GDPR_AUTH_ERROR
    }

    /**
     * A null msg becomes an empty string; for example, (404, null) yields code "404" with msg "".
     */
    constructor(code: Int, msg: String?) : this(code.toString(), msg ?: "")
}
