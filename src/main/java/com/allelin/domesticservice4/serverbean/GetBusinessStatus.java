package com.allelin.domesticservice4.serverbean;

import com.allelin.domesticservice4.bean.BusinessStatus;

import java.util.List;

/**
 * Reply holding the order statuses.
 */
public class GetBusinessStatus extends BaseResponse {
    private List<BusinessStatus> businessStatuses;

    public GetBusinessStatus() {
    }

    public GetBusinessStatus(String reason) {
        super(reason);
    }

    public List<BusinessStatus> getBusinessStatuses() {
        return businessStatuses;
    }

    public void setBusinessStatuses(List<BusinessStatus> businessStatuses) {
        this.businessStatuses = businessStatuses;
    }
}
