/* Stand-in for the platform's kd.bos.bill.MobileBillShowParameter: shows one bill on a mobile client. */
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
