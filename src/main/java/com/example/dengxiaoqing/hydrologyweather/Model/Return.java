/*
 * Untyped form of the replies: o is a plain Object, so whoever reads it must cast or convert it,
 * while the other models give o a concrete type.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

/** 服务器通用返回：e 为结果码，o 为数据，s 为服务器的消息 */
public class Return {
    private int e;
    private Object o;
    private String s;

    public int getE() { return e; }
    public void setE(int e) { this.e = e; }
    public Object getO() { return o; }
    public void setO(Object o) { this.o = o; }
    public String getS() { return s; }
    public void setS(String s) { this.s = s; }
}
