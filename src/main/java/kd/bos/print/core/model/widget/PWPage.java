/*
 * An output page: a widget that holds a list of child widgets, plus an optional background picture
 * and offset, the footer height, long-page-mode numbering and the design-time page index. copy()
 * carries the page's own settings onto a page made by the base copy, but the copy starts with a
 * new empty child list, and designPageIndex and the unsure counter keep their defaults. An unsure
 * counter lets callers mark a page as pending while any increase has not yet been matched by a
 * reduce.
 */
package kd.bos.print.core.model.widget;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;

/**
 * 输出的报表对象
 */
public class PWPage extends AbstractPrintWidget implements IPrintWidgetContainer {
    /**
     * Raw list: addChild accepts any IPrintWidget while addAllChildren takes AbstractPrintWidget,
     * and setChildren can replace the list, even with null or an immutable list that rejects later
     * adds.
     */
    private List _children = new ArrayList<>();
    /**
     * 打印背景图片（输出版本的那个页面
     */
    private byte[] _background;
    /**
     * 背景的偏移
     */
    private Point _backgroundOffset;
    private int _unsureCount;
    /**
     * 当前页码，仅适用于长页模式
     */
    private int _pageIndexOfLongPageMode;
    /**
     * 总页数key，仅适用于长页模式
     */
    private String _keyOfPageTotalOfLongPageMode;
    /**
     * 当前页中最底端Footer的高度
     */
    private int footerHeight;

    public void setDesignPageIndex(int designPageIndex) {
        this.designPageIndex = designPageIndex;
    }

    public int getDesignPageIndex() {
        return designPageIndex;
    }

    /**
     * 记录设计时所在页
     */
    private int designPageIndex;

    /**
     * 复制
     */
    @Override
    public IPrintWidget copy() {
        PWPage output = (PWPage) super.copy();
        // The context comes from getContext, so it is the source's shared context object when the
        // source had one, or a new one otherwise; either way the copy becomes its owner.
        output.getContext().setOwner(output);
        output.setBackgroundPicture(getBackgroundPicture());
        output.setBackgroundOffset(getBackgroundOffset());
        output.setPageIndex(getPageIndex());
        output.setFooterHeight(getFooterHeight());

        output._pageIndexOfLongPageMode = this._pageIndexOfLongPageMode;
        output._keyOfPageTotalOfLongPageMode = this._keyOfPageTotalOfLongPageMode;

        return output;
    }

    public void setBackgroundPicture(byte[] picture) {
        this._background = picture;
    }

    public byte[] getBackgroundPicture() {
        return this._background;
    }

    public void setBackgroundOffset(Point offset) {
        this._backgroundOffset = offset;
    }

    public Point getBackgroundOffset() {
        return this._backgroundOffset;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(int height) {
        footerHeight = height;
    }

    /**
     * 添加子元素
     * 
     * @param child 子控件
     */
    @Override
    @SuppressWarnings("unchecked")
    public void addChild(IPrintWidget child) {
        this._children.add(child);
    }

    /**
     * A null or empty argument leaves the children unchanged.
     */
    public void addAllChildren(List<AbstractPrintWidget> widgets) {
        if (widgets == null || widgets.isEmpty()) {
            // do nothing.
        } else {
            this._children.addAll(widgets);
        }
    }

    /**
     * 返回子控件列表
     * 
     * @return 子控件列表
     */
    @Override
    public List getChildren() {
        // Returns the live list, not a copy, so callers that change it change the page.
        return this._children;
    }

    /**
     * 设置子控件
     * 
     * @param children 子控件列表
     */

    public void setChildren(List children) {
        this._children = children;
    }

    /**
     * 判断是否拥有子对象
     * 
     * @return 是否有子控件
     */
    @Override
    public boolean hasChildren() {
        // A null list counts as no children, as does an empty one.
        if (_children == null || _children.size() == 0) {
            return false;
        }
        return true;
    }

    public boolean isUnsure() {
        // Pending while the counter is positive, e.g. two increases and one reduce leave 1, so the
        // page is unsure; extra reduces push the counter below zero and the page then reads as not
        // unsure.
        return _unsureCount > 0;
    }

    public void unsureIncrease() {
        _unsureCount++;
    }

    public void unsureReduce() {
        _unsureCount--;
    }

    @Override
    public Object getPageTotal() {
        return DelayVarProvider.makeVarSign("pageTotal");
    }
}
