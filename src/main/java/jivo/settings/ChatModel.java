/*
 * Holds the chat page's settings. It is filled through setters named after theme roles and read
 * through getters named after page parts. Several getters rename a field, and getAgentTextColor
 * and getInputTextColor both return textColor, so changing one setter can recolour several parts
 * of the page.
 */
package jivo.settings;

// The chat page's settings (JivoHtmlBuilder): the theme's colours as #hex, the chat's ids and the first message
public class ChatModel {
    /**
     * These start as empty strings, so a getter returns null only if a setter was given null.
     */
    private String lastOrderText = "";
    private String accentColor = "";
    private String backgroundColor = "";
    private String primaryDarkColor = "";
    private String iconColor = "";
    private String iconAlphaColor = "";
    private String textColor = "";
    private String lightTextColor = "";
    private String secondaryIconColor = "";
    private String buttonTextColor = "";
    private String secondaryIconAlphaColor = "";
    private String siteId = "";
    private String widgetId = "";
    private String channel = "";
    // The chat's start and input texts; the built-in strings while unset
    private String activateMessage;
    private String placeHolder;

    public void setLastOrderText(String value) { lastOrderText = value; }
    public void setAccentColor(String value) { accentColor = value; }
    public void setBackgroundColor(String value) { backgroundColor = value; }
    public void setPrimaryDarkColor(String value) { primaryDarkColor = value; }
    public void setIconColor(String value) { iconColor = value; }
    public void setIconAlphaColor(String value) { iconAlphaColor = value; }
    public void setTextColor(String value) { textColor = value; }
    public void setLightTextColor(String value) { lightTextColor = value; }
    public void setSecondaryIconColor(String value) { secondaryIconColor = value; }
    public void setButtonTextColor(String value) { buttonTextColor = value; }
    public void setSecondaryIconAlphaColor(String value) { secondaryIconAlphaColor = value; }
    public void setSiteId(String value) { siteId = value; }
    public void setWidgetId(String value) { widgetId = value; }
    public void setChannel(String value) { channel = value; }

    /**
     * Getter-to-field map: page background is backgroundColor, footer is primaryDarkColor,
     * separator text is lightTextColor, separator background is iconAlphaColor.
     */
    public String getPageBackgroundColor() { return backgroundColor; }
    public String getFooterBackgroundColor() { return primaryDarkColor; }
    public String getSeparatorTextColor() { return lightTextColor; }
    public String getSeparatorBackgroundColor() { return iconAlphaColor; }
    public String getInputTextColor() { return textColor; }
    /**
     * Agent bubbles use secondaryIconAlphaColor as their background and share textColor with the
     * input field.
     */
    public String getAgentBackgroundColor() { return secondaryIconAlphaColor; }
    public String getAgentTextColor() { return textColor; }
    /**
     * Client bubbles take the accent colour, the placeholder takes iconColor, and the timestamp
     * takes secondaryIconColor.
     */
    public String getClientBackgroundColor() { return accentColor; }
    public String getPlaceholderColor() { return iconColor; }
    public String getTimeTextColor() { return secondaryIconColor; }
    public String getSiteId() { return siteId; }
    public String getWidgetId() { return widgetId; }
    /**
     * The app link is whatever was passed to setChannel.
     */
    public String getAppLink() { return channel; }
    /**
     * Both of these are null unless assigned, unlike the empty-string fields above.
     */
    public String getActivateMessage() { return activateMessage; }
    public String getPlaceHolder() { return placeHolder; }
    /**
     * The first message is the text passed to setLastOrderText.
     */
    public String getFirstMessage() { return lastOrderText; }
}
