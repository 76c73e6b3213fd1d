/*
 * Bit flags that describe how a web-service call is handled, combined with bitwise OR and tested
 * with isAble; the value 1 << 3 has no name.
 */
package com.ei.webservice;

public class WebServiceCallPolicy {

    public  static final int NONE               = 0;
    public  static final int HANDLE_LOADING     = 1;
    public  static final int HANDLE_ERRORS      = 1 << 1;
    public  static final int BLOCK_UI           = 1 << 2;
    public  static final int DO_BACK_ON_ERROR   = 1 << 4;
    public  static final int IGNORE_RELOAD_VIEW = 1 << 5;

    public static final boolean blockUI(int flag) {
        return isAble(flag, BLOCK_UI);
    }
    public static final boolean handleLoading(int flag) {
        return isAble(flag, HANDLE_LOADING);
    }
    public static final boolean handleErrors(int flag) {
        return isAble(flag, HANDLE_ERRORS);
    }
    public static final boolean doBackOnError(int flag) {
        return isAble(flag, DO_BACK_ON_ERROR);
    }
    public static final boolean ignoreReloadView(int flag) {
        return isAble(flag, IGNORE_RELOAD_VIEW);
    }

    /**
     * Returns true only if every bit of query is set in src. For example, src 5 (HANDLE_LOADING |
     * BLOCK_UI) gives true for 4 and false for 2, and a query of NONE always gives true.
     */
    public static final boolean isAble(int src, int query) {
        return (src & query) == query;
    }
}
