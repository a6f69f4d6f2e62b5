package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.addorder.bean.Product;

import java.util.List;

public class GetProduct extends BaseResponse {
    private List<Product> categories;

    public GetProduct() {
    }

    public GetProduct(String reason) {
        super(reason);
    }

    public List<Product> getCategories() {
        return categories;
    }

    /**
     * Named setProducts, yet it writes the same list getCategories returns.
     */
    public void setProducts(List<Product> categories) {
        this.categories = categories;
    }
}
