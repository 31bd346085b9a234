/*
 * Holds the code and msg fields of a server reply; isSuccess accepts only code 200, so an unset
 * code of 0 counts as a failure.
 */
package com.jalvetec.lib.network.base;

public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
