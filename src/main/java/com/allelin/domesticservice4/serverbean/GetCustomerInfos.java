package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.addorder.bean.Customer;

import java.util.List;

/**
 * Reply holding one page of the operator's customers.
 */
public class GetCustomerInfos extends BaseResponse {
    private List<Customer> customers;

    public GetCustomerInfos() {
    }

    public GetCustomerInfos(String reason) {
        super(reason);
    }

    public List<Customer> getCustomers() {
        return customers;
    }

    public void setCustomers(List<Customer> customers) {
        this.customers = customers;
    }
}
