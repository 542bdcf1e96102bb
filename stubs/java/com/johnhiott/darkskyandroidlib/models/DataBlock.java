/*
 * Stand-in for the Dark Sky Android weather library (com.johnhiott.darkskyandroidlib), which no
 * reachable registry serves: one block (hourly or daily) of the forecast response.
 */
package com.johnhiott.darkskyandroidlib.models;

import java.util.List;

/**
 * Field names are the service's JSON keys.
 */
public class DataBlock {
    private String summary;
    private String icon;
    private List<DataPoint> data;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public List<DataPoint> getData() {
        return data;
    }
}
