package kd.bos.print.core.ctrl.reportone.r1.print.common;

/**
 * A cell that can be drawn by the adjust-height (wrap to fit the height) renderer.
 */
public interface IAdjustHeightRenderSupport {

    boolean isUseAdjustHeightRender();
}
