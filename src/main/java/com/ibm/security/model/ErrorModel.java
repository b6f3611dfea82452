/*
 * Serializable holder for four error texts (header, sub-header, message and button text) plus a
 * numeric code.
 */
package com.ibm.security.model;

import java.io.Serializable;

public class ErrorModel implements Serializable {

    private String msg;
    private String header;
    private String buttonText;
    private String subHeader;
    /**
     * Neither constructor sets this, so it is 0 until setErrorCode is called.
     */
    private int errorCode;

    /**
     * The argument order is header, subHeader, msg, buttonText, which differs from the field order
     * above. Swapping two String arguments still compiles.
     */
    public ErrorModel(String header,String subHeader,String msg, String buttonText) {
        this.msg = msg;
        this.header = header;
        this.buttonText=buttonText;
        this.subHeader=subHeader;

    }

    public ErrorModel() {
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getHeader() {
        return header;
    }

    public String getMsg() {
        return msg;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSubHeader(String subHeader) {
        this.subHeader = subHeader;
    }
}
