/*
 * Maps a page of weather warnings: an int e next to a list o of Serializable OBean entries, each
 * with a title, the fb_time text, an int msg_id and the signImg path.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.io.Serializable;
import java.util.List;

/** 气象预警分页；msg_id 不为 0 表示未读 */
public class WeatherWarningModel {
    private int e;
    private List<OBean> o;

    public int getE() { return e; }
    public void setE(int e) { this.e = e; }
    public List<OBean> getO() { return o; }
    public void setO(List<OBean> o) { this.o = o; }

    public static class OBean implements Serializable {
        private String title;
        private String fb_time;
        /**
         * Primitive, so an entry the reply gives no msg_id lands on 0, the read state.
         */
        private int msg_id;
        private String signImg;

        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getFb_time() { return fb_time; }
        public void setFb_time(String fb_time) { this.fb_time = fb_time; }
        public int getMsg_id() { return msg_id; }
        public void setMsg_id(int msg_id) { this.msg_id = msg_id; }
        public String getSignImg() { return signImg; }
        public void setSignImg(String signImg) { this.signImg = signImg; }
    }
}
