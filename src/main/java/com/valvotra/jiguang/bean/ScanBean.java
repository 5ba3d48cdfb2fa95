/*
 * Holds the scan parameters that a caller passes to the scanner, with fields that follow the keys
 * ScanCodeActivity reads from its "scanjson" extra: type, interfaceurl, params and scanField. The
 * nested ParamsBean holds the named request parameters as plain strings. Each field has a plain
 * getter and setter, and nothing is checked or converted, so unset values stay null.
 */
package com.valvotra.jiguang.bean;

public class ScanBean {

    /**
     * Mode flag kept as a string; ScanCodeActivity treats "0" as return-the-result and "1" as
     * post-to-server.
     */
    private String type;
    /**
     * Lower-case name matching the "interfaceurl" key, the address the scanned code is posted to.
     */
    private String interfaceurl;
    /**
     * Typed form of the "params" object; the activity signs every key found there, not only the
     * fields declared here.
     */
    private ParamsBean params;
    /**
     * Name of the parameter that the scanned code is stored under.
     */
    private String scanField;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInterfaceurl() {
        return interfaceurl;
    }

    public void setInterfaceurl(String interfaceurl) {
        this.interfaceurl = interfaceurl;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public String getScanField() {
        return scanField;
    }

    public void setScanField(String scanField) {
        this.scanField = scanField;
    }

    /**
     * All fields are strings, including timestamp, so values pass through unchanged into the
     * string map that gets signed.
     */
    public static class ParamsBean {

        private String ID;
        private String LText;
        private String LText2;
        private String LText1;
        private String userid;
        private String lang;
        private String SessionUid;
        private String LoginUID;
        private String appkey;
        private String nonc;
        private String timestamp;
        private String secretkey;
        /**
         * A possible target for scanField; if scanField is "barcode", the scanned text replaces
         * this value in the request.
         */
        private String barcode;
        private String func;

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }

        public String getFunc() {
            return func;
        }

        public void setFunc(String func) {
            this.func = func;
        }

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getLText() {
            return LText;
        }

        public void setLText(String LText) {
            this.LText = LText;
        }

        public String getLText2() {
            return LText2;
        }

        public void setLText2(String LText2) {
            this.LText2 = LText2;
        }

        public String getLText1() {
            return LText1;
        }

        public void setLText1(String LText1) {
            this.LText1 = LText1;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getLang() {
            return lang;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public String getSessionUid() {
            return SessionUid;
        }

        public void setSessionUid(String SessionUid) {
            this.SessionUid = SessionUid;
        }

        public String getLoginUID() {
            return LoginUID;
        }

        public void setLoginUID(String LoginUID) {
            this.LoginUID = LoginUID;
        }

        public String getAppkey() {
            return appkey;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public String getNonc() {
            return nonc;
        }

        public void setNonc(String nonc) {
            this.nonc = nonc;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSecretkey() {
            return secretkey;
        }

        public void setSecretkey(String secretkey) {
            this.secretkey = secretkey;
        }
    }
}
