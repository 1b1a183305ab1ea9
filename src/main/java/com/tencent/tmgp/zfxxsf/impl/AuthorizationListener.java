/*
 * Callbacks around one authorization run, reporting its start, its success payload, its error text
 * or its cancellation as strings.
 */
package com.tencent.tmgp.zfxxsf.impl;

public interface AuthorizationListener {
    void doAuthorization();

    void beforeAuthorization(String message);

    void afterAuthorizationSuccess(String bean_str);

    void afterAuthorizationError(String error_str);

    void cancelAuthorization();
}
