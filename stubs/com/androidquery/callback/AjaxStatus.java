// Stand-in for AQuery's AjaxStatus: the HTTP code (or a negative AQuery error code) and message of a fetch.
package com.androidquery.callback;

public class AjaxStatus {

    private final int code;
    private final String message;

    public AjaxStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
