/*
 * Response bean that adds one integer count to BaseResponse; NewAppointedService compares this
 * count with the count stored in preferences.
 */
package com.allelin.domesticservice4.serverbean;

public class BespeakCount extends BaseResponse {
    private int count;

    public BespeakCount() {
    }

    public BespeakCount(String reason) {
        super(reason);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
