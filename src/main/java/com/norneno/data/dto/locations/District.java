package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.delivery.DeliveryInfo;

// A district of a city, where the shop delivers.
// Java with getters: the code reads it both as district.id and as district.getId().
public class District {
    private Integer id;
    private String name;
    @SerializedName("delivery_info")
    private DeliveryInfo deliveryInfo;

    public Integer getId() { return id; }
    public String getName() { return name; }
    public DeliveryInfo getDeliveryInfo() { return deliveryInfo; }
}
