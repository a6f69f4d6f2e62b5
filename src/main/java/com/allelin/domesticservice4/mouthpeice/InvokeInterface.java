/*
 * Callback contract with a single method that receives one untyped object.
 */
package com.allelin.domesticservice4.mouthpeice;

public interface InvokeInterface {
     void invoke(Object o);
}
