/*
 * Maps one station's hourly rain series: an int e next to a list o of OBean points, each pairing a
 * time text with that hour's rain.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

/** 一个站点的逐小时雨量 */
public class rain24 {
    private int e;
    private List<OBean> o;

    public int getE() { return e; }
    public void setE(int e) { this.e = e; }
    public List<OBean> getO() { return o; }
    public void setO(List<OBean> o) { this.o = o; }

    public static class OBean {
        private String timeData;
        /**
         * Primitive double, so an hour with no value reads as 0.0, the same as a dry hour.
         */
        private double ylHour;

        public String getTimeData() { return timeData; }
        public void setTimeData(String timeData) { this.timeData = timeData; }
        public double getYlHour() { return ylHour; }
        public void setYlHour(double ylHour) { this.ylHour = ylHour; }
    }
}
