/*
 * Plain holder for a name and a code; both stay null until set, and the setters store whatever
 * they are given without checks.
 */
package com.dorvizo.qixun.bean;

/*
 * 签到任务的用户信息: 名称与凭证.
 * */
public class Category {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
