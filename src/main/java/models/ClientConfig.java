/*
 * Holds ten client settings, each copied from a ProtoDescriptorSource when the object is
 * constructed.
 */
package models;

public final class ClientConfig {

    public final String id;
    public final String endpoint;
    public final String version;
    public final String name;
    public final ImmutableCollection<String> scopes;
    public final String region;
    public final Boolean enabled;
    public final Boolean debugEnabled;
    public final Boolean trackingEnabled;
    public final Integer sampleRate;

    public ClientConfig(ProtoDescriptorSource desc) {
        // Each cast throws ClassCastException if the source holds another type. Null values pass a
        // cast unchanged, so any of these fields may be null.
        this.id=(String) desc.id;
        this.name=(String) desc.name;
        this.version=(String) desc.version;
        this.endpoint=(String) desc.endpoint;
        this.scopes=(ImmutableCollection) desc.scopes;
        this.region=(String) desc.region;
        this.enabled=(Boolean) desc.enabled;
        this.debugEnabled=(Boolean) desc.debugEnabled;
        this.trackingEnabled=(Boolean) desc.trackingEnabled;
        this.sampleRate=(Integer) desc.sampleRate;
    }


}
