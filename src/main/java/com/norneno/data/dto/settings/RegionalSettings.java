package com.norneno.data.dto.settings;

import com.google.gson.annotations.SerializedName;
import com.norneno.data.dto.TextData;
import java.util.List;
import java.util.Map;

// The shop's settings for its region, as the server sends them
public class RegionalSettings {
    private Info info;
    private Chat chat;
    @SerializedName("theme_settings") private ThemeSettings themeSettings;
    // The fields of the forms (the address form's are the ADDRESS group)
    private List<TextData> fields;
    @SerializedName("pre_order_settings") private PreOrderSettings preOrderSettings;
    // Google Pay's merchant_id and gateway: none, no Google Pay
    @SerializedName("google_pay") private Map<String, String> googlePay;

    public Info getInfo() { return info; }
    public Chat getChat() { return chat; }
    public ThemeSettings getThemeSettings() { return themeSettings; }
    public List<TextData> getFields() { return fields; }
    public PreOrderSettings getPreOrderSettings() { return preOrderSettings; }
    public Map<String, String> getGooglePay() { return googlePay; }

    public static class Info {
        private InfoOptions options;
        private String notice;

        public InfoOptions getOptions() { return options; }
        public String getNotice() { return notice; }
    }

    public static class ThemeSettings {
        @SerializedName("logo_image") private String logoImage;
        @SerializedName("text_color") private String textColor;
        @SerializedName("font_family") private String fontFamily;

        public String getLogoImage() { return logoImage; }
        public String getTextColor() { return textColor; }
        public String getFontFamily() { return fontFamily; }
    }

    public static class Chat {
        private String name;
        // The chat service's own settings (jivosite: site_id, widget_id)
        private Map<String, String> fields;

        public String getName() { return name; }
        public Map<String, String> getFields() { return fields; }
    }
}
