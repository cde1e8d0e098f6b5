package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.PickupAddress;
import java.util.List;

// A city of a country: its branch of the chain, districts, pickup addresses and time zone.
// Java with getters: the code reads it both as city.districts and as city.getDistricts().
public class City {
    private Integer id;
    private String name;
    @SerializedName("branch_id")
    private Integer branchId;
    @SerializedName("chain_id")
    private Integer chainId;
    @SerializedName("currency")
    private CityCurrency cityCurrency;
    private List<District> districts;
    @SerializedName("pickup_addresses")
    private List<PickupAddress> pickupAddresses;
    @SerializedName("time_zone")
    private String timeZone;

    public Integer getId() { return id; }
    public String getName() { return name; }
    public Integer getBranchId() { return branchId; }
    public Integer getChainId() { return chainId; }
    public CityCurrency getCityCurrency() { return cityCurrency; }
    public List<District> getDistricts() { return districts; }
    public List<PickupAddress> getPickupAddresses() { return pickupAddresses; }
    public String getTimeZone() { return timeZone; }

    public static class CityCurrency {
        private Integer round;
        public Integer getRound() { return round; }
    }
}
