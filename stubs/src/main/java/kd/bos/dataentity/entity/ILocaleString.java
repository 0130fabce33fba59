/* Stand-in for the platform's kd.bos.dataentity.entity.ILocaleString: a text per locale id ("zh_CN", ...). */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    /** The text in the current request language, else the Chinese one, else any. */
    String getLocaleValue();

    void setLocaleValue(String value);
}
