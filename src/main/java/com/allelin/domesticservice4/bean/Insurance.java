package com.allelin.domesticservice4.bean;

/**
 * 保险 bought with points: map is the picture URL, points the price.
 */
public class Insurance {
    private String id;
    private String name;
    private String map;             // 图片地址
    private String des;             // 描述
    private int points;             // 所需积分
    private boolean bought;         // 是否已购买

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }
}
