/* Stand-in for the platform's kd.bos.product.ProductSettingService: product settings (menus hidden per app). */
package kd.bos.product;

import java.util.List;

public interface ProductSettingService {

    List<String> getAppMenuBlackList(String appId);
}
