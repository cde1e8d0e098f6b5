package com.norneno.data.dto.locations;

import com.google.gson.annotations.SerializedName;
import java.util.List;

// A country the shop works in: its zone (the server's name for it), cities, currency and formats.
// Java with getters: the code reads it both as country.zone and as country.getFormat().
public class Country {
    private String zone;
    private String name;
    private Currency currency;
    @SerializedName("bonus_currency")
    private Symbol bonusCurrency;
    private Format format;
    @SerializedName("phone_rule")
    private PhoneRule phoneRule;
    @SerializedName("cities")
    private List<City> cityList;

    public String getZone() { return zone; }
    public String getName() { return name; }
    public Currency getCurrency() { return currency; }
    public Symbol getBonusCurrency() { return bonusCurrency; }
    public Format getFormat() { return format; }
    public PhoneRule getPhoneRule() { return phoneRule; }
    public List<City> getCityList() { return cityList; }

    public static class Symbol {
        private String symbol;
        public String getSymbol() { return symbol; }
    }

    public static class Currency {
        private String code;
        @SerializedName("currency_text")
        private Symbol currencyText;
        public String getCode() { return code; }
        public Symbol getCurrencyText() { return currencyText; }
    }

    public static class Format {
        private String cost;
        private String date;
        public String getCost() { return cost; }
        public String getDate() { return date; }
    }

    public static class PhoneRule {
        private String mask;
        @SerializedName("regular_expression")
        private String regularExpression;
        public String getMask() { return mask; }
        public String getRegularExpression() { return regularExpression; }
    }
}
