// Stand-in for the Aliyun player's ErrorCode (com.aliyun.player.bean), which no registry here
// serves: the error kinds the app tells apart, plus ERROR_DATASOURCE_EMPTY, which the stand-in
// player reports for a source without a URL or video id.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_UNKNOWN_ERROR(1),
    ERROR_REQUEST_FAIL(2),
    ERROR_SERVER_POP_UNKNOWN(3),
    ERROR_DATASOURCE_EMPTY(4);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
