/* Stand-in for the platform's kd.bos.list.MobileListShowParameter: a list on a mobile client, with its place on the screen. */
package kd.bos.list;

import kd.bos.bill.MobileFormPosition;

public class MobileListShowParameter extends ListShowParameter {
    private MobileFormPosition position;

    public MobileFormPosition getPosition() {
        return position;
    }

    public void setPosition(MobileFormPosition position) {
        this.position = position;
    }
}
