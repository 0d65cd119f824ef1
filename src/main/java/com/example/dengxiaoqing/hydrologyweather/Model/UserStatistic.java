/*
 * Maps the user statistics reply: an int e next to an OBean with four int counters and a list of
 * recent daily counts. The counters are primitive, so any the reply leaves out stay 0, while the
 * list stays null if absent.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

import java.util.List;

/** 用户统计：总数、今日新增、本月新增、本月活跃与近 7 天每日人数 */
public class UserStatistic {
    private int e;
    private OBean o;

    public int getE() { return e; }
    public void setE(int e) { this.e = e; }
    public OBean getO() { return o; }
    public void setO(OBean o) { this.o = o; }

    public static class OBean {
        private int totalNum;
        private int addDayNum;
        private int addMonthNum;
        private int activityMonthNum;
        /**
         * Each entry holds only a count and no date, so a day is known by its position in the list
         * alone.
         */
        private List<Near7DayDataBean> near7DayData;

        public int getTotalNum() { return totalNum; }
        public void setTotalNum(int totalNum) { this.totalNum = totalNum; }
        public int getAddDayNum() { return addDayNum; }
        public void setAddDayNum(int addDayNum) { this.addDayNum = addDayNum; }
        public int getAddMonthNum() { return addMonthNum; }
        public void setAddMonthNum(int addMonthNum) { this.addMonthNum = addMonthNum; }
        public int getActivityMonthNum() { return activityMonthNum; }
        public void setActivityMonthNum(int activityMonthNum) { this.activityMonthNum = activityMonthNum; }
        public List<Near7DayDataBean> getNear7DayData() { return near7DayData; }
        public void setNear7DayData(List<Near7DayDataBean> near7DayData) { this.near7DayData = near7DayData; }

        public static class Near7DayDataBean {
            private int count;

            public int getCount() { return count; }
            public void setCount(int count) { this.count = count; }
        }
    }
}
