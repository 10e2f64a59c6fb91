package com.akamai.amp.analytics.comscorestreamsense;

/**
 * The user's consent, sent to comScore as the cs_ucfr label.
 */
public enum UserConsent
{
    NO_ACTION(""),
    CONSENT("1"),
    NO_CONSENT("0");

    private final String value;

    UserConsent(String value)
    {
        this.value = value;
    }

    /**
     * @return the cs_ucfr label value
     */
    public String getValue()
    {
        return value;
    }
}
