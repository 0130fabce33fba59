/* Stand-in for the platform SDK's kd.sdk.annotation.SdkInternal: a marker annotation. */
package kd.sdk.annotation;

public @interface SdkInternal {
}
