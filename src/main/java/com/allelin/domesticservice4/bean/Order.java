/*
 * Holds one service order: customer and provider details, type and status ids, several timestamps,
 * address, rating, work photos and health readings. Type and status names are not stored here.
 * Each lookup calls MyApplication.getInstance() and reads its type and status maps and tables, so
 * those results follow whatever the application currently holds. Type selection works in both
 * directions: a type id maps to a pair of category indexes and back, and a type name maps to a
 * flat row-major index. Only part of the fields survive Externalizable serialization, which writes
 * and reads a fixed sequence of values that both methods must keep in the same order.
 */
package com.allelin.domesticservice4.bean;

import com.allelin.domesticservice4.application.MyApplication;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Order implements Externalizable {
    /**
     * Never assigned in this class.
     */
    public static String[] DES_TYPE_TOTAL = null;
    /**
     * Overwritten with the application's table on every call to getBusinessTypes.
     */
    public static String[][] DES_TYPE_DETAIL = null;
    /**
     * Starts as the six default status names and is replaced by the application's list whenever
     * getStatusDes runs past its early return.
     */
    public static String[] DES_STATUS = {"等待接单", "已接单", "执行中", "已取消", "已完成", "已评价"};

    private String id;
    private String vendeeName;
    private String vendeePhone = "";
    private String vendeePhone2;
    private String vendeePortrait = null;
    private String vender = "";
    private String typeId = null;
    /**
     * Timestamps are epoch milliseconds; -1 means not yet set, and toString prints a blank for any
     * negative value.
     */
    private long timePlace = -1;
    private long timeGet = -1;
    private long timeStart = -1;
    private long timeEnd = -1;
    private long time = -1;
    /**
     * A duration in milliseconds; toString shows it as whole hours.
     */
    private long period = -1;
    private String address = "";
    private String note = "";
    private String statusId = null;
    private int estimateLevel = 0;                    //星级评价
    private String estimate = "";
    private long distance = -1;                        //距离，单位：米

    private String estimateRecord;                    //评价录音
    private String workPicStart;                    //开始工作前照片
    private String workPicMid;                        //工作中照片
    private String workPicFinish;                    //工作完成后照片

    private String orderNum = "weizhi";

    private Double pressureHigh = 0.0;
    private Double pressureLow = 0.0;
    private Double sugarEmpty = 0.0;
    private Double sugarPlasma = 0.0;

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVendeeName() {
        return vendeeName;
    }

    public void setVendeeName(String vendeeName) {
        this.vendeeName = vendeeName;
    }

    public String getVendeePhone() {
        return vendeePhone;
    }

    public void setVendeePhone(String vendeePhone) {
        this.vendeePhone = vendeePhone;
    }

    public String getVendeePhone2() {
        return vendeePhone2;
    }

    public void setVendeePhone2(String vendeePhone2) {
        this.vendeePhone2 = vendeePhone2;
    }

    public String getVendeePortrait() {
        return vendeePortrait;
    }

    public void setVendeePortrait(String vendeePortrait) {
        this.vendeePortrait = vendeePortrait;
    }

    public String getVender() {
        return vender;
    }

    public void setVender(String vender) {
        this.vender = vender;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public long getTimePlace() {
        return timePlace;
    }

    public void setTimePlace(long timePlace) {
        this.timePlace = timePlace;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public long getTimeGet() {
        return timeGet;
    }

    public void setTimeGet(long timeGet) {
        this.timeGet = timeGet;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public int getEstimateLevel() {
        return estimateLevel;
    }

    public void setEstimateLevel(int estimateLevel) {
        this.estimateLevel = estimateLevel;
    }

    public String getEstimate() {
        return estimate;
    }

    public void setEstimate(String estimate) {
        this.estimate = estimate;
    }

    public long getDistance() {
        return distance;
    }

    public void setDistance(long distance) {
        this.distance = distance;
    }

    /**
     * An id of null or "0" means no filter and returns the all-statuses label without touching the
     * application. Any other id is looked up in the application's status map and may come back
     * null when the id is absent. The static DES_STATUS array is refreshed as a side effect.
     */
    public String getStatusDes() {
        if (statusId == null || statusId.equals("0")) {
            return "全部状态";
        }
        MyApplication myApplication = MyApplication.getInstance();
        DES_STATUS = myApplication.getBusinessStatuses();
        Map<String, String> map = myApplication.getStatusMap();
        return map.get(statusId);
    }

    /**
     * 获取集合中各业务类型在业务名称表中对应的名称
     *
     * @param types 业务类型集合
     * @return 业务名称集合
     */
    public static List<String> getTypeDetailDes(Set<String> types) {
        MyApplication myApplication = MyApplication.getInstance();
        Map<String, String> map = myApplication.getTypeNameMap();
        Set<String> keySet = map.keySet();
        List<String> typeNames = new ArrayList<String>();
        // Names come out in the iteration order of the given set. Ids with no key in the map are
        // silently skipped, so the result may be shorter than the input.
        for (String type : types) {
            for (String key : keySet) {
                if (key.equals(type)) {
                    typeNames.add(map.get(key));
                }
            }
        }
        return typeNames;
    }

    /**
     * 根据业务ID获取详细业务名称
     *
     * @return 详细业务名称
     */
    public String getTypeDetailDes() {
        // Any exception from the lookup is swallowed, and a null result or a failure both fall
        // back to the all-types label.
        String typeDetailDes = null;
        try {
            typeDetailDes = MyApplication.getInstance().getTypeName(typeId);
        } catch (Exception e) {
        }

        if (typeDetailDes == null) {
            typeDetailDes = "全部类型";
        }
        return typeDetailDes;
    }

    /**
     * 根据业务ID获取粗业务名称
     *
     * @return 粗业务名称
     */
    public String getTypeTotalDes() {
        // Same fallback as getTypeDetailDes, but resolves the broad category name instead of the
        // detailed one.
        String typeTotalDes = null;
        try {
            typeTotalDes = MyApplication.getInstance().getTypeParentName(typeId);
        } catch (Exception e) {
        }

        if (typeTotalDes == null) {
            typeTotalDes = "全部类型";
        }
        return typeTotalDes;
    }

    /**
     * 根据业务ID获取一级类目和二级类目
     *
     * @return 一级类目和二级类目
     */
    public int[] getTypeIndexes() {
        // With no type id the pair stays {-1, -1}, the same values setType treats as clearing the
        // type.
        int[] typeIndex = { -1, -1 };
        if (typeId != null ) {
            typeIndex = MyApplication.getInstance().getTypeIndex(typeId);
        }
        return typeIndex;
    }

    /**
     * 根据一级类目和二级类目设置业务类型
     *
     * @return 是否设置成功
     */
    public boolean setType(int totalTypeindex, int detailTypeindex) {
        boolean isOK = true;
        // If either index is -1 the type is cleared and the call still reports success. If the
        // lookup throws, typeId keeps its previous value and false is returned.
        if (totalTypeindex != -1 && detailTypeindex != -1) {
            try {
                typeId = MyApplication.getInstance().getIntType(totalTypeindex, detailTypeindex);
            } catch (Exception e) {
                isOK = false;
            }
        } else {
            typeId = null;
        }
        return isOK;
    }

    /**
     * 根据业务名称获取其在业务名称详细列表中的位置
     *
     * @return 业务名称详细列表中的位置，未找到时为-2
     */
    public static int getType(String des) {
        // Walks the two-dimensional name table row by row, counting from 0 across rows. With rows
        // of lengths 3 and 2, the entry at [1][0] gets index 3. Returns -2 when no entry matches.
        // getBusinessTypes is called on every loop test, so each call refreshes DES_TYPE_DETAIL.
        int index = 0;
        for (int i = 0; i < getBusinessTypes().length; i++) {
            for (int j = 0; j < getBusinessTypes()[i].length; j++, index++) {
                if (getBusinessTypes()[i][j].equals(des)) {
                    return index;
                }
            }
        }
        return -2;
    }

    /**
     * 根据业务ID获取业务ID在业务名称详细列表中的位置（从1开始）。
     *
     * @return 业务名称详细列表中的位置，未找到时为-1。
     */
    public static int getTypeByTypeId(String typeId) {
        // Positions are 1-based and follow the iteration order of the key set returned by
        // getTypeIndexMap; null, empty and unknown ids all give -1.
        if (typeId == null || typeId.length() == 0) return -1;
        int index = 0;
        MyApplication myApplication = MyApplication.getInstance();
        Map<String, Integer[]> map = myApplication.getTypeIndexMap();
        Set<String> keySet = map.keySet();
        if (keySet != null) {
            for (String id : keySet) {
                ++index;
                if (typeId.equals(id)) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * 获取业务名称列表大小
     *
     * @return 业务名称列表大小
     */
    public static int getTypeCounts() {
        // Counts every cell of the name table. Rows of lengths 3, 2 and 4 give 9, which is one
        // more than the largest index getType can return.
        int index = 0;
        for (int i = 0; i < getBusinessTypes().length; i++) {
            for (int j = 0; j < getBusinessTypes()[i].length; j++, index++) { }
        }
        return index;
    }

    /**
     * Replaces the static table with the application's current one before returning it, so
     * DES_TYPE_DETAIL always reflects the last call.
     */
    public static String[][] getBusinessTypes() {
        MyApplication myApplication = MyApplication.getInstance();
        DES_TYPE_DETAIL = myApplication.getBusinessTypes();
        return DES_TYPE_DETAIL;
    }

    public static String getStatusId(int position) {
        MyApplication myApplication = MyApplication.getInstance();
        Map<String, String> map = myApplication.getStatusMap();
        Set<String> keySet = map.keySet();
        // Ids are sorted as strings by the TreeSet, so the order is lexicographic: "10" would sort
        // before "2". With ids "1" to "6", position 3 gives "3". Positions are 1-based; 0,
        // negatives and positions past the end return null.
        Set<String> sortedIds = new TreeSet<String>();
        for (String id : keySet) {
            sortedIds.add(id);
        }
        int index = 1;
        for (String id : sortedIds) {
            if (position == index++) {
                return id;
            }
        }
        return null;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // Reads values in exactly the order writeExternal wrote them. The long and int fields come
        // back as boxed objects and are unboxed here. vendeePortrait, orderNum, the work photos,
        // the rating recording and the health readings are not in the stream, so after reading
        // they keep their initializer values.
        id = (String)in.readObject();
        vendeeName = (String)in.readObject();
        vendeePhone = (String)in.readObject();
        vendeePhone2 = (String)in.readObject();
        vender = (String)in.readObject();
        typeId = (String)in.readObject();
        timePlace = (Long)in.readObject();
        timeGet = (Long)in.readObject();
        timeStart = (Long)in.readObject();
        timeEnd = (Long)in.readObject();
        time = (Long)in.readObject();
        period = (Long)in.readObject();
        address = (String)in.readObject();
        note = (String)in.readObject();
        statusId = (String)in.readObject();
        estimateLevel = (Integer)in.readObject();
        estimate = (String)in.readObject();
        distance = (Long)in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Primitive fields are autoboxed by writeObject, so each is written as a Long or Integer
        // object. Changing this sequence requires the same change in readExternal.
        out.writeObject(id);
        out.writeObject(vendeeName);
        out.writeObject(vendeePhone);
        out.writeObject(vendeePhone2);
        out.writeObject(vender);
        out.writeObject(typeId);
        out.writeObject(timePlace);
        out.writeObject(timeGet);
        out.writeObject(timeStart);
        out.writeObject(timeEnd);
        out.writeObject(time);
        out.writeObject(period);
        out.writeObject(address);
        out.writeObject(note);
        out.writeObject(statusId);
        out.writeObject(estimateLevel);
        out.writeObject(estimate);
        out.writeObject(distance);
    }

    public String getWorkPicStart() {
        return workPicStart;
    }

    public void setWorkPicStart(String workPicStart) {
        this.workPicStart = workPicStart;
    }

    public String getWorkPicMid() {
        return workPicMid;
    }

    public void setWorkPicMid(String workPicMid) {
        this.workPicMid = workPicMid;
    }

    public String getWorkPicFinish() {
        return workPicFinish;
    }

    public void setWorkPicFinish(String workPicFinish) {
        this.workPicFinish = workPicFinish;
    }

    public String getEstimateRecord() {
        return estimateRecord;
    }

    public void setEstimateRecord(String estimateRecord) {
        this.estimateRecord = estimateRecord;
    }

    public Double getPressureLow() {
        return pressureLow;
    }

    public void setPressureLow(Double pressureLow) {
        this.pressureLow = pressureLow;
    }

    public Double getPressureHigh() {
        return pressureHigh;
    }

    public void setPressureHigh(Double pressureHigh) {
        this.pressureHigh = pressureHigh;
    }

    public Double getSugarEmpty() {
        return sugarEmpty;
    }

    public void setSugarEmpty(Double sugarEmpty) {
        this.sugarEmpty = sugarEmpty;
    }

    public Double getSugarPlasma() {
        return sugarPlasma;
    }

    public void setSugarPlasma(Double sugarPlasma) {
        this.sugarPlasma = sugarPlasma;
    }

    @Override
    public String toString() {
        // Builds one labelled line per field; a null or empty text field, or a negative time,
        // still prints its label, followed by nothing.
        StringBuffer buf = new StringBuffer();
        buf.append("下单人：");
        if (vendeePhone == null || vendeePhone.length() == 0) {
            buf.append("\n");
        } else {
            buf.append(vendeePhone + "\n");
        }
        buf.append("接单人：");
        if (vender == null || vender.length() == 0) {
            buf.append("\n");
        } else {
            buf.append(vender + "\n");
        }
        // The formatter is built per call, with a fixed pattern and the China locale.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        if (timePlace >= 0) {
            buf.append("下单时间：" + ft.format(new Date(timePlace)) + "\n");
        } else {
            buf.append("下单时间：\n");
        }
        if (timeGet >= 0) {
            buf.append("接单时间：" + ft.format(new Date(timeGet)) + "\n");
        } else {
            buf.append("接单时间：\n");
        }
        if (time >= 0) {
            buf.append("工作时间：" + ft.format(new Date(time)) + "\n");
        } else {
            buf.append("工作时间：\n");
        }
        if (timeStart >= 0) {
            buf.append("开始工作时间：" + ft.format(new Date(timeStart)) + "\n");
        } else {
            buf.append("开始工作时间：\n");
        }
        if (timeEnd >= 0) {
            buf.append("完成时间：" + ft.format(new Date(timeEnd)) + "\n");
        } else {
            buf.append("完成时间：\n");
        }
        if (period >= 0) {
            // Integer division by one hour truncates, so 5400000 ms (1.5 h) prints as 1 hour, and
            // anything under an hour prints 0.
            buf.append("工作时长：" + (period / 3600000L) + "小时\n");
        } else {
            buf.append("工作时长：\n");
        }
        buf.append("服务地址：");
        if (address == null || address.length() == 0) {
            buf.append("\n");
        } else {
            buf.append(address + "\n");
        }
        buf.append("个性要求：");
        if (note == null || note.length() == 0) {
            buf.append("\n");
        } else {
            buf.append(note + "\n");
        }
        buf.append("星级评价：" + getEstimateLevel() + "\n");
        buf.append("评价：");
        if (estimate == null || estimate.length() == 0) {
            buf.append("\n");
        } else {
            buf.append(estimate + "\n");
        }
        // Distance is printed as stored, so an unset value shows as -1 metres.
        buf.append("距服务者的距离：" + distance + "米");
        return buf.toString();
    }

}
