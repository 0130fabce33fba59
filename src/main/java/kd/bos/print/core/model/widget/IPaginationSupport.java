package kd.bos.print.core.model.widget;

/**
 * A widget that can be split over pages.
 */
public interface IPaginationSupport {

    /**
     * Execution state of a widget split over pages: it is dead once its output is complete and
     * may ask to be revived on the next page.
     */
    interface IPaginationContext {

        void dead();

        void relive();

        boolean isDead();

        /**
         * Whether the widget asks to be revived on the next page; relive performs the revival.
         */
        boolean isRequestRelive();
    }
}
