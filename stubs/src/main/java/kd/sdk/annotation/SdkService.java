/* Stand-in for the platform SDK's kd.sdk.annotation.SdkService: names a service of the SDK. */
package kd.sdk.annotation;

public @interface SdkService {

    String name();
}
