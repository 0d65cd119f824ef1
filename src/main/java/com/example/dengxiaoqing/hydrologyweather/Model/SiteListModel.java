/*
 * Maps the station list reply: an int e next to a list o with one OBean per station. Each station
 * carries its code, name, address and direction text, the numeric serverType, the blank flag as a
 * string, and its map position as two doubles.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

/** 站点列表；serverType 0 气象站、1 水文站、2 排水中心站，blank 为 "0" 的站点参与统计；lat、lon 为地图位置 */
public class SiteListModel {
    private int e;
    private List<OBean> o;

    public int getE() { return e; }
    public void setE(int e) { this.e = e; }
    public List<OBean> getO() { return o; }
    public void setO(List<OBean> o) { this.o = o; }

    public static class OBean {
        private String site;
        private String siteName;
        private String addr;
        private String direction;
        /**
         * Primitive int, so a station whose type is absent reads as 0, the weather-station value.
         */
        private int serverType;
        /**
         * Text, not a number, so it must be compared with "0" as a string.
         */
        private String blank;
        /**
         * Primitive doubles: a station without a position sits at 0.0, 0.0 rather than null.
         */
        private double lat;
        private double lon;

        public String getSite() { return site; }
        public void setSite(String site) { this.site = site; }
        public String getSiteName() { return siteName; }
        public void setSiteName(String siteName) { this.siteName = siteName; }
        public String getAddr() { return addr; }
        public void setAddr(String addr) { this.addr = addr; }
        public String getDirection() { return direction; }
        public void setDirection(String direction) { this.direction = direction; }
        public int getServerType() { return serverType; }
        public void setServerType(int serverType) { this.serverType = serverType; }
        public String getBlank() { return blank; }
        public void setBlank(String blank) { this.blank = blank; }
        public double getLat() { return lat; }
        public void setLat(double lat) { this.lat = lat; }
        public double getLon() { return lon; }
        public void setLon(double lon) { this.lon = lon; }
    }
}
