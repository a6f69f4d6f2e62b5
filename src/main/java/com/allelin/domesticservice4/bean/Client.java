package com.allelin.domesticservice4.bean;

/**
 * 客户: a person the operator has worked for. distance is in metres, 0 or less when unknown;
 * count is the number of orders done for this client.
 */
public class Client {
    private String name;
    private String phone;
    private String phone2;
    private String portrait;        // 头像地址
    private String address;
    private int count;              // 合作次数
    private long distance;          // 距离（米）

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }
}
