/*
 * Defines a two-level business-type record, holding a detailed type name and the name of the broad
 * category it belongs to, plus a factory for the built-in catalogue. The catalogue has fourteen
 * types in four categories: housekeeping, moving, repair and recycling. The hierarchy is flat:
 * each entry carries its category name as a string rather than a reference to a parent object, so
 * grouping is done by comparing parentName values.
 */
package com.allelin.domesticservice4.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务类型类
 */
public class BusinessType {
    private String id;
    private String name;                                // 类型名
    /**
     * Entries of the same category share an identical parentName string, which is the only link
     * between a type and its category.
     */
    private String parentName;                          // 所属大类名称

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

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * Returns a new list of fourteen types in catalogue order: housekeeping gets ids "1" to "3",
     * moving "4" and "5", repair "6" to "9", and recycling "10" to "14". Ids run on across
     * categories, so each id is unique while parent names repeat. The position of an entry in the
     * list is its id minus one, for example id "6" at index 5.
     */
    public static List<BusinessType> getDefaultTypes() {
        List<BusinessType> types = new ArrayList<BusinessType>();
        BusinessType type;
        //家政
        type = new BusinessType();
        type.setId("1");
        type.setName("小时工");
        type.setParentName("家政");
        types.add(type);
        // A new object is needed before each add; reusing the previous one would overwrite an
        // entry already in the list.
        type = new BusinessType();
        type.setId("2");
        type.setName("保姆");
        type.setParentName("家政");
        types.add(type);
        type = new BusinessType();
        type.setId("3");
        type.setName("月嫂");
        type.setParentName("家政");
        types.add(type);

        //搬家
        type = new BusinessType();
        type.setId("4");
        type.setName("企业");
        type.setParentName("搬家");
        types.add(type);
        type = new BusinessType();
        type.setId("5");
        type.setName("家庭");
        type.setParentName("搬家");
        types.add(type);

        //维修
        type = new BusinessType();
        type.setId("6");
        type.setName("家电数码");
        type.setParentName("维修");
        types.add(type);
        type = new BusinessType();
        type.setId("7");
        type.setName("房屋家具");
        type.setParentName("维修");
        types.add(type);
        type = new BusinessType();
        type.setId("8");
        type.setName("开锁换锁");
        type.setParentName("维修");
        types.add(type);
        type = new BusinessType();
        type.setId("9");
        type.setName("管道疏通");
        type.setParentName("维修");
        types.add(type);

        //回收
        type = new BusinessType();
        type.setId("10");
        type.setName("家电");
        type.setParentName("回收");
        types.add(type);
        type = new BusinessType();
        type.setId("11");
        type.setName("家具");
        type.setParentName("回收");
        types.add(type);
        type = new BusinessType();
        type.setId("12");
        type.setName("礼品");
        type.setParentName("回收");
        types.add(type);
        type = new BusinessType();
        type.setId("13");
        type.setName("奢侈品");
        type.setParentName("回收");
        types.add(type);
        type = new BusinessType();
        type.setId("14");
        type.setName("废旧物品");
        type.setParentName("回收");
        types.add(type);
        return types;
    }

}
