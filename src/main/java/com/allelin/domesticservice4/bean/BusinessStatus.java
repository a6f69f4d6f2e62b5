/*
 * Defines an order-status record, an id and a display name, and a factory that builds the built-in
 * list of six statuses. The list runs from waiting for acceptance through accepted, in progress,
 * cancelled and completed to rated, with ids "1" to "6".
 */
package com.allelin.domesticservice4.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单状态类
 */
public class BusinessStatus {
    /**
     * Status ids are numeric strings; the default list uses "1" to "6" in workflow order.
     */
    private String id;
    private String name;                                // 状态名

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

    /**
     * 获取默认订单状态列表
     *
     * @return 订单状态列表
     */
    public static List<BusinessStatus> getDefaultStatuses() {
        // Each call builds a fresh list, so callers may change it without affecting later calls.
        List<BusinessStatus> statuses = new ArrayList<BusinessStatus>();
        //添加订单状态
        BusinessStatus status;
        // A new instance is created before each add because the list stores references; reusing
        // one object would leave every entry pointing at the last values set.
        status = new BusinessStatus();
        status.setId("1");
        status.setName("等待接单");
        statuses.add(status);

        status = new BusinessStatus();
        status.setId("2");
        status.setName("已接单");
        statuses.add(status);

        status = new BusinessStatus();
        status.setId("3");
        status.setName("执行中");
        statuses.add(status);

        status = new BusinessStatus();
        status.setId("4");
        status.setName("已取消");
        statuses.add(status);

        status = new BusinessStatus();
        status.setId("5");
        status.setName("已完成");
        statuses.add(status);

        status = new BusinessStatus();
        status.setId("6");
        status.setName("已评价");
        statuses.add(status);
        return statuses;
    }
}
