/*
 * Compares dotted version strings part by part as integers. For example, "1.10" against "1.9"
 * gives 1, because 10 > 9, where a plain string comparison would say the opposite.
 */
package com.allelin.domesticservice4.utils;

/**      
 * 软件版本号比较工具
 */     
public class VersionUtil {

    /**     
     * 比较软件版本号大小       
     * 若 v1<v2 返回值小于0        
     * 若 v1==v2 返回值等于0        
     * 若 v1>v2 返回值大于0        
     */         
    public static int compare(String v1, String v2) {
   
       // Any null or empty input counts as equal to the other.
       if(v1 == null || v1.length() == 0|| v2 == null || v2.length() == 0) {
    
           return 0;
       }
     
         
       String[] vals1 = v1.split("\\.");
       String[] vals2 = v2.split("\\.");
      

       int len = 0;
       if(vals1.length > vals2.length){
    	   len = vals2.length;
       }else{
    	   len = vals1.length;
       }
      try{
    	  for(int i=0; i<len; i++) {
			      if(!vals1[i].equals(vals2[i])) {
			         return Integer.valueOf(vals1[i])>Integer.valueOf(vals2[i]) ?  1 : -1;
			      }
		      }
		      // When every shared part is equal, the longer string is newer, so "1.2.0" beats
		      // "1.2".
		      if(vals1.length>vals2.length) return 1;
		    
    	  if(vals1.length<vals2.length) return -1;
      }catch(Exception e){
    	  // A differing part that is not a number, such as "1.a" against "1.b", makes
    	  // Integer.valueOf throw, and the versions are reported equal.
    	  return 0;
      }
       return 0;
     }
  }
