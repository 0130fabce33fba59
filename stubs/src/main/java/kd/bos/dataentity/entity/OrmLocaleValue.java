/* Stand-in for the platform's kd.bos.dataentity.entity.OrmLocaleValue: the localized text value a multi-language field holds. */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    private static final long serialVersionUID = 1L;
}
