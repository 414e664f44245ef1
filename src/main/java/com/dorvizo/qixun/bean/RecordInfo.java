/*
 * Carries one record's data. This includes text fields, timestamps as boxed Longs, a Coordinates
 * position, a Category, a radius, a status and a count. Values go in through setters, and only
 * some fields have getters. toString joins labels from StringDecoder with the field values.
 */
package com.dorvizo.qixun.bean;

import com.dorvizo.qixun.StringDecoder;

public class RecordInfo {
    private String title;
    private String subtitle;
    /**
     * This is a boxed Long rather than a long, so an unset time stays null instead of 0. Unboxing
     * a null from getOpenTime, getStartTime or getEndTime into a long throws NullPointerException.
     */
    private Long openTime;
    private String content;

    private Long createTime;

    /**
     * Stays null until setCoordinates is called, and toString then prints the word null for it.
     */
    private Coordinates coordinates;

    private Category category;

    /**
     * Primitive ints read as 0 when never set, unlike the Long fields, which read as null.
     */
    private int radius;

    private int status;

    private String remark;

    private Long  startTime;

    private Long endTime;

    private int count;

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public int getRadius() {
        return radius;
    }

    public String getRemark() {
        return remark;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Long getOpenTime() {
        return openTime;
    }

    public int getCount() {
        return count;
    }

    public Category getCategory() {
        return category;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setCoordinates(Coordinates coordinates) { this.coordinates = coordinates; }

    public void setCreateTime(Long createTime) { this.createTime = createTime; }

    public void setContent(String content) {  this.content = content; }

    public void setRadius(int radius) { this.radius = radius; }

    public void setStatus(int status) { this.status = status; }

    public void setRemark(String remark) { this.remark = remark; }

    public void setEndTime(Long endTime) { this.endTime = endTime; }

    public void setOpenTime(Long openTime) { this.openTime = openTime; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle;}

    public void setCount(int count) { this.count = count; }

    public void setTitle(String title) { this.title = title; }

    public void setCategory(Category category) {this.category = category;}

    public void setStartTime(Long startTime) { this.startTime = startTime;}




    /**
     * Text fields are followed by a quote character, while numbers and coordinates are not.
     * Remark, category and count are left out, and the string ends with a closing brace.
     */
    @Override
    public String toString() {
        return
                StringDecoder.decode("") + title + '\''+
                StringDecoder.decode("") + subtitle + '\'' +
                StringDecoder.decode("") + openTime +
                StringDecoder.decode("") + content + '\'' +
                StringDecoder.decode("") + createTime +
                StringDecoder.decode("") + coordinates +
                StringDecoder.decode("") + radius +
                StringDecoder.decode("") + status +
                StringDecoder.decode("") + startTime +
                StringDecoder.decode("") + endTime +
                '}';
    }
}
