package com.zenroro.lukin.lg2.fragment;

/**
 * One timeline row: a deadline and the step that it closes.
 */
public class Trace {
    private String acceptTime;
    private String acceptStation;

    public Trace(String acceptTime, String acceptStation) {
        this.acceptTime = acceptTime;
        this.acceptStation = acceptStation;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public String getAcceptStation() {
        return acceptStation;
    }
}
