package com.study.vascular.model;

import org.greenrobot.eventbus.EventBus;

/**
 * An app event on EventBus: a state code and an optional payload.
 */
public class EventBusBean {
    private int state;
    private Object object;

    public EventBusBean(int state) {
        this.state = state;
    }

    public static void post(int state) {
        EventBus.getDefault().post(new EventBusBean(state));
    }

    public int getState() {
        return state;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
