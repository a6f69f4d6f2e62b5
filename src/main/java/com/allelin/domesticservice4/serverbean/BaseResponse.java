package com.allelin.domesticservice4.serverbean;

/**
 * Common part of every server reply: the message type, whether it succeeded and, on failure,
 * the reason shown to the user.
 */
public class BaseResponse {
    private String type;
    private boolean success;
    private String reason;

    public BaseResponse() {
    }

    /**
     * A failed reply carrying the given reason.
     */
    public BaseResponse(String reason) {
        this.success = false;
        this.reason = reason;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
