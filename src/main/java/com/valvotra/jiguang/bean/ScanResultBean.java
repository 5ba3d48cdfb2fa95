/*
 * Reply to a continuous-scan submission, read only through its error message.
 */
package com.valvotra.jiguang.bean;

//连续扫码提交后的返回结果，errMesg为空表示成功
public class ScanResultBean {

    private String errMesg;

    public String getErrMesg() {
        return errMesg;
    }
}
