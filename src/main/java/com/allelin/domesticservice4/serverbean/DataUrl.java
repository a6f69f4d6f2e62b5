/*
 * Response bean that adds one URL string to BaseResponse; the reason constructor forwards to the
 * superclass.
 */
package com.allelin.domesticservice4.serverbean;

public class DataUrl extends BaseResponse {
    private String url;

    public DataUrl() {
    }

    public DataUrl(String reason) {
        super(reason);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
