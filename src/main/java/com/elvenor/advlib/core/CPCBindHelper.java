package com.elvenor.advlib.core;

public class CPCBindHelper {
    /**
     * The listener that the object's views report their task events to.
     */
    public static void bindAdStateListener(IMultiAdObject adObject, IMultiAdObject.ADStateListener listener) {
        if (adObject instanceof ICliFactory.MultiAdObject) {
            ((ICliFactory.MultiAdObject) adObject).stateListener = listener;
        }
    }
}
