package com.allelin.domesticservice4.addorder.bean;

/**
 * 服务类别 of a new work order.
 */
public class Category {
    private String id;
    private String typeName;

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
