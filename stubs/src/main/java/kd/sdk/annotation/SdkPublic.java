/* Stand-in for the platform SDK's kd.sdk.annotation.SdkPublic: a marker annotation. */
package kd.sdk.annotation;

public @interface SdkPublic {
}
