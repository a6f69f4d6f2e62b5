package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.BusinessType;

import java.util.List;

/**
 * Reply holding the business types (services and their parent categories).
 */
public class GetBusinessTypes extends BaseResponse {
    private List<BusinessType> businessTypes;

    public GetBusinessTypes() {
    }

    public GetBusinessTypes(String reason) {
        super(reason);
    }

    public List<BusinessType> getBusinessTypes() {
        return businessTypes;
    }

    public void setBusinessTypes(List<BusinessType> businessTypes) {
        this.businessTypes = businessTypes;
    }
}
