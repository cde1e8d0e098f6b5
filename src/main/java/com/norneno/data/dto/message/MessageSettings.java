package com.norneno.data.dto.message;

import com.google.gson.annotations.SerializedName;

// What the thank-you message of a sent order says: the client is a permanent one, the order is prepaid, the
// operator's minutes, and the shop's own texts for it
public class MessageSettings {
    @SerializedName("permanent_client") private boolean permanentClient;
    @SerializedName("prepayment_order") private boolean prepaymentOrder;
    private Integer minutes;
    @SerializedName("custom_texts") private CustomTexts customTexts;

    public boolean getPermanentClient() { return permanentClient; }
    public boolean getPrepaymentOrder() { return prepaymentOrder; }
    public Integer getMinutes() { return minutes; }
    public CustomTexts getCustomTexts() { return customTexts; }

    // By the shop's state when the order came: open or not, the order prepaid or not
    public static class CustomTexts {
        private String work;
        @SerializedName("not_work") private String notWork;
        @SerializedName("prepayment_and_work") private String prepaymentAndWork;
        @SerializedName("prepayment_and_not_work") private String prepaymentAndNotWork;

        public String getWork() { return work; }
        public String getNotWork() { return notWork; }
        public String getPrepaymentAndWork() { return prepaymentAndWork; }
        public String getPrepaymentAndNotWork() { return prepaymentAndNotWork; }
    }
}
