/*
 * Fixed set of definition choices, each constant holding one short code string that getValue
 * returns.
 */
package com.lantavel.mfstudy.ui.widget.player;

public enum Definition {
    /**默认清晰度*/
    DEFAULT("OD"),
    DOWNLOAD("LD"),
    PLAY("FD"),
    ;


    private String mValue;

    Definition(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }

}
