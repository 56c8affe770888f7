/*
 * Holds one archived report: its id, title, year and month, document url, creation time and share
 * link. Jackson fills all of these fields. The setters can change every field except the share
 * link, which only Jackson sets. The report is parcelled as a JSON string through JsonParcels and
 * parsed back by CREATOR, so parcelling keeps only the annotated fields.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An archived insights report: the month it covers and where its document is.
 */
public class ReportData extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ReportData> CREATOR = new Parcelable.Creator<ReportData>() {
        @Override
        public ReportData createFromParcel(Parcel source) {
            return JsonParcels.read(source, ReportData.class);
        }

        @Override
        public ReportData[] newArray(int size) {
            return new ReportData[size];
        }
    };

    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    /**
     * year and month are nullable Integer values, so they stay null when the JSON lacks them.
     */
    @JsonProperty("year")
    private Integer year;
    @JsonProperty("month")
    private Integer month;
    @JsonProperty("url")
    private String url;
    @JsonProperty("created")
    private Long created;
    @JsonProperty("shareLink")
    private String shareLink;

    /**
     * Jackson and JsonParcels.read need this constructor, because they create the report empty and
     * then fill it.
     */
    public ReportData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    /** The address that shares the report. */
    public String getShareLink() {
        return shareLink;
    }

    /**
     * If the report cannot be turned into JSON, JsonParcels.write throws IllegalStateException
     * naming the class.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
