/*
 * Builds model objects on demand, and the kind fixed at construction picks what is built. Both
 * branches follow one pattern. They wrap the input and the Context from SdkContext in a source
 * object. They then pass that Context, the PrefManager fetched from SdkContext, the source and the
 * input's name to the result's constructor.
 */
package models;

import android.content.Context;

import proto.ProtoInput;
import proto.ProtoSource;
import app.encoding.proto.VisionDetector;
import sdk.LazyFactory;
import sdk.PrefManager;
import sdk.SdkContext;

public final class InstanceRegistry extends LazyFactory {
    /**
     * Picks the branch in create: 0 builds a ModelWrapper, and any other value builds a
     * VisionDetector.
     */
    public final int kind;

    public InstanceRegistry(int i10) {
        super();
        this.kind = i10;
    }

    @Override
    public final Object create(Object obj) {
        switch (this.kind) {
            case 0: {
                ModelOptions modelOptions = (ModelOptions) obj;
                SdkContext sdkContext = SdkContext.getInstance();
                ModelSource modelSource = new ModelSource(SdkContext.getInstance().getContext(), modelOptions);
                String name = modelOptions.getName();
                Context context = sdkContext.getContext();
                PrefManager prefManager = sdkContext.get(PrefManager.class);
                return new ModelWrapper(context, prefManager, modelSource, name);
            }
            default: {
                // Every kind except 0 lands here, so the argument must be a ProtoInput or the cast
                // throws ClassCastException.
                ProtoInput protoInput = (ProtoInput) obj;
                SdkContext sdkContext2 = SdkContext.getInstance();
                ProtoSource protoSource = new ProtoSource(SdkContext.getInstance().getContext(), protoInput);
                String name2 = protoInput.getName();
                Context context2 = sdkContext2.getContext();
                PrefManager prefManager2 = sdkContext2.get(PrefManager.class);
                return new VisionDetector(context2, prefManager2, protoSource, name2);
            }
        }
    }
}
