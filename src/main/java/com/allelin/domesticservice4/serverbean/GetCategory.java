package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.addorder.bean.Category;

import java.util.List;

/**
 * Reply holding the service categories of a new work order.
 */
public class GetCategory extends BaseResponse {
    private List<Category> categories;

    public GetCategory() {
    }

    public GetCategory(String reason) {
        super(reason);
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
