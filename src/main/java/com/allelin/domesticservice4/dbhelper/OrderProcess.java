/*
 * Maps one row of tb_orderprocess through ORMLite: each annotated field becomes a column, and
 * order_id is the primary key that OrderDao's inserts, lookups, raw updates and deletes all match
 * on. A row tracks one order's progress: its current stage (order_type), a completion state
 * (order_state), readings taken on site, timestamps for each step, and string columns for photos
 * and a recording. ORMLite builds rows through the no-argument constructor, while the accessors
 * serve the app's own code.
 */
package com.allelin.domesticservice4.dbhelper;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The table name must match the literal used in OrderDao's raw update statements.
 */
@DatabaseTable(tableName = "tb_orderprocess")
public class OrderProcess {

    /**
     * id=true makes order_id the primary key, so createIfNotExists skips an order that is already
     * stored.
     */
    @DatabaseField(columnName = "order_id",id=true)
    private String Order_id;

    /**
     * Read by OrderDao.queryByType and rewritten by UpdateOrderType; the stage values themselves
     * are not defined here.
     */
    @DatabaseField(columnName = "order_type")
    private int Order_type; //定义订单执行环节的状态
    /**
     * Column names are exactly those in the annotations, and OrderDao's eq() calls and raw SQL
     * must use them rather than the Java field names.
     */
    @DatabaseField(columnName = "orderNum")
    private String OrderNum;//订单号
    @DatabaseField(columnName = "blood_low")
    private double Blood_low;
    @DatabaseField(columnName = "blood_hign")
    private double Blood_hign;

    @DatabaseField(columnName = "VendeePhone")
    private String VendeePhone;//顾客电话
    @DatabaseField(columnName = "blood_sugar")
    private double Blood_sugar; //血糖高低

    @DatabaseField(columnName = "heart_rate")
    private double Heart_rate; //心率

    /**
     * Time columns are stored as long and stay 0 until set, since the no-argument constructor
     * leaves them unset.
     */
    @DatabaseField(columnName = "startwork_time")
    private long Startwork_time; //技师到达的时间

    @DatabaseField(columnName = "start_shooting_time")
    private long Start_shooting_time;

    @DatabaseField(columnName = "end_shooting_time")
    private long End_shooting_time;

    @DatabaseField(columnName = "workdone_time")
    private long Workdone_time; //工作完成时候的时间

    /**
     * Held in one string column, so packing several photos into it is left to callers.
     */
    @DatabaseField(columnName = "start_pic")
    private String Start_pic; //工作前提交的多张照片


    @DatabaseField(columnName = "done_pic")
    private String Done_pic;  //工作进行完成提交的图片


    @DatabaseField(columnName = "recording")
    private String Recording;

    /**
     * Needed by ORMLite to instantiate rows read from the table.
     */
    public OrderProcess(){

    }
    
	/**
	 * Sets every column except VendeePhone, which stays null until setVendeePhone; order_state
	 * comes last even though its field is declared further down.
	 */
	public OrderProcess(String order_id, int order_type, String orderNum,
					 double blood_low, double blood_hign, double blood_sugar,
					 double heart_rate, long startwork_time, long start_shooting_time,
					 long end_shooting_time, long workdone_time, String start_pic,
					 String done_pic, String recording, int order_state) {
        Order_id = order_id;
        Order_type = order_type;
        OrderNum = orderNum;
        Blood_low = blood_low;
        Blood_hign = blood_hign;
        Blood_sugar = blood_sugar;
        Heart_rate = heart_rate;
        Startwork_time = startwork_time;
        Start_shooting_time = start_shooting_time;
        End_shooting_time = end_shooting_time;
        Workdone_time = workdone_time;
        Start_pic = start_pic;
        Done_pic = done_pic;
        Recording = recording;
        Order_state = order_state;

    }

    public String getVendeePhone() {
        return VendeePhone;
    }

    public void setVendeePhone(String vendeePhone) {
        VendeePhone = vendeePhone;
    }

    public String getRecording() {
        return Recording;
    }

    public void setRecording(String recording) {
        Recording = recording;
    }

    public int getOrder_type() {
        return Order_type;
    }

    public void setOrder_type(int order_type) {
        Order_type = order_type;
    }
    public String getOrder_id() {
        return Order_id;
    }

    public void setOrder_id(String order_id) {
        Order_id = order_id;
    }

    /**
     * Declared after the accessors but still mapped, since ORMLite reads the annotation wherever
     * the field sits; read by queryByState and rewritten by UpdateOrderState.
     */
    @DatabaseField(columnName = "order_state")

    private int Order_state; //用来记录订单完成的状态 是否完成

    public int getOrder_state() {
        return Order_state;
    }

    public void setOrder_state(int order_state) {
        Order_state = order_state;
    }



    public long getStart_shooting_time() {
        return Start_shooting_time;
    }

    public void setStart_shooting_time(long start_shooting_time) {
        Start_shooting_time = start_shooting_time;
    }

    public long getEnd_shooting_time() {
        return End_shooting_time;
    }

    public void setEnd_shooting_time(long end_shooting_time) {
        End_shooting_time = end_shooting_time;
    }

    public String getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(String orderNum) {
        OrderNum = orderNum;
    }

    public double getBlood_low() {
        return Blood_low;
    }

    public void setBlood_low(double blood_low) {
        Blood_low = blood_low;
    }

    public double getBlood_hign() {
        return Blood_hign;
    }

    public void setBlood_hign(double blood_hign) {
        Blood_hign = blood_hign;
    }

    public double getBlood_sugar() {
        return Blood_sugar;
    }

    public void setBlood_sugar(double blood_sugar) {
        Blood_sugar = blood_sugar;
    }

    public double getHeart_rate() {
        return Heart_rate;
    }

    public void setHeart_rate(double heart_rate) {
        Heart_rate = heart_rate;
    }

    public long getStartwork_time() {
        return Startwork_time;
    }

    public void setStartwork_time(long startwork_time) {
        Startwork_time = startwork_time;
    }

    public long getWorkdone_time() {
        return Workdone_time;
    }

    public void setWorkdone_time(long workdone_time) {
        Workdone_time = workdone_time;
    }

    public String getStart_pic() {
        return Start_pic;
    }

    public void setStart_pic(String start_pic) {
        Start_pic = start_pic;
    }

    public String getDone_pic() {
        return Done_pic;
    }

    public void setDone_pic(String done_pic) {
        Done_pic = done_pic;
    }

}
