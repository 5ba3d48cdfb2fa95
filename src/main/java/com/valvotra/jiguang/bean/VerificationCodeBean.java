/*
 * Reply to an authorization-code check: a success flag, a message, a tag and a link URL, each with
 * only a getter.
 */
package com.valvotra.jiguang.bean;

//授权码认证的返回结果
public class VerificationCodeBean {

    private boolean status;
    private String message;
    private String tag;
    private String linkUrl;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTag() {
        return tag;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
