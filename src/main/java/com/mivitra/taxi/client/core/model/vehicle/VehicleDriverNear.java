/*
 * Holds a nearby-drivers response and turns its flat list of vehicle types into a display list in
 * which types sharing a parent are folded under one synthetic parent entry. getVehicleType and
 * getVehicleTypeHourly build that grouped list, with the hourly version keeping only hourly types.
 * Both order entries and children with CustomComparator. getVehicleNearByType and its hourly twin
 * resolve a type string to an exact type or, failing that, to the first member of a group of that
 * name, and getUrl reads the map icon from that result. Every lookup reads the shared vehicleType
 * list, which getVehicleType also sorts in place.
 */
package com.mivitra.taxi.client.core.model.vehicle;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.gson.JsonElement;
import com.mivitra.taxi.client.core.model.fleet.FleetInfo;
import com.mivitra.taxi.library.util.IterableUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehicleDriverNear {

    private JsonElement drivers;
    private JsonElement info;
    private FleetInfo.AdditionalService additionalService;

    public JsonElement getDrivers() {
        return drivers;
    }

    public void setDrivers(JsonElement drivers) {
        this.drivers = drivers;
    }

    /**
     * Flat list of types as passed to setVehicleType. It must be non-null before any getter or
     * lookup runs, and every entry needs a non-null type for equals and the lookups.
     */
    private List<VehicleNear> vehicleType;

    // Groups vehicle types sharing a parent under one parent entry, sorted by "no"
    public List<VehicleNear> getVehicleType() {
        List<VehicleNear> vehicleNears = new ArrayList<>();
        // Sorting the source list first means each new parent takes the lowest no among its
        // children. Its icon and is end up copied from the member with the highest no, because
        // later children overwrite them. The sort happens in place on the field, so later lookups
        // see this order too.
        Collections.sort(vehicleType, new CustomComparator());
        for (VehicleNear vehicleNear: vehicleType) {
            if (!TextUtils.isEmpty(vehicleNear.getParentVehicleType())){
                // The probe matches by type string through VehicleNear.equals. So an existing
                // parent entry receives this child, and so does a top-level type whose own type
                // equals the group name.
                int indexP = vehicleNears.indexOf(new VehicleNear(vehicleNear.getParentVehicleType()));
                if (indexP > -1) {
                    if (vehicleNears.get(indexP).getChild() == null)
                        vehicleNears.get(indexP).setChild(new ArrayList<VehicleNear>());
                    vehicleNears.get(indexP).getChild().add(vehicleNear);
                    vehicleNears.get(indexP).setIcon(vehicleNear.getIcon());
                    vehicleNears.get(indexP).setIs(vehicleNear.getIs());
                } else {
                    VehicleNear vehicleNearP = new VehicleNear(vehicleNear.getParentVehicleType());
                    vehicleNearP.setChild(new ArrayList<VehicleNear>());
                    vehicleNearP.getChild().add(vehicleNear);
                    vehicleNearP.setIcon(vehicleNear.getIcon());
                    vehicleNearP.setIs(vehicleNear.getIs());
                    vehicleNearP.setDisplayName(vehicleNear.getParentVehicleType());
                    // A freshly built entry always starts at -1, so this check always passes and
                    // the parent takes the child's no; for example, children with no 3 and 5 give
                    // a parent with no 3.
                    if (vehicleNearP.getNo() == -1) {
                        vehicleNearP.setNo(vehicleNear.getNo());
                    }
                    vehicleNears.add(vehicleNearP);
                }
            } else {
                vehicleNears.add(vehicleNear);
            }
        }
        // Re-sorting places each parent among the ungrouped types by the no it inherited, and the
        // loop then orders each group's children.
        Collections.sort(vehicleNears, new CustomComparator());
        for (VehicleNear vehicleNear: vehicleNears) {
            if (vehicleNear.getChild() != null) {
                Collections.sort(vehicleNear.getChild(), new CustomComparator());
            }
        }
        return vehicleNears;
    }

    public void setVehicleType(List<VehicleNear> vehicleType) {
        this.vehicleType = vehicleType;
    }

    public List<VehicleNear> getVehicleTypeHourly() {
        List<VehicleNear> vehicleNears = new ArrayList<>();
        // Unlike getVehicleType, this does not sort the source list first. A parent therefore
        // takes the no of its first hourly child in current list order, and the icon and is of its
        // last one.
        for (VehicleNear vehicleNear: vehicleType) {
            if (vehicleNear.isHourly()) {
                if (!TextUtils.isEmpty(vehicleNear.getParentVehicleType())){
                    int indexP = vehicleNears.indexOf(new VehicleNear(vehicleNear.getParentVehicleType()));
                    if (indexP > -1) {
                        if (vehicleNears.get(indexP).getChild() == null)
                            vehicleNears.get(indexP).setChild(new ArrayList<VehicleNear>());
                        vehicleNears.get(indexP).getChild().add(vehicleNear);
                        vehicleNears.get(indexP).setIcon(vehicleNear.getIcon());
                        vehicleNears.get(indexP).setIs(vehicleNear.getIs());
                    } else {
                        VehicleNear vehicleNearP = new VehicleNear(vehicleNear.getParentVehicleType());
                        vehicleNearP.setChild(new ArrayList<VehicleNear>());
                        vehicleNearP.getChild().add(vehicleNear);
                        vehicleNearP.setIcon(vehicleNear.getIcon());
                        vehicleNearP.setIs(vehicleNear.getIs());
                        vehicleNearP.setDisplayName(vehicleNear.getParentVehicleType());
                        if (vehicleNearP.getNo() == -1) {
                            vehicleNearP.setNo(vehicleNear.getNo());
                        }
                        vehicleNears.add(vehicleNearP);
                    }
                } else {
                    vehicleNears.add(vehicleNear);
                }
            }
        }
        Collections.sort(vehicleNears, new CustomComparator());
        for (VehicleNear vehicleNear: vehicleNears) {
            if (vehicleNear.getChild() != null) {
                Collections.sort(vehicleNear.getChild(), new CustomComparator());
            }
        }
        return vehicleNears;
    }

    public JsonElement getInfo() {
        return info;
    }

    public void setInfo(JsonElement info) {
        this.info = info;
    }

    /**
     * Tries an exact type match first. Only when none exists is the string treated as a group
     * name, returning the first member of that group in current list order, or null.
     */
    public VehicleNear getVehicleNearByType(String vehicleTypeStr) {
        VehicleNear vehicleNear = getVehicle(vehicleType, vehicleTypeStr);
        if (vehicleNear == null) {
            vehicleNear = getVehicleTypeParent(vehicleType, vehicleTypeStr);
        }
        return vehicleNear;
    }

    public VehicleNear getVehicleNearByTypeHourly(String vehicleTypeStr) {
        VehicleNear vehicleNear = getVehicleHourly(vehicleType, vehicleTypeStr);
        if (vehicleNear == null) {
            vehicleNear = getVehicleTypeParentHourly(vehicleType, vehicleTypeStr);
        }
        return vehicleNear;
    }

    /**
     * Expects the type or group to exist, since the lookup result is dereferenced without a check.
     */
    public String getUrl(String vehicleTypeStr) {
        return getVehicleNearByType(vehicleTypeStr).getIcMap();
    }

    private VehicleNear getVehicle(List<VehicleNear> vehicleNears, final String vehId) {
        return IterableUtil.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input.getVehicleType().equals(vehId);
            }
        }).orNull();
    }

    private VehicleNear getVehicleTypeParent(List<VehicleNear> vehicleNears, final String vehId) {
        return IterableUtil.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input.getParentVehicleType() != null && input.getParentVehicleType().equals(vehId);
            }
        }).orNull();
    }

    private VehicleNear getVehicleHourly(List<VehicleNear> vehicleNears, final String vehId) {
        return IterableUtil.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input.isHourly() && input.getVehicleType().equals(vehId);
            }
        }).orNull();
    }

    private VehicleNear getVehicleTypeParentHourly(List<VehicleNear> vehicleNears, final String vehId) {
        return IterableUtil.tryFind(vehicleNears, new Predicate<VehicleNear>() {
            @Override
            public boolean apply(VehicleNear input) {
                return input.isHourly() && input.getParentVehicleType() != null
                        && input.getParentVehicleType().equals(vehId);
            }
        }).orNull();
    }

    /**
     * Orders ascending by no, so entries still at the default -1 sort ahead of numbered ones.
     */
    public class CustomComparator implements Comparator<VehicleNear>{

        @Override
        public int compare(VehicleNear o1, VehicleNear o2) {
            return o1.getNo() - o2.getNo();
        }
    }

    public FleetInfo.AdditionalService getAdditionalService() {
        return additionalService;
    }
}
