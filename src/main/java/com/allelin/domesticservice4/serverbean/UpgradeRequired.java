/*
 * Response bean that adds an integer points value to BaseResponse; the value defaults to 0 until
 * set.
 */
package com.allelin.domesticservice4.serverbean;

public class UpgradeRequired extends BaseResponse {
    private int points;

    public UpgradeRequired() {
    }

    public UpgradeRequired(String reason) {
        super(reason);
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
