/*
 * The entry point for events. addEvent either hands the event to SolarEngine to hold until init,
 * or queues it on a single background thread. There, dispatchEvent runs the handler for the
 * event's type and passes the result to the default reporter.
 */
package com.reyun.solar.engine;

import com.reyun.solar.engine.event.TrackEvent;
import com.reyun.solar.engine.event.TrackerWrapper;
import com.reyun.solar.engine.report2.ReportDispatcher;
import com.reyun.solar.engine.report2.ReporterType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件入口:事件按类型组装 json 后交给上报器
 */
public final class EventManager {
    /**
     * 事件依次在这一个线程上处理,调用方(如 UI 线程)不被阻塞
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "SE_EVENT"));

    public static EventManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 初始化之前的事件先保存,初始化后再处理
     */
    public void addEvent(final TrackEvent event) {
        // holdEvent returns true when it has stored the event. init later calls addEvent again for
        // it, and then it is queued.
        if (!SolarEngine.getInstance().holdEvent(event)) {
            executor.execute(() -> dispatchEvent(event));
        }
    }

    /**
     * 在调用方线程上组装并上报事件
     */
    public void dispatchEvent(TrackEvent event) {
        // Any exception is logged and the event is dropped, so it never reaches the executor
        // thread, and the events after it are still handled.
        try {
            TrackEvent processed = new TrackerWrapper(event.getEventType().createHandler()).process(event);
            new ReportDispatcher(ReporterType.REPORTER_TYPE_DEFAULT.createReporter()).dispatch(processed);
        } catch (Exception e) {
            SolarEngine.getInstance().getLogger().logException(e);
        }
    }

    private EventManager() {
    }

    private static final class Holder {
        private static final EventManager INSTANCE = new EventManager();
    }
}
