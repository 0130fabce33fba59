/* Stand-in for the platform SDK's kd.sdk.module.Module: marks a module class. */
package kd.sdk.module;

public interface Module {
}
