/*
 * Registers the print module with the SDK, listing the print core and service packages.
 */
package kd.bos.svc.print;

import kd.sdk.annotation.SdkModule;
import kd.sdk.module.Module;

@SdkModule(
        name = "kd.bos.svc.print",
        desc = "打印模块",
        includePackages = {"kd.bos.print.core","kd.bos.print.service"}
)
public class PrintModule implements Module {
}
