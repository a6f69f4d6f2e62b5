/*
 * Response bean that adds a list of Vender objects to BaseResponse; the list starts null and is
 * only replaced through setVenders.
 */
package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.Vender;

import java.util.List;

public class GetVender extends BaseResponse {
    private List<Vender> venders;

    public GetVender() {
    }

    public GetVender(String reason) {
        super(reason);
    }

    public List<Vender> getVenders() {
        return venders;
    }

    public void setVenders(List<Vender> venders) {
        this.venders = venders;
    }
}
