/*
 * Holds one advertisement read from JSON, where imagePath and sort fill pic and sortid, and orders
 * advertisements ascending by that sort value.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Advertise implements  Comparable<Advertise> {

    private String pic;
    private Integer sortid;
    private String url;

    public Advertise() {}

	public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
		this.url = url;
	}

	@JsonProperty("sort")
    public Integer getSortid() {
		return sortid;
	}

    @JsonProperty("sort")
	public void setSortid(Integer sortid) {
		this.sortid = sortid;
	}

    @JsonProperty("imagePath")
    public String getPic() {
		return pic;
	}

    @JsonProperty("imagePath")
	public void setPic(String pic) {
		this.pic = pic;
	}

    @Override
    public int compareTo(Advertise other) { 
        // Both sort values must be non-null; comparing sort 1 with sort 3 returns a negative
        // number, so sort 1 comes first.
        return this.getSortid().compareTo(other.getSortid()); 
    }
}
