/*
 * Response bean that wraps one Order; AutoUploadMessService fetches one for each uploaded record
 * and posts it to its handler under code 100.
 */
package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.Order;

public class GetOrderById extends BaseResponse {
    private Order order;

    public GetOrderById() {
    }

    public GetOrderById(String reason) {
        super(reason);
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }
}
