package com.allelin.domesticservice4.serverbean;

/**
 * Reply to a level upgrade: the new level and the points left after it.
 */
public class Upgrade extends BaseResponse {
    private int level;
    private int points;

    public Upgrade() {
    }

    public Upgrade(String reason) {
        super(reason);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
