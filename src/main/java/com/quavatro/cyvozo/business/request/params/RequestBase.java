/*
 * Request parameter holder with title empty and enabled false; content always comes from the
 * constructor, even when it is null.
 */
package com.quavatro.cyvozo.business.request.params;

public class RequestBase {
    //输入内容
    public String content = "";
    //标题
    public String title = "";
    // 是否是激活状态, 默认false
    public boolean enabled = false;

    public RequestBase(String content) {
        this.content = content;
    }
}
