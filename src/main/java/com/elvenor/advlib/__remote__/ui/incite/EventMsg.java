package com.elvenor.advlib.__remote__.ui.incite;

/**
 * what 130: an app was installed, obj its package name.
 */
public class EventMsg {
    public int what;
    private Object obj;

    public EventMsg(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }
}
