/*
 * Single callback that passes a finished request's result on as an untyped Object.
 */
package com.quavelix.net.handler;

public interface HttpResponseHandler {
    void finish(Object output);
}
