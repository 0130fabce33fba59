/*
 * Contract for painters: the context, paper info and paint object are set first, and then paint
 * draws onto the given Graphics.
 */
package kd.bos.print.core.execute.render.painter;

import java.awt.Graphics;

public interface IPainter<T> {

    /**
     * 部分对象间需要共享资源
     * 因此，最好只在外部创建一个上下文，然后采用set方式将本次绘制的数据传进去的方式
     */
    void setPaintContext(PaintContext rc);

    /**
     * 设置纸张信息
     */
    void setPaperInfo(PaintPaperInfo paperInfo);

    /**
     * 添加绘制对象
     */
    void addPaintObj(T paintWidget);

    /**
     * 获取绘制对象
     */
    T getPaintObj();

    /**
     * 绘制方法
     * <p>
     * 进行绘制的主要工作
     */
    void paint(Graphics g);

}
