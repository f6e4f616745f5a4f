/*
 * Passes in-app events through one RxJava subject. Subscribers ask for a code and a payload type,
 * and receive the matching payloads on the Android main thread.
 */
package com.study.vascular.helper;

/**
 * 应用内通信
 */
public class EventBus {
    /**
     * PublishSubject delivers only events emitted after subscription. toSerialized lets several
     * threads emit without overlapping calls.
     */
    private final io.reactivex.subjects.Subject<Object> bus = io.reactivex.subjects.PublishSubject.create().toSerialized();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Subscribe to events with {@code eventCode} whose payload is an instance of {@code eventClazz}.
     */
    public <T> io.reactivex.Observable<T> observe(int eventCode, Class<T> eventClazz) {
        // Only Event items pass the first step. Those whose code and payload class match are
        // unwrapped to the payload, moved to the main thread and then cast, so the cast cannot
        // fail. A null payload never matches.
        return bus.ofType(EventBus.Event.class)
                .filter(event -> matches(eventCode, eventClazz, event))
                .map(event -> extract(event))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .cast(eventClazz);
    }

    private static boolean matches(int eventCode, Class eventClazz, Event event) throws Exception {
        return event.getCode() == eventCode && eventClazz.isInstance(event.getPayload());
    }

    private static Object extract(EventBus.Event event) throws Exception {
        return event.getPayload();
    }

    public class Event {
        private int code;

        private Object payload;

        public int getCode() {
            return code;
        }

        public Object getPayload() {
            return payload;
        }
    }

    private static class InstanceHolder {
        private final static EventBus instance = new EventBus();
    }
}
