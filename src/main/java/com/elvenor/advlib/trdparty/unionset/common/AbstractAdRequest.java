package com.elvenor.advlib.trdparty.unionset.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the ad requests; service is the executor that every request and report runs on.
 */
public abstract class AbstractAdRequest {
    public static ExecutorService service = Executors.newCachedThreadPool();
}
