/*
 * Plain holder for the app version reply: an int e next to a nested OBean that carries only the
 * version text, read and set through getters and setters.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

/** 服务器上的 APP 版本 */
public class APPVersion {
    private int e;
    private OBean o;

    public int getE() { return e; }
    public void setE(int e) { this.e = e; }
    public OBean getO() { return o; }
    public void setO(OBean o) { this.o = o; }

    public static class OBean {
        private String version;

        public String getVersion() { return version; }
        public void setVersion(String version) { this.version = version; }
    }
}
