package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.Order;

import java.util.List;

/**
 * Reply holding one page of orders; the list stays null until set.
 */
public class GetRunningOrders extends BaseResponse {
    private List<Order> orders;

    public GetRunningOrders() {
    }

    public GetRunningOrders(String reason) {
        super(reason);
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
}
