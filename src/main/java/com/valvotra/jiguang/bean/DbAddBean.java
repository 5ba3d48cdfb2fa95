/*
 * Row of page configuration kept in the local database through LitePal, holding a menuId with its
 * config text and page parameters.
 */
package com.valvotra.jiguang.bean;

import org.litepal.crud.LitePalSupport;

//页面存在本地的配置
public class DbAddBean extends LitePalSupport {

    private String menuId;
    private String config;
    private String pageParam;

    public String getMenuId() {
        return menuId;
    }

    public String getConfig() {
        return config;
    }

    public String getPageParam() {
        return pageParam;
    }
}
