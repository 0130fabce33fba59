/*
 * Immutable pair of a message type and its text: both fields are final and set once in the
 * constructor, without null checks.
 */
package kd.bos.print.api.facade.param;

/**
 * 打印扩展（IPrintServiceFacade）交给打印操作显示的一条消息，同类型的消息合并为一个提示。
 */
public class ShowMsg {

    private final ShowMsgEnum type;

    private final String msg;

    public ShowMsg(ShowMsgEnum type, String msg) {
        this.type = type;
        this.msg = msg;
    }

    public ShowMsgEnum getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
