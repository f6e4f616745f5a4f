/*
 * Builds the list of supported device types from string-array resources, one DeviceType per
 * registered array id. Each array is read by position: filter name, product type, type name and
 * description fill slots 0 to 3, and every item from slot 4 onward becomes the device's
 * description list.
 */
package com.study.vascular.persistence.devices;

import android.content.Context;

import com.study.vascular.App;
import com.study.vascular.R;
import com.study.vascular.persistence.bean.DeviceType;

import java.util.ArrayList;
import java.util.List;

public final class SupportDeviceProvider {

    public static List<DeviceType> getSupportDevices() {
        Context context = App.getAppContext();
        List<Integer> deviceTypesIds = new ArrayList<>(3);
        deviceTypesIds.add(R.array.HW_WATCH_GT2_Pro);
        List<DeviceType> devices = new ArrayList<>(deviceTypesIds.size());
        for (Integer deviceTypeId : deviceTypesIds) {
            String[] items = context.getResources().getStringArray(deviceTypeId);
            DeviceType deviceType = new DeviceType();
            deviceType.setFilterName(items[0]);
            // Integer.valueOf throws NumberFormatException unless slot 1 holds a decimal integer,
            // and any array shorter than four items fails on the index reads above.
            deviceType.setProductType(Integer.valueOf(items[1]));
            deviceType.setTypeName(items[2]);
            deviceType.setDescribe(items[3]);
            List<String> deviceDescribes = new ArrayList<>(3);
            for (int i = 4; i < items.length; i++) {
                deviceDescribes.add(items[i]);
            }
            deviceType.setDeviceDescribes(deviceDescribes);
            devices.add(deviceType);
        }
        return devices;
    }

}
