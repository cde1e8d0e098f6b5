/*
 * Holds one city as Gson reads it from the server's JSON. SerializedName maps each snake_case key
 * to its field, and the class has only getters, so the parse alone sets its values. Districts and
 * pickup addresses arrive as nested lists in the same pass, and the getters return those lists
 * themselves, not copies.
 */
package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.PickupAddress;
import java.util.List;

// A city: the chain and branch that serve it, its districts and pickup addresses
public class City {
    private int id;
    private String name;
    @SerializedName("branch_id") private int branchId;
    @SerializedName("chain_id") private int chainId;
    @SerializedName("city_currency") private CityCurrency cityCurrency;
    private List<District> districts;
    @SerializedName("pickup_addresses") private List<PickupAddress> pickupAddresses;
    @SerializedName("time_zone") private String timeZone;

    public int getId() { return id; }
    public String getName() { return name; }
    public int getBranchId() { return branchId; }
    public int getChainId() { return chainId; }
    public CityCurrency getCityCurrency() { return cityCurrency; }
    public List<District> getDistricts() { return districts; }
    public List<PickupAddress> getPickupAddresses() { return pickupAddresses; }
    public String getTimeZone() { return timeZone; }

    public static class CityCurrency {
        private int round;

        public int getRound() { return round; }
    }
}
