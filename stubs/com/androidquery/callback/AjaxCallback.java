// Stand-in for AQuery's AjaxCallback: receives the fetched object and its status; subclasses override callback.
package com.androidquery.callback;

public class AjaxCallback<T> {

    public void callback(String url, T object, AjaxStatus status) {
    }
}
