package com.norneno.data.dto.settings;

import com.google.gson.annotations.SerializedName;

// The regional settings the server sends (SettingsRequest), kept by SettingsProvider.
// Java with getters: the code reads it both as settings.x and as settings.getInfo().
public class RegionalSettings {
    private Info info;

    public Info getInfo() { return info; }

    public static class Info {
        private Options options;
        public Options getOptions() { return options; }
    }

    public static class Options {
        @SerializedName("phone_mask")
        private Boolean phoneMask;
        public Boolean getPhoneMask() { return phoneMask; }
    }
}
