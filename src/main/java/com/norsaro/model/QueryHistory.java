/*
 * Records one past route query with start and end city ids and names, a use count, last update
 * time, a predate value and a query type, bound from JSON by Jackson with unknown properties
 * ignored. Its constructors fill progressively fewer fields and leave the rest null; the class is
 * not Parcelable.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryHistory {
    private Long id;
    private Long startcityid;
    private String startcity;
    private Long endcityid;
    private String endcity;
    /**
     * Starts at 0 for every constructor except the full one, which assigns whatever count it is
     * given, including null.
     */
    private Integer count = 0;
    /**
     * The constructors, setter and getter keep the passed Date reference as is, so changing that
     * Date object later also changes this record.
     */
    private Date updatetime;
    private Integer predate;
    private Integer qtype;

    public QueryHistory() {

    }

    /**
     * Both city ids come before both names here, while the next constructor pairs each id with its
     * name, so positional arguments must follow each signature.
     */
    public QueryHistory(Long id, Long startcityid, Long endcityid, String startcity, String endcity,
                        Integer count, Date updatetime, Integer predate, Integer qtype) {

        this.id = id;
        this.startcityid = startcityid;
        this.endcityid = endcityid;
        this.startcity = startcity;
        this.endcity = endcity;
        this.count = count;
        this.updatetime = updatetime;
        this.predate = predate;
        this.qtype = qtype;

    }

    /**
     * Leaves id null and count at 0.
     */
    public QueryHistory(Long startcityid, String startcity, Long endcityid, String endcity, Date updatetime, Integer predate, Integer qtype) {
        this.startcityid = startcityid;
        this.startcity = startcity;
        this.endcityid = endcityid;
        this.endcity = endcity;
        this.updatetime = updatetime;
        this.predate = predate;
        this.qtype = qtype;

    }

    /**
     * Names only: id and both city ids stay null, and count stays 0.
     */
    public QueryHistory(String startcity, String endcity, Date updatetime, Integer predate, Integer qtype) {
        this.startcity = startcity;
        this.endcity = endcity;
        this.updatetime = updatetime;
        this.predate = predate;
        this.qtype = qtype;
    }

    /**
     * Fills only the start city, update time and type; endcity, both ids and predate remain null.
     */
    public QueryHistory(String startcity, Date updatetime, Integer qtype) {
        this.startcity = startcity;
        this.updatetime = updatetime;
        this.qtype = qtype;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStartcityid() {
        return startcityid;
    }

    public void setStartcityid(Long startcityid) {
        this.startcityid = startcityid;
    }

    public String getStartcity() {
        return startcity;
    }

    public void setStartcity(String startcity) {
        this.startcity = startcity;
    }

    public Long getEndcityid() {
        return endcityid;
    }

    public void setEndcityid(Long endcityid) {
        this.endcityid = endcityid;
    }

    public String getEndcity() {
        return endcity;
    }

    public void setEndcity(String endcity) {
        this.endcity = endcity;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Date getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Date updatetime) {
        this.updatetime = updatetime;
    }

    public Integer getPredate() {
        return predate;
    }

    public void setPredate(Integer predate) {
        this.predate = predate;
    }

    public Integer getQtype() {
        return qtype;
    }

    public void setQtype(Integer qtype) {
        this.qtype = qtype;
    }
}
