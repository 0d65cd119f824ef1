/*
 * Unlike the other models, a bare pair with no e or o wrapper; sumYl stays text, so it can be
 * empty or non-numeric and has to be parsed before use.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

/** 一个站点在时间段内的累计雨量 */
public class siteRainModel {
    private String site;
    private String sumYl;

    public String getSite() { return site; }
    public void setSite(String site) { this.site = site; }
    public String getSumYl() { return sumYl; }
    public void setSumYl(String sumYl) { this.sumYl = sumYl; }
}
