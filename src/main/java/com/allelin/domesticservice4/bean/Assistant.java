package com.allelin.domesticservice4.bean;

/**
 * 保洁小助手 knowledge article: title (spelt tittle), author and publish time in ms.
 */
public class Assistant {
    private String id;
    private String tittle;          // 标题
    private String authorPortrait;  // 作者头像地址
    private String content;
    private String authorPhone;
    private long time;              // 发布时间

    public void setId(String id) {
        this.id = id;
    }

    public String getTittle() {
        return tittle;
    }

    public void setTittle(String tittle) {
        this.tittle = tittle;
    }

    public String getAuthorPortrait() {
        return authorPortrait;
    }

    public void setAuthorPortrait(String authorPortrait) {
        this.authorPortrait = authorPortrait;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthorPhone() {
        return authorPhone;
    }

    public void setAuthorPhone(String authorPhone) {
        this.authorPhone = authorPhone;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
