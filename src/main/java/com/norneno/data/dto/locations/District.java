/*
 * Holds one district as Gson reads it inside City's districts list; delivery_info and work_time
 * parse into nested objects, and WorkTime's daysGlued joins its day lines with line breaks for
 * display.
 */
package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.delivery.DeliveryInfo;

// A district of a city: where the order is delivered
public class District {
    private int id;
    private String name;
    private String phone;
    @SerializedName("delivery_info") private DeliveryInfo deliveryInfo;
    @SerializedName("work_time") private WorkTime workTime;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
    public DeliveryInfo getDeliveryInfo() { return deliveryInfo; }
    public WorkTime getWorkTime() { return workTime; }
}
