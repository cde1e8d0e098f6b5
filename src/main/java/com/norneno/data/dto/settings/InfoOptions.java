/*
 * Holds the region's feature switches as Gson parses them; each is a primitive boolean, so a key
 * missing from the JSON leaves it false.
 */
package com.norneno.data.dto.settings;

import com.google.gson.annotations.SerializedName;

// The features the shop turns on for its region
public class InfoOptions {
    @SerializedName("phone_mask") private boolean phoneMask;
    @SerializedName("support_feedback") private boolean supportFeedback;
    @SerializedName("vacancies_enabled") private boolean vacanciesEnabled;
    @SerializedName("block_app") private boolean blockApp;
    /**
     * App.isLongWaitingEnabled reads this through SettingsProvider's regional settings.
     */
    @SerializedName("order_timer") private boolean orderTimer;

    public boolean getPhoneMask() { return phoneMask; }
    public boolean isSupportFeedback() { return supportFeedback; }
    public boolean getVacanciesEnabled() { return vacanciesEnabled; }
    public boolean isBlockApp() { return blockApp; }
    public boolean isOrderTimer() { return orderTimer; }
}
