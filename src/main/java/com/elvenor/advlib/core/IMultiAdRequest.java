/*
 * invokeADV starts one ad request; results reach the request's listener.
 */
package com.elvenor.advlib.core;

public interface IMultiAdRequest {
    void invokeADV(AdRequestParam param);
}
