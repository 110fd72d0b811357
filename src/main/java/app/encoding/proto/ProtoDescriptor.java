/*
 * Snapshots the fields of a ProtoDescriptorSource into final fields: strings, a tag list, three
 * nullable flags and a priority.
 */
package app.encoding.proto;

import models.ProtoDescriptorSource;

public final class ProtoDescriptor {

    public final String title;

    public final String subtitle;

    public final String sourceName;

    public final String sourceDomain;

    public final ListWrapper<String> tags;

    public final String locale;

    public final Boolean enabledFlag;

    public final Boolean hiddenFlag;

    public final Boolean optedOutFlag;

    public final Integer priority;

    /**
     * Copies field by field with casts; a null value passes any cast, while a value of another
     * runtime type throws ClassCastException. The list cast does not check element types.
     */
    public ProtoDescriptor(ProtoDescriptorSource source) {
        this.title = (String) source.title;
        this.subtitle = (String) source.subtitle;
        this.sourceName = (String) source.sourceName;
        this.sourceDomain = (String) source.sourceDomain;
        this.tags = (ListWrapper<String>) source.tags;
        this.locale = (String) source.locale;
        this.enabledFlag = (Boolean) source.enabledFlag;
        this.hiddenFlag = (Boolean) source.hiddenFlag;
        this.optedOutFlag = (Boolean) source.optedOutFlag;
        this.priority = (Integer) source.priority;
    }
}
