/*
 * Holds two return-code and message pairs, and the getters prefer returnCode and message, falling
 * back to code_retour and msg_retour when the first is unset.
 */
package com.ei.webservice;

public abstract class WebServiceResponse implements WebServiceResponseInterface {

    private Integer returnCode;
    private String message;
    private int code_retour;
    private String msg_retour;

    public WebServiceResponse() {
        returnCode = -1;
        message = "";
        code_retour = -1;
        msg_retour = "";
    }

    @Override
    public int getReturnCode() {
        // A null or -1 returnCode counts as unset, so a response that sets only code_retour = 0
        // reports 0.
        if (returnCode == null || returnCode == -1) {
            return code_retour;
        } else {
            return returnCode;
        }
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    @Override
    public String getMessage() {
        // A null or empty message falls back to msg_retour.
        if ("".equals(message) || message == null) {
            return msg_retour;
        } else {
            return message;
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode_retour() {
        return code_retour;
    }

    public void setCode_retour(int code_retour) {
        this.code_retour = code_retour;
    }

    public String getMsg_retour() {
        return msg_retour;
    }

    public void setMsg_retour(String msg_retour) {
        this.msg_retour = msg_retour;
    }

}
