package com.talvovio.ipcamerarecorder;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;

import executors.BackgroundExecutors;
import executors.ExecutorHolder;
import image.ImageFrame;
import logging.DetectionRunnable;
import metadata.FrameMetadataBuilder;
import models.InstanceRegistry;
import names.NameResolver;
import tasks.DetectionTask;
import app.encoding.proto.DetectionEventType;
import app.encoding.proto.FrameMetadata;
import app.encoding.proto.FrameRequestBuilder;
import app.encoding.proto.ImageBufferType;
import app.encoding.proto.ImageFormat2;
import app.encoding.proto.ModelOptionsKey;
import app.encoding.proto.VisionLogger;
import vision.VisionLoggers;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class CameraPreviewCallback implements Camera.PreviewCallback {

    public final LoginQRCodeActivity activity;

    public CameraPreviewCallback(LoginQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!activity.scanDialogShown) {
            QrScannerHolder holder = activity.qrScannerHolder;
            if (!holder.busy) {
                holder.busy = true;

                long startTime = SystemClock.elapsedRealtime();
                Objects.requireNonNull(data, "null reference");
                ImageFrame image = new ImageFrame(ByteBuffer.wrap(data), 640, 480, 0, ImageFormat.NV21);
                int size = data.length;
                VisionLogger detector;
                synchronized (VisionLoggers.class) {
                    // validation of the logger options before the shared logger is looked up
                    Boolean enableFirelog = Boolean.TRUE;
                    Integer firelogEventType = 1;
                    if (enableFirelog == null || firelogEventType == null) {
                        StringBuilder missing = new StringBuilder();
                        if (enableFirelog == null) {
                            missing.append(" enableFirelog");
                        }
                        if (firelogEventType == null) {
                            missing.append(" firelogEventType");
                        }
                        String names = String.valueOf(missing);
                        int capacity = names.length() + 28;
                        String message = new StringBuilder(capacity).append("Missing required properties:").append(names).toString();
                        throw new IllegalStateException(message);
                    }
                    int eventTypeValue = firelogEventType;
                    ModelOptionsKey key = new ModelOptionsKey("vision-common", true, eventTypeValue);
                    synchronized (VisionLoggers.class) {
                        if (VisionLoggers.registry == null) {
                            VisionLoggers.registry = new InstanceRegistry(1);
                        }
                        detector = (VisionLogger) VisionLoggers.registry.get(key);
                    }
                }
                long metadataCreateMillis = SystemClock.elapsedRealtime() - startTime;
                DetectionEventType eventType = DetectionEventType.INPUT_IMAGE_CONSTRUCTION;
                Objects.requireNonNull(detector);
                long currentTime = SystemClock.elapsedRealtime();
                if (detector.lastLogTimes.get(eventType) == null
                        || currentTime - detector.lastLogTimes.get(eventType).longValue() > TimeUnit.SECONDS.toMillis(30L)) {
                    detector.lastLogTimes.put(eventType, currentTime);
                    FrameMetadataBuilder metadataBuilder = new FrameMetadataBuilder();
                    metadataBuilder.format = ImageFormat2.NV21;
                    metadataBuilder.bufferType = ImageBufferType.BYTEARRAY;
                    metadataBuilder.byteSize = Integer.valueOf(size).intValue() & 0x7fffffff;
                    metadataBuilder.height = Integer.valueOf(480).intValue() & 0x7fffffff;
                    metadataBuilder.width = Integer.valueOf(640).intValue() & 0x7fffffff;
                    metadataBuilder.constructionMillis = Long.valueOf(metadataCreateMillis) & 0x7fffffffffffffffL;
                    metadataBuilder.rotation = 0x7fffffff & Integer.valueOf(0).intValue();
                    FrameMetadata metadata = new FrameMetadata(metadataBuilder);
                    FrameRequestBuilder requestBuilder = new FrameRequestBuilder(2);
                    requestBuilder.imageMetadata = metadata;
                    DetectionTask task = new DetectionTask(requestBuilder, 0);
                    String modelPath = detector.options.hasOverrideName() ? detector.options.getOverrideName()
                            : NameResolver.INSTANCE.resolve(detector.modelName);
                    Object executorsInstance = BackgroundExecutors.instance;
                    ExecutorHolder.INSTANCE.execute(new DetectionRunnable(detector, task, eventType, modelPath));
                }
                holder.scanner.process(image)
                        .addOnSuccessListener(new QrCodeScanHandler(holder))
                        .addOnFailureListener(new ProcessFailureListener(holder));
            }
        }

        // return buffer to camera for reuse
        activity.camera.addCallbackBuffer(data);
    }
}
