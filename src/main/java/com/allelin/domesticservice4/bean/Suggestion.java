package com.allelin.domesticservice4.bean;

/**
 * 意见反馈: what the operator wrote and when (ms).
 */
public class Suggestion {
    private String content;
    private String venderPhone;
    private long time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVenderPhone(String venderPhone) {
        this.venderPhone = venderPhone;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
