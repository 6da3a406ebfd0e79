/*
 * Callback that SDK calls and screens use to return an error code and a serializable result.
 */
package com.garretix.sdk.common;

import java.io.Serializable;

public interface IDispatcherCallback extends Serializable {
    public void doFinished(int errorcode,Serializable resultObj);
}
