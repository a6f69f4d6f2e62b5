/*
 * Response bean that wraps one Vender object on top of BaseResponse; the vender field stays null
 * until setVender is called.
 */
package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.Vender;

public class VenderLogin extends BaseResponse {
    private Vender vender;

    public VenderLogin() {
    }

    public VenderLogin(String reason) {
        super(reason);
    }

    public Vender getVender() {
        return vender;
    }

    public void setVender(Vender vender) {
        this.vender = vender;
    }
}
