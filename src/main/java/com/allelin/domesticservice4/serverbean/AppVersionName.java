/*
 * Response bean that adds one version string to the BaseResponse fields; the one-argument
 * constructor passes its reason to the superclass.
 */
package com.allelin.domesticservice4.serverbean;

public class AppVersionName extends BaseResponse {
    private String version;

    public AppVersionName() {
    }

    public AppVersionName(String reason) {
        super(reason);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
