/*
 * Fills an order adapter from an in-memory list five items per call and drives the pull list's
 * state around it. A refresh empties the adapter first, so paging restarts at index 0, while a
 * get-more call continues from the adapter's current count. Each call installs a fresh scroll
 * listener, then notifies the adapter and ends both the refresh and get-more states.
 */
package com.allelin.domesticservice4.ArrayListView;

import android.widget.AbsListView;

import com.allelin.domesticservice4.dbhelper.OrderProcess;

import java.util.List;

public class DataUtil {
	public static void getData(final List<OrderProcess> orderProcesses,boolean isRefresh,FindDbMessageActivity.Myadapter adapter,final PullListView plv){
         if (isRefresh){
        		 adapter.clear();
         }                 
           int StartPosition;                     
           int moreSize = 5;                      
           if (orderProcesses==null||orderProcesses.size()==0) {
             
           } else {
              
               //获取数据的起点，5条数据一变
               StartPosition = adapter.getCount();
               // Strict comparison: with 10 shown and 17 orders, 15 < 17 adds indices 10 to 14;
               // next call starts at 15, 20 is not below 17, so the else branch adds 15 and 16
               // without reading past the end.
               if ((StartPosition+moreSize)<orderProcesses.size()) {
                 //一次五条数据的加载  
                   for (int j=StartPosition;j<StartPosition+moreSize;j++) {
                   	adapter.add(orderProcesses.get(j));
                   }                	                                                      
           } else {                                         
                   //最后一个页面            
                   for (int j=StartPosition;j<orderProcesses.size();j++) {
                   	adapter.add(orderProcesses.get(j));
                   }                         
                      
           }              
       }
          
       //想听取到listview的滚动事件以实现更多的在后台刷新，就必须给ListView设置监听事件   
       plv.setOnScrollListener(new AbsListView.OnScrollListener() {      
      	
			        @Override
			        public void onScrollStateChanged(AbsListView view, int scrollState) {
			        	plv.doOnScrollStateChanged(view, scrollState);
			        }
			       
			        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                      int totalItemCount){
			        	plv.doOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			                  // Fires only when the row total is exactly two above the order
			                  // count, e.g. 14 rows for 12 orders.
			                  if (orderProcesses != null && totalItemCount==orderProcesses.size()+2) {
                            plv.setNoMore();
			                //判断下是否已经滚动到底了，如果是就要变更footerview的状态    
			                  }                             
         }                  
                      
        });      
           adapter.notifyDataSetChanged();
           plv.refreshComplete();
           plv.getMoreComplete();
       }}
