/*
 * Carries four colour strings for the head, body, tail and border, plus three integer settings, on
 * top of the error code and message from BaseModel.
 */
package com.wellara.chorus.model;

public class BarragePushModel extends BaseModel {
    //头部背景色
    public String bg_head_color;
    //body部分的背景颜色
    public String bg_body_color;
    //尾部背景色
    public String bg_tail_color;
    //边框颜色
    public String bg_border_color;
    //是否显示勋章
    public int show_rank_icon;

    public int upstart_icon;
    public int style_template;

    @Override
    public String toString() {
        // Prints only the four colours and show_rank_icon; upstart_icon and style_template are
        // left out of the text.
        return "BarragePushModel{" +
                "bg_head_color='" + bg_head_color + '\'' +
                ", bg_body_color='" + bg_body_color + '\'' +
                ", bg_tail_color='" + bg_tail_color + '\'' +
                ", bg_border_color='" + bg_border_color + '\'' +
                ", show_rank_icon=" + show_rank_icon +
                '}';
    }
}
