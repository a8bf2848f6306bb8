// Stand-in for the GrowingIO SDK's Configuration: the start options RemarryApplication chains.
// The stand-in sends nothing, so it keeps none of them.
package com.growingio.android.sdk.collection;

public class Configuration {

    public Configuration useID() {
        return this;
    }

    public Configuration trackAllFragments() {
        return this;
    }

    public Configuration setChannel(String channel) {
        return this;
    }
}
