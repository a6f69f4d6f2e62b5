package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.Order;

import java.util.List;

/**
 * Reply holding the orders of one client.
 */
public class GetOrdersByClient extends BaseResponse {
    private List<Order> orders;

    public GetOrdersByClient() {
    }

    public GetOrdersByClient(String reason) {
        super(reason);
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }
}
