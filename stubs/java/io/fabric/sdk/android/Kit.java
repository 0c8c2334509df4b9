// Stand-in for Fabric's Kit (io.fabric.sdk.android): a part handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
