/* Stand-in for the platform SDK's kd.sdk.annotation.SdkModule: describes a module of the SDK. */
package kd.sdk.annotation;

public @interface SdkModule {

    String name();

    String desc();

    String[] includePackages();
}
