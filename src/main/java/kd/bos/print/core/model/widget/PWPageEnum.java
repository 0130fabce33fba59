/*
 * One PWPage shared by every getEmptyPage caller; addChild on it throws
 * UnsupportedOperationException.
 */
package kd.bos.print.core.model.widget;

import java.util.Collections;

// 空页对象，子控件列表为不可修改的空列表
public enum PWPageEnum {
    INSTANCE;

    private PWPage emptyPage;

    private PWPageEnum() {
        this.emptyPage = new PWPage();
        this.emptyPage.setChildren(Collections.EMPTY_LIST);
    }

    public PWPage getEmptyPage(){
        return this.emptyPage;
    }
}
