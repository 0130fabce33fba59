/* Stand-in for the platform's kd.bos.bill.MobileFormPosition: where a mobile form appears. */
package kd.bos.bill;

public enum MobileFormPosition {
    Bottom, Middle
}
