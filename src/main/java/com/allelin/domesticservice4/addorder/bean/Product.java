package com.allelin.domesticservice4.addorder.bean;

/**
 * 服务产品 of a new work order; parentName is the category it belongs to.
 */
public class Product {
    private String id;
    private String productName;
    private String parentName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
