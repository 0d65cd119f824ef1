/*
 * Holds a reply that lists, per station, the highest hourly rain in a queried span: an int e next
 * to a list o of OBean records. Each record keeps the site code, the peak as a double, and the
 * time it occurred as separate mouth, day and hour strings.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

/** 时间段内的小时雨强最大值 */
public class RainStrongMaxModel {
    private int e;
    private List<OBean> o;

    public int getE() { return e; }
    public void setE(int e) { this.e = e; }
    public List<OBean> getO() { return o; }
    public void setO(List<OBean> o) { this.o = o; }

    public static class OBean {
        private String site;
        /**
         * Primitive double, so a record without a value stays 0.0 rather than null.
         */
        private double ymMax;
        private String mouth;
        private String day;
        private String hour;

        public String getSite() { return site; }
        public void setSite(String site) { this.site = site; }
        public double getYmMax() { return ymMax; }
        public void setYmMax(double ymMax) { this.ymMax = ymMax; }
        public String getMouth() { return mouth; }
        public void setMouth(String mouth) { this.mouth = mouth; }
        public String getDay() { return day; }
        public void setDay(String day) { this.day = day; }
        public String getHour() { return hour; }
        public void setHour(String hour) { this.hour = hour; }
    }
}
