package com.norneno.data.dto.settings;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

// The shop's settings for its region, as the server sends them
public class RegionalSettings {
    private Info info;
    private Chat chat;
    @SerializedName("theme_settings") private ThemeSettings themeSettings;

    public Info getInfo() { return info; }
    public Chat getChat() { return chat; }
    public ThemeSettings getThemeSettings() { return themeSettings; }

    public static class Info {
        private InfoOptions options;

        public InfoOptions getOptions() { return options; }
    }

    public static class ThemeSettings {
        @SerializedName("logo_image") private String logoImage;
        @SerializedName("text_color") private String textColor;

        public String getLogoImage() { return logoImage; }
        public String getTextColor() { return textColor; }
    }

    public static class Chat {
        private String name;
        // The chat service's own settings (jivosite: site_id, widget_id)
        private Map<String, String> fields;

        public String getName() { return name; }
        public Map<String, String> getFields() { return fields; }
    }
}
