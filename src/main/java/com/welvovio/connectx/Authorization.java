/*
 * Lets a Request ask whether credentials apply and have them set on it.
 */
package com.welvovio.connectx;

public interface Authorization {
    boolean isUseCredentials();

    void setCredentials(Request request);
}
