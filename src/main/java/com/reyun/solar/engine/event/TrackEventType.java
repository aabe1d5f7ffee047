/*
 * Lists the kinds of tracked event, each with an event name and a factory for the
 * TrackEventHandler that prepares it. createHandler builds a new handler on each call. The name
 * returned by getEventName is what HandlerReporter stores with an event saved for later upload.
 * Several constants share a name: TRACK_EVENT_TYPE_USER_SET, TRACK_EVENT_TYPE_CUSTOM_EVENT and
 * TRACK_EVENT_TYPE_GET_OAID_EVENT all use custom_event, so code that must tell them apart has to
 * compare the constant, not the name.
 */
package com.reyun.solar.engine.event;

/**
 * 事件类型
 */
public enum TrackEventType {

    /**
     * Uses the one-argument constructor, so its flag keeps the int default of 0.
     */
    TRACK_EVENT_TYPE_APPLICATION_START_SINGLE("track_event_name_application_start_single") {
        @Override
        public TrackEventHandler createHandler() {
            return new AppStartSingleTracker();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_START("_appStart", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new AppStartTracker();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_QUIT("_appEnd", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new TrackEventAppEnd();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_INSTALL("_appInstall", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new TrackEventAppInstall();
        }

    },

    TRACK_EVENT_TYPE_APP_ATTR("_appAttr", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new TrackEventAppAttr();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_IMPRESSION("_appImp", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new TrackEventAppImpression();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_REGISTER("_appReg", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new AppRegisterTracker();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_LOGIN("_appLogin", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new AppLoginTracker();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_ORDER("_appOrder", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new AppOrderTracker();
        }
    },

    TRACK_EVENT_TYPE_AD_CLICK("_appClick", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new TrackEventAppClick();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_PURCHASE("_appPur", 0) {
        @Override
        public TrackEventHandler createHandler() {

            return new AppPurchaseTracker();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_APP_VIEW_SCREEN("_appViewScreen", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new AppViewScreenTracker();
        }
    },

    TRACK_EVENT_TYPE_APPLICATION_CLICK("_applicationClick", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new ApplicationClickTracker();
        }
    },
    //处理set事件类型:用户属性
    TRACK_EVENT_TYPE_USER_SET("custom_event", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new UserSetTracker();
        }
    },

    //处理delete用户属性事件类型:用户属性
    TRACK_EVENT_TYPE_DELETE("_delete", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new DeleteTracker();
        }
    },

    //处理timer事件类型
    TRACK_EVENT_TYPE_TIMER_EVENT("timer_event", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new TimerEventTracker();
        }
    },

    //处理分流事件类型
    TRACK_EVENT_TYPE_DIVERSION_SERVICE("_diversion_service", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new DiversionServiceTracker();
        }
    },

    //处理AB测试分流事件类型
    TRACK_EVENT_TYPE_ABTESTING_SHUNT("_abtesting_shunt", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new TrackEventAbtestShunt();
        }
    },

    //处理自定义事件类型
    TRACK_EVENT_TYPE_CUSTOM_EVENT("custom_event", 0) {
        @Override
        public TrackEventHandler createHandler() {
            return new CustomEventTracker();
        }
    },

    //处理获取oaid的事件类型
    TRACK_EVENT_TYPE_GET_OAID_EVENT("custom_event") {
        @Override
        public TrackEventHandler createHandler() {
            return new GetOaidTracker();
        }
    },

    //处理ApplicationCrash的事件类型
    TRACK_EVENT_TYPE_APP_CRASH("_appCrash") {
        @Override
        public TrackEventHandler createHandler() {
            return new TrackEventAppCrash();
        }
    },

    //处理sdkRecord的事件类型
    TRACK_EVENT_TYPE_SDK_RECORD("sesdk_record_log") {
        @Override
        public TrackEventHandler createHandler() {
            return new SdkRecordTracker();
        }
    };

    /**
     * Serves as the event_name of records saved to the database. The reporter's log check instead
     * compares an event's custom name with sesdk_record_log, which is the same text as
     * TRACK_EVENT_TYPE_SDK_RECORD's name.
     */
    private final String eventName;

    /**
     * Every constant ends up with 0 here: the two-argument constants all pass 0, and the others
     * leave the int default.
     */
    private int eventFlag;

    public String getEventName() {
        return this.eventName;
    }

    /**
     * Used by the constants that give an explicit flag.
     */
    TrackEventType(String eventName, int eventFlag) {
        this.eventName = eventName;
        this.eventFlag = eventFlag;
    }

    TrackEventType(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Each constant overrides this factory, and calling it twice yields two separate handler
     * objects.
     */
    public abstract TrackEventHandler createHandler();
}
