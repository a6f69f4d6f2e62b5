/*
 * Response bean that adds an integer points value to BaseResponse; the value is 0 until set.
 */
package com.allelin.domesticservice4.serverbean;

public class Signup extends BaseResponse {
    private int points;

    public Signup() {
    }

    public Signup(String reason) {
        super(reason);
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
