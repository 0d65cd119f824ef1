/*
 * Maps one page of rain warnings: e next to o, where o wraps the list instead of being it, so
 * entries are reached through getO().getList(). Each ListBean holds an int id, a name, the warning
 * content and its time text.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.io.Serializable;
import java.util.List;

/** 降雨告警分页 */
public class RainWarningModel {
    private int e;
    private OBean o;

    public int getE() { return e; }
    public void setE(int e) { this.e = e; }
    public OBean getO() { return o; }
    public void setO(OBean o) { this.o = o; }

    public static class OBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }
        public void setList(List<ListBean> list) { this.list = list; }

        /**
         * Serializable, unlike the beans around it, so a single entry can be put into an Intent or
         * Bundle as an extra on its own.
         */
        public static class ListBean implements Serializable {
            private int id;
            private String name;
            private String content;
            private String timeData;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getContent() { return content; }
            public void setContent(String content) { this.content = content; }
            public String getTimeData() { return timeData; }
            public void setTimeData(String timeData) { this.timeData = timeData; }
        }
    }
}
