/* Stand-in for the platform's kd.bos.inte.api.EnabledLang: a language enabled for the tenant. */
package kd.bos.inte.api;

public class EnabledLang {

    private final String number;

    public EnabledLang(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
