package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.Insurance;

import java.util.List;

/**
 * Reply holding one page of insurances offered for points.
 */
public class GetInsurance extends BaseResponse {
    private List<Insurance> insurances;

    public GetInsurance() {
    }

    public GetInsurance(String reason) {
        super(reason);
    }

    public List<Insurance> getInsurances() {
        return insurances;
    }

    public void setInsurances(List<Insurance> insurances) {
        this.insurances = insurances;
    }
}
