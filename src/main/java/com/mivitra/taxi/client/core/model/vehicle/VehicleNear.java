/*
 * Describes one vehicle type offered near the user, mapped from JSON by Gson through short
 * serialized names. The grouping code also reuses it as a synthetic parent that holds child types.
 * Equality compares only the type string, which lets grouping find parent entries with indexOf on
 * a probe built from the constructor.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleNear {

    /**
     * -1 marks an unset order. Grouping copies a child's no into parents still at -1, and the
     * comparator sorts such entries first.
     */
    private int no = -1;

    @SerializedName("gr")
    private String parentVehicleType;

    public String getParentVehicleType() {
        return parentVehicleType;
    }

    @SerializedName("ic")
    private String icon;

    private String is;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIs() {
        return is;
    }

    public void setIs(String is) {
        this.is = is;
    }

    @SerializedName("icmap")
    private String icMap;

    public String getIcMap() {
        return icMap;
    }

    @SerializedName("ty")
    private String vehicleType;

    private String displayName;

    /**
     * Members of the group when this entry is a parent built by VehicleDriverNear. isMulti and the
     * child sorting both check this for null.
     */
    private List<VehicleNear> child;

    @SerializedName("hr")
    private boolean isHourly;

    private boolean isShowMap;

    private boolean destRequired;

    private boolean actualFare;
    private float ft;
    private boolean bNb;
    private boolean bLb;

    public String getVehicleType() {
        return vehicleType;
    }

    public VehicleNear(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<VehicleNear> getChild() {
        return child;
    }

    public void setChild(List<VehicleNear> child) {
        this.child = child;
    }

    public boolean isMulti() {
        return child != null && child.size() >= 1;
    }

    public boolean isHourly() {
        return isHourly;
    }

    public boolean isShowMap() {
        return isShowMap;
    }

    public boolean isDestRequired() {
        return destRequired;
    }

    private int min  = 0;

    private int max = 0;

    public boolean isActualFare() {
        return actualFare;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public boolean equals(Object o) {
        // The receiver's type must be non-null; a null type on the other object simply yields
        // false.
        return o instanceof VehicleNear && vehicleType.equals(((VehicleNear) o).getVehicleType());
    }

    private JsonArray di;

    public JsonArray getDi() {
        return di;
    }

    public float getFt() {
        return ft;
    }

    /**
     * Returns bNb as is; bNb and bLb both stay false when never set.
     */
    public boolean canBookNow() {
        return bNb;
    }

    public boolean canBookLater() {
        return bLb;
    }
}
