/*
 * Carries one url read from JSON; the field has no setter, so it is filled by reflection.
 */
package com.valvotra.jiguang.bean;

public class NavigationBean {

    private String url;

    public String getUrl() {
        return url;
    }
}
