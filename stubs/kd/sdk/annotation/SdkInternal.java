// Stand-in for the platform SDK's marker annotation for internal classes.
package kd.sdk.annotation;

public @interface SdkInternal {
}
