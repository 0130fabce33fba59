/*
 * Maps a currency code and an uppercase type to the word that goes before an amount written out in
 * uppercase. Each supported code has one Chinese and one English entry. getCurrencySymbol is the
 * lookup.
 */
package kd.bos.print.core.model;

public enum  UpperCurrencySymbol {
    /**
     * 人民币
     */
    ZH_UPPER_CNY("CNY",UppercaseType.ZH_UPPER,"人民币"),
    /**
     * The English prefixes end with a space, so amount words joined after them stay separated.
     */
    EN_UPPER_CNY("CNY",UppercaseType.EN_UPPER,"SAY CHINESE YUAN "),
    /**
     * 美元
     */
    ZH_UPPER_USD("USD",UppercaseType.ZH_UPPER,"美元"),
    EN_UPPER_USD("USD",UppercaseType.EN_UPPER,"SAY US DOLLARS "),
    /**
     * 港币
     */
    ZH_UPPER_HKD("HKD",UppercaseType.ZH_UPPER,"港币"),
    EN_UPPER_HKD("HKD",UppercaseType.EN_UPPER,"SAY HONG KONG DOLLARS ");
    private String currencyCode;
    private UppercaseType uppercaseType;
    private String symbol;
    UpperCurrencySymbol(String currencyCode, UppercaseType uppercaseType,String symbol) {
        this.currencyCode = currencyCode;
        this.uppercaseType = uppercaseType;
        this.symbol = symbol;
    }

    /**
     * Scans every constant and returns the first one whose code equals the given code and whose
     * type is the same enum constant. Example: ("USD", EN_UPPER) gives "SAY US DOLLARS ". A code
     * that is not listed, or a null code, gives "".
     */
    public static String getCurrencySymbol(String currencyCode,UppercaseType uppercaseType){
        for (UpperCurrencySymbol value : UpperCurrencySymbol.values()) {
            if(value.currencyCode.equals(currencyCode) && value.uppercaseType == uppercaseType){
                return value.symbol;
            }
        }
        return "";
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public UppercaseType getUppercaseType() {
        return uppercaseType;
    }

    public void setUppercaseType(UppercaseType uppercaseType) {
        this.uppercaseType = uppercaseType;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
