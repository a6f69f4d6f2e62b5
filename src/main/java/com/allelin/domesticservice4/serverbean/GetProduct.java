/*
 * Response bean that adds a list of Product items to BaseResponse; the list field starts null and
 * changes only through setProducts.
 */
package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.addorder.bean.Product;

import java.util.List;

public class GetProduct extends BaseResponse {
    private List<Product> products;

    public GetProduct() {
    }

    public GetProduct(String reason) {
        super(reason);
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }
}
