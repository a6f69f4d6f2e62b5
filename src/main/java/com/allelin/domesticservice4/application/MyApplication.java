/*
 * Holds app-wide state. onCreate sets up the location service, vibrator and map SDK. The service
 * catalog and status names load lazily from the server, falling back to built-in defaults when a
 * request fails. getBusinessTypes groups types into a two-dimensional array with one row per
 * parent name, fills typeParent with the row names, and builds id-to-name and id-to-cell maps. The
 * lookup methods number the cells of that array in row-major order, so a flat type index counts
 * across rows one after another, and they expect the array to be loaded already.
 */
package com.allelin.domesticservice4.application;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.baidu.mapapi.SDKInitializer;
import com.allelin.domesticservice4.bean.BusinessStatus;
import com.allelin.domesticservice4.bean.BusinessType;
import com.allelin.domesticservice4.bean.Order;
import com.allelin.domesticservice4.bean.Vender;
import com.allelin.domesticservice4.serverbean.GetBusinessStatus;
import com.allelin.domesticservice4.serverbean.GetBusinessTypes;
import com.allelin.domesticservice4.service.LocationService;
import com.allelin.domesticservice4.utils.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyApplication extends Application {

    /**
     * One row per parent type, in order of first appearance; each row holds that parent's product
     * names.
     */
    private static String[][] businessTypes;
    /**
     * Parent names, parallel to the rows of businessTypes.
     */
    private static String[] typeParent = null;
    private static String[] businessStatuses;
    private static Vender operator;
    private static MyApplication mApplication;
    
    private static Map<String, String> typeNameMap;//ID与产品名称的Map
    private static Map<String, Integer[]> typeIndexMap;//ID与产品下标的Map
    private static Map<String, String> statusMap;//ID与状态名称的Map
    
    private static boolean positionReport = true;
    public LocationService locationService;
    public Vibrator mVibrator;
    
    private List<Activity> mList = new LinkedList<Activity>();
    public MyApplication() {
    }
    public static MyApplication getInstance() {
        // Null until onCreate has run.
        return mApplication;
    }
    @Override
    public void onCreate() {
    	super.onCreate();
    	/***
         * 初始化定位sdk，建议在Application中创建
         */
        locationService = new LocationService(getApplicationContext());
        mVibrator =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
    	mApplication = this;
    }
    
    public Vender getOperator() {
        return operator;
    }
    public void setOperator(Vender operator) {
        this.operator = operator;
    }
    
    // 获取Id-产品名称Map
    public Map<String, String> getTypeNameMap() {
        // Calling getBusinessTypes first forces the lazy load that creates the map; null means
        // nothing could be loaded.
        if ( getBusinessTypes()==null )  return null;
        return typeNameMap;
    }
    
    //获得getTypeIndexMap
    public Map<String, Integer[]> getTypeIndexMap() {
        if ( getBusinessTypes()==null )  return null;
        return typeIndexMap;
    }
    
    //获得statusMap
    public Map<String, String> getStatusMap() {
        if ( getBusinessStatuses()==null )  return null;
        return statusMap;
    }

    
    // 获取服务产品（二级）
    public String[][] getBusinessTypes() {
        // Tables are built and cached only once a non-empty list is obtained; an empty result
        // returns null without caching, so the next call asks the server again.
        if (businessTypes == null) {
            List<BusinessType> mTypes = new ArrayList<BusinessType>();
            GetBusinessTypes  response =Server.getBusinessTypes();
            System.gc();
            if( !response.isSuccess() ){
                mTypes = BusinessType.getDefaultTypes();                
            }else{
                mTypes = response.getBusinessTypes();    
            }

            if ( mTypes == null || mTypes.size()==0 ){
                return null;
            }

            // Built from every type, including those skipped below for a missing name or parent; a
            // repeated id keeps the last name.
            typeNameMap = new HashMap<String, String>();
            for ( BusinessType t : mTypes){
                typeNameMap.put(t.getId(), t.getName());
            }
            
            Map<String, Integer> typeMap = new HashMap<String, Integer>();
            Map<String, Integer> indexMap = new HashMap<String, Integer>();//一级类型在二维数组中的下标
            
            // Counting pass: typeMap counts children per parent name, and indexMap gives each new
            // parent the next row number, so rows follow the order in which parents first appear.
            for( BusinessType t : mTypes ){
                if ( t!=null && t.getName()!=null && t.getParentName() != null ){
                    boolean isExist = false;
                    
                    Set<String> mKeys = typeMap.keySet();
                    if ( mKeys != null ){
                        for ( String key : mKeys ){
                            if ( t.getParentName().equals(key) ){
                                typeMap.put(key, typeMap.get(key)+1);
                                isExist = true;
                                break;
                            }
                        }
                    }
                    
                    if ( !isExist ){                        
                        typeMap.put(t.getParentName(), Integer.valueOf(1));
                         indexMap.put(t.getParentName(),typeMap.size()-1);
                    }
                }
            }
            
            //业务服务类型：typeMap.size()第一级个数, typeMap.get( key )第二级个数
            businessTypes = new String[typeMap.size()][];//定义类型的长度
            typeParent = new String[typeMap.size()];
            Set<String> mKeys = typeMap.keySet();
            if ( mKeys != null ){
                for ( String key : mKeys ){
                    if ( key != null ){
                        //因为businessTypes是一个二维数组，所以把第二维数组放在第一维的位置上
                        businessTypes[indexMap.get(key)]= new String[ typeMap.get( key ) ];
                        typeParent[indexMap.get(key)] = key;
                    }
                }
            }
            
            typeIndexMap = new HashMap<String, Integer[]>();
            // Fill pass: each type goes into the last free column of its row and that row's count
            // drops by one, so children are stored in reverse. For A1 (parent A), B1 (B), A2 (A),
            // the counts are A=2 and B=1, in rows 0 and 1. A1 lands at [0][1], B1 at [1][0] and A2
            // at [0][0], giving {{A2, A1}, {B1}}.
            for ( int i=0;i<mTypes.size();i++ ){
                BusinessType t = mTypes.get(i);
                
                if ( t!=null && t.getName()!=null && t.getParentName() != null ){
                    mKeys = typeMap.keySet();
                    if ( mKeys != null ){
                        for ( String key : mKeys ){
                            if ( key.equals(t.getParentName())){
                                //第二维从后往前填充，每填一个计数减一
                                businessTypes[indexMap.get(key)][typeMap.get(key)-1] = t.getName();
                                typeIndexMap.put(t.getId(),new Integer[]{indexMap.get(key),typeMap.get(key)-1 });
                                
                                typeMap.put(key, typeMap.get(key)-1);
                                break;
                            }
                        }
                    }else{
                        return null;
                    }
                }
            }
            
            
        
        }
        // Published to Order on every call, including when the cached tables are returned.
        Order.DES_TYPE_TOTAL = typeParent;
        Order.DES_TYPE_DETAIL = businessTypes;
        return businessTypes;
    }
    
    public void addActivity(Activity activity) {
        mList.add(activity);
    }

    public void setBusinessTypes(String[][] businessTypes) {
        this.businessTypes = businessTypes;
    }

    public String[] getTypeParent() {
        if ( typeParent==null ){
            // Loading the types is what fills typeParent.
            getBusinessTypes();
        }
        return typeParent;
    }

    public void setTypeParent(String[] typeParent) {
        this.typeParent = typeParent;
    }

    public String[] getBusinessStatuses() {
        // Statuses keep the server's order; statusMap maps each status id to its name, a repeated
        // id keeping the last one, and an empty result is not cached.
        if (businessStatuses == null) {   
            List<BusinessStatus> mStatus = new ArrayList<BusinessStatus>();
            GetBusinessStatus  response =Server.getBusinessStatuses();
            System.gc();
            if( !response.isSuccess() ){
                mStatus = BusinessStatus.getDefaultStatuses();                
            }else{
                mStatus = response.getBusinessStatuses();    
            }
        
            if ( mStatus == null || mStatus.size()==0 ){
                return null;
            }

            businessStatuses = new String[mStatus.size()];
            statusMap = new HashMap<String, String>();
            for ( int i=0;i<mStatus.size();i++ ){
                businessStatuses[i] = mStatus.get(i).getName();
                statusMap.put(mStatus.get(i).getId(), mStatus.get(i).getName() );
            }
          
        
        
        }
        return businessStatuses;
    }

    public void setBusinessStatuses(String[] businessStatuses) {
        this.businessStatuses = businessStatuses;
    }

    public boolean isPositionReport() {
        return positionReport;
    }

    public void setPositionReport(boolean positionReport) {
        this.positionReport = positionReport;
    }
    
    /**
     * Finds the name for the id and returns the flat index of the first cell holding that name, or
     * "-2" when none matches; with {{A2, A1}, {B1}} the id of A1 gives "1".
     */
    public String getIntType(String id) {
    	String value = typeNameMap.get(id);
    	int k = 0;
    	for(int i = 0;i < businessTypes.length;i++)
    		for(int j = 0;j<businessTypes[i].length;j++){
    			if(businessTypes[i][j].equals(value)){
    				return String.valueOf(k);
    			}
    			k++;	
    		}
    	return String.valueOf(-2);
    }
    public String getTypeName(String typeId) {
    	System.out.println("------------: "+typeId);
    	System.out.println("------------: "+Arrays.toString(businessTypes));
        // An id that does not parse stays -1, which matches no flat index, so the method returns
        // null.
        int id=-1;
        try{
            id = Integer.valueOf(typeId);
        }catch(Exception e){}
        int k = 0;
        String typeName = null;
        // Counts k across cells in row-major order until it reaches the requested flat index; in
        // {{A2, A1}, {B1}} index 2 is B1.
        loop:for(int i = 0;i < businessTypes.length;i++)
            for(int j = 0;j<businessTypes[i].length;j++){
                if(k==id){
                    typeName = businessTypes[i][j];
                    break loop;
                }
                k++;    
            }
        return typeName;
    }
    
    /**
     * Same walk as getTypeName, but returns the parent name of the row holding the flat index,
     * e.g. index 1 gives A.
     */
    public String getTypeParentName(String typeId) {
        int id=-1;
        try{
            id = Integer.valueOf(typeId);
        }catch(Exception e){}
        int k = 0;
        String parentName = null;
        loop:for(int i = 0;i < businessTypes.length;i++)
            for(int j = 0;j<businessTypes[i].length;j++){
                if(k==id){
                    parentName = typeParent[i];
                    break loop;
                }
                k++;    
            }
        return parentName;
    }
    
    /**
     * Converts a (row, column) pair to its flat index, e.g. (1, 0) gives "2"; null when the pair
     * lies outside the array.
     */
    public String getIntType(int firstId,int subTypeId) {
    	int k = 0;
    	for(int i = 0;i < businessTypes.length;i++)
    		for(int j = 0;j<businessTypes[i].length;j++){
    			if(subTypeId==j&&firstId==i){
    				return String.valueOf(k);
    			}
    			k++;	
    		}
    	return null;
    }
    
    /**
     * Returns the length of the row holding the flat index, e.g. 2 for index 0 in {{A2, A1},
     * {B1}}, or 0 when out of range; a non-numeric id throws NumberFormatException from
     * Integer.valueOf.
     */
    public int getSubTypeSize(String typeId) {
    	int size = 0;
    	int k = 0;
    	for(int i = 0;i < businessTypes.length;i++)
    		for(int j = 0;j<businessTypes[i].length;j++){
    			if(Integer.valueOf(typeId)==k){
    				return businessTypes[i].length;
    			}
    			k++;	
    		}
    	return size;
    }
    
    /**
     * Returns {row, column} for a flat index, e.g. index 2 gives {1, 0}, or {-1, -1} when out of
     * range.
     */
    public int[] getTypeIndex(String typeId) {
    	int[] is = new int[]{-1,-1};
    	int k = 0;
    	for(int i = 0;i < businessTypes.length;i++)
    		for(int j = 0;j<businessTypes[i].length;j++){
    			if(Integer.valueOf(typeId)==k){
    				is[0] = i;
    				is[1] = j;
    				return is;
    			}
    			k++;	
    		}
    	return is;
    }

    public String getProtocalAndAuthority(){
        // Reads "city_url" from the private "config" preferences; null when it has never been
        // stored.
        SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        return sp.getString("city_url",null);
    }
}
