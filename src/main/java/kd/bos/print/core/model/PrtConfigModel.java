/*
 * Integer codes for text encoding: default 0, GBK 1, Big5 2.
 */
package kd.bos.print.core.model;

public class PrtConfigModel {
    public final static int ENCODE_DEFAULT=0;
    public final static int ENCODE_GBK=1;
    public final static int ENCODE_BIG5=2;
}
