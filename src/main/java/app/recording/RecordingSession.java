/*
 * Turns the captured screenshot images of one session record into an H.264 MP4 video. run() reads
 * the record's JSON video config into a list of per-frame VideoSettings and pads it with extra
 * leading and trailing entries. It then selects the image files named by those settings, sorts
 * them numerically and pads them the same way. Each image is drawn onto a MediaCodec input
 * surface, and each encoded output buffer is written to a MediaMuxer with a cumulative
 * presentation time taken from the settings list. The result is reported once to the listener,
 * which must be a ListenerCallbacks.
 */
package app.recording;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.smartlook.sdk.smartlook.util.logging.annotation.LogAspect;
import com.smartlook.sdk.smartlook.util.logging.annotation.LogSeverity;

import java.io.File;
import java.io.FileFilter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

import app.debug.LogPolicy;
import app.di.ServiceLocator;
import app.model.VideoSize;
import callbacks.ListenerCallbacks;
import codec.CodecSelector;
import format.FileLogFormatter;
import json.JsonExtensions;
import presenter.Presenter;
import session.RecordData;
import storage.SessionStorage;
import text.StringBuilders;
import util.ContextExtractorUtil;
import util.FileUtils;
import video.VideoSettings;
import video.VideoSettingsDeserializer;

@SuppressLint("DefaultLocale")
public class RecordingSession extends Job {

    public static boolean enabled;
    /**
     * Shared by every session and set once from the presenter in the static initializer, before
     * any instance is built.
     */
    public static int bitrate;
    /**
     * Frames per second declared to the encoder; the timestamp written for each sample comes from
     * presentationTime instead.
     */
    public static int frameRate = 2;

    /**
     * Running timestamp written into each muxed sample: 0 for the first image, then increased by
     * the current settings entry's duration times 1000.
     */
    public long presentationTime;

    /**
     * Filled and padded by run(), then read by the image file filter and by the timestamp step,
     * which indexes it with the same counter as renderImages.
     */
    public ArrayList<VideoSettings> entries = new ArrayList<>();
    public String mimeType;
    public String outputPath;

    /**
     * Cast to ListenerCallbacks before every callback, so any other implementation fails with
     * ClassCastException.
     */
    public RecordingListener listener;
    public RecordData recordData;

    public SessionStorage storage;

    public Presenter presenter;

    static {
        String logTag = RecordingSession.class.getSimpleName();

        // Read once at class load rather than per session.
        bitrate = ServiceLocator.INSTANCE.getPresenter().getBitrate();

        LogPolicy.debug(LogAspect.VIDEO_ENCODING, logTag, EncodingLogMessages.BITRATE_SETUP);
    }

    /**
     * Only stores references; all file reading and encoding happens in run().
     */
    public RecordingSession(RecordData recordData, RecordingListener listener) {
        this.storage = ServiceLocator.INSTANCE.getContext();
        this.presenter = ServiceLocator.INSTANCE.getPresenter();
        this.recordData = recordData;
        this.listener = listener;
    }

    /**
     * Decodes an image at exactly reqWidth x reqHeight in RGB_565. A bounds-only pass reads the
     * size, a power-of-two inSampleSize shrinks the decode while keeping both halves above the
     * request, and createScaledBitmap fixes any remaining difference. Example: a 2000x1000 file
     * with request 500x250 gives halves 1000x500; 500>250 and 1000>500 doubles the factor to 2,
     * then 250>250 fails, so it decodes at about 1000x500 and scales down to 500x250.
     */
    public static Bitmap loadScaledBitmap(String path, int reqWidth, int reqHeight) {
        // Read in the dimensions of the image on disk
        BitmapFactory.Options options = new BitmapFactory.Options();

        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int photoWidth = options.outWidth;
        int photoHeight = options.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;

        // Bitmap too big
        if (photoHeight > reqHeight || photoWidth > reqWidth) {
            int halfHeight = photoHeight / 2;
            int halfWidth = photoWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / scaleFactor) > reqHeight && (halfWidth / scaleFactor) > reqWidth) {
                scaleFactor *= 2;
            }
        }

        // Decode the image file into a Bitmap sized to fill the view
        options.inJustDecodeBounds = false;
        options.inSampleSize = scaleFactor;
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and drops alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;

        Bitmap b = BitmapFactory.decodeFile(path, options);

        // The sampled decode is rarely the exact size and the canvas draws at 0,0 without scaling,
        // so the bitmap is resized and the intermediate one recycled.
        if (b.getWidth() != reqWidth || b.getHeight() != reqHeight) {
            Bitmap newBitmap = Bitmap.createScaledBitmap(b, reqWidth, reqHeight, false);
            b.recycle();
            b = newBitmap;
        }

        return b;
    }

    @Override
    public void run() {
        String logTag = "a";

        LogPolicy.info(LogAspect.VIDEO_ENCODING, logTag, new TaskLogMessage(this, 0));

        SessionStorage storage = this.storage;

        ArrayList<VideoSettings> e = entries;

        String sessionId = recordData.sessionId;
        int recordIndex = recordData.recordIndex;

        // The config is read before any image work; a null result ends the job with
        // onVideoRenderFailed.
        File file = storage.getVideoConfigFile(false, sessionId, recordIndex);
        String json = FileUtils.readText(file);

        // Verbose storage trace of the config read
        LogAspect storageAspect = LogAspect.STORAGE;
        LogSeverity severity = LogSeverity.VERBOSE;
        // Ordinal 0 logs the call summary with the formatted file details, 1 logs only the call
        // summary, and any other value logs nothing.
        int ordinal = LogPolicy.evaluate(storageAspect, true, severity).ordinal();
        if (ordinal == 0) {
            StringBuilder builder = new StringBuilder();
            LogPolicy.log(storageAspect, severity, "SDKStorageHandler",
                    FileLogFormatter.format(file, false, 2,
                            StringBuilders.of("readVideoConfigRaw() called with: ", "sessionId = ", sessionId, ", ",
                                    "recordIndex = ")
                                    .append(recordIndex).append(", ").append("file = "),
                            builder, ", [logAspect: ", storageAspect, ']'));
        } else if (ordinal == 1) {
            String message = StringBuilders.of("readVideoConfigRaw() called with: ", "sessionId = ", sessionId, ", ",
                    "recordIndex = ")
                    .append(recordIndex).toString();
            LogPolicy.log(storageAspect, severity, "SDKStorageHandler", message);
        }

        if (json == null) {
            LogPolicy.info(LogAspect.VIDEO_ENCODING, logTag, new TaskLogMessage(this, 1));

            ((ListenerCallbacks) listener).onVideoRenderFailed(recordData);
            return;
        }

        // Value given to the padding copies: 5 when there are several settings, otherwise the
        // single setting's own duration.
        long firstStart;
        boolean hasSingleSetting = false;

        // Any exception here, including an empty array making e.get(0) fail, is logged and run
        // continues with whatever entries were added.
        try {
            e.addAll(JsonExtensions.toList(
                    new JSONArray(json),
                    VideoSettingsDeserializer.INSTANCE
            ));

            // With several settings, a copy of the first entry is inserted at index 0 and two
            // copies of the last are appended, giving N+3 entries; every copy carries 5 as its
            // second constructor argument. Example: [a, b] becomes [a', a, b, b', b'].
            if (e.size() != 1) {
                firstStart = 5L;
                e.add(0, new VideoSettings(e.get(0).fileName, firstStart, e.get(0).extras));

            } else {
                // A single setting gets no leading copy and two trailing ones (N+2 entries); the
                // first copy keeps the original's duration, the second gets 5.
                hasSingleSetting = true;
                firstStart = e.get(0).duration;
            }

            e.add(new VideoSettings(e.get(e.size() - 1).fileName, firstStart, e.get(e.size() - 1).extras));

            e.add(new VideoSettings(e.get(e.size() - 1).fileName, 5L, e.get(e.size() - 1).extras));

            int idx = 0;
            for (VideoSettings videoSetting : e) {
                LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag, new VideoSettingLogMessage(idx++, videoSetting));
            }
        } catch (Exception ex) {
            LogPolicy.info(LogAspect.VIDEO_ENCODING, logTag, new ExceptionLogMessage(ex, 0));
        }

        File output = this.storage.getVideoFile(false, recordData.sessionId, recordData.recordIndex);

        // Keeps only image files whose names end with some entry's fileName; the padding copies
        // reuse existing names, so they match no extra files. A null listing or no match fails the
        // render.
        File[] inputs = this.storage.getImagesDir(true, true, recordData.sessionId, recordData.recordIndex)
                .listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        String name = file.getName();
                        boolean error = false;
                        for (int i = 0; i < entries.size(); i++) {
                            if (name.endsWith(entries.get(i).fileName)) {
                                error = true;
                                break;
                            }
                        }
                        return error;
                    }
                });

        if (inputs == null || inputs.length <= 0) {
            ((ListenerCallbacks) listener).onVideoRenderFailed(recordData);
            return;
        }

        // Numeric order by the name before the first dot, so 10.jpg follows 9.jpg.
        Arrays.sort(inputs, new FrameOrderComparator());

        // Mirrors the entries padding so that image i pairs with entries.get(i). Example: with
        // several settings and images [1,2,3] this gives [1,1,2,3,3,3]; with one setting and image
        // [1] it gives [1,1,1].
        File[] renderImages = new File[(hasSingleSetting ? inputs.length + 2 : inputs.length + 3)];

        int offset = 0;
        if (!hasSingleSetting) {
            offset = 1;
            renderImages[0] = inputs[0];
        }

        for (int i = 0; i < inputs.length; i++) {
            renderImages[i + offset] = inputs[i];
        }

        renderImages[inputs.length + offset] = inputs[inputs.length - 1];
        renderImages[inputs.length + 1 + offset] = inputs[inputs.length - 1];

        LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag, new BitrateLogMessage(renderImages.length, 1));

        for (File renderImage : renderImages) {
            LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag, new MixedLogMessage(renderImage));
        }

        outputPath = output.getPath();

        // Video size stored in the SDK preferences
        VideoSize.Companion deserializable = VideoSize.Companion;
        SharedPreferences sharedPreferences = ContextExtractorUtil.Companion.getApplicationContext()
                .getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
        String storedSize = sharedPreferences.getString("SDK_VIDEO_SIZE", "");
        // The frame size comes from the JSON saved under SDK_VIDEO_SIZE, and every image is scaled
        // to it.
        VideoSize videoSize = (VideoSize) (storedSize == null || storedSize.length() == 0
                ? null
                : deserializable.fromJson(storedSize));
        if (videoSize == null) {
            ((ListenerCallbacks) listener).onVideoRenderFailed(recordData);
            return;
        }

        int width = videoSize.width;
        int height = videoSize.height;

        mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;

        // Only an encoder that supports variable-bitrate mode is accepted; if none is found,
        // codecName stays null and the render fails before any muxer is created.
        MediaCodecInfo mediaCodecInfo = CodecSelector.findEncoder(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        String codecName = null;

        if (mediaCodecInfo != null) {
            codecName = mediaCodecInfo.getName();
        }

        LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag, new CodecLogMessage(codecName, 0));

        MediaMuxer muxer = null;
        MediaCodec encoder = null;
        Surface surface = null;
        boolean isEncoderStarted = false;
        boolean hasMuxerStarted = false;

        try {
            MediaFormat mediaFormat;

            String path = outputPath;

            if (codecName == null) {
                // unhappy path, not any encoder capabilities for this task
                ((ListenerCallbacks) listener).onVideoRenderFailed(recordData);
                return;
            } else {
                mediaFormat = MediaFormat.createVideoFormat(mimeType, width, height);
                muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }

            // Stays -1 until the encoder reports its output format; a sample with data arriving
            // before that throws.
            int trackIndex = -1;

            encoder = MediaCodec.createByCodecName(codecName);

            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);

            // Input comes from a Surface, so frames are drawn with a Canvas rather than queued as
            // byte buffers; MediaCodec requires createInputSurface to be called after configure
            // and before start.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // One key frame every 10 seconds of stream time.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
            encoder.configure(mediaFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = encoder.createInputSurface();
            encoder.start();
            isEncoderStarted = true;

            ByteBuffer[] encoderOutputBuffers;
            MediaCodec.BufferInfo bufferInfo;

            // This array must be fetched again on INFO_OUTPUT_BUFFERS_CHANGED, as done in the
            // loop.
            encoderOutputBuffers = encoder.getOutputBuffers();
            bufferInfo = new MediaCodec.BufferInfo();

            // The first image is drawn before the loop so the encoder has input and starts
            // producing output; each later output buffer then triggers drawing the next image.
            Bitmap decodedImageBitmap = loadScaledBitmap(renderImages[0].getPath(), width, height);
            Canvas c = surface.lockCanvas(new Rect(0, 0, width, height));

            c.drawBitmap(decodedImageBitmap, 0, 0, new Paint());

            surface.unlockCanvasAndPost(c);

            int imageCounter = 0;

            boolean sawEOS = false;
            while (!sawEOS) {
                // Waits up to 10 ms (10000 microseconds) for an output buffer.
                int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo,
                        10000L);
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag, NoOutputLogMessage.NO_ENCODER_OUTPUT);
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    encoderOutputBuffers = encoder.getOutputBuffers();

                    LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag, EncodingLogMessages.BUFFERS_CHANGED);
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // MediaMuxer accepts tracks only before start, so a second format change
                    // cannot be handled.
                    if (hasMuxerStarted) {
                        throw new RuntimeException("format changed twice");
                    }
                    MediaFormat newFormat = encoder.getOutputFormat();
                    trackIndex = muxer.addTrack(newFormat);
                    muxer.start();
                    hasMuxerStarted = true;
                } else if (encoderStatus < 0) {
                    throw new RuntimeException(
                            "unexpected result from encoder.dequeueOutputBuffer: "
                                    + encoderStatus);
                } else {
                    ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                    if (encodedData == null) {
                        throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                                " was null");
                    }
                    // Codec-config data already reaches the muxer through the output format, so
                    // this buffer is emptied rather than written, but it is still released below.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag, CodecConfigLogMessage.IGNORE_CODEC_CONFIG);

                        bufferInfo.size = 0;
                    }

                    if (bufferInfo.size != 0) {
                        if (!hasMuxerStarted) {
                            throw new RuntimeException("muxer hasn't started");
                        }
                        if (trackIndex == -1) {
                            throw new RuntimeException("video track not set yet");
                        }

                        // Each written sample draws one more image onto the surface to keep output
                        // coming; once every image has been used, the next output buffer ends the
                        // loop without being written.
                        if (imageCounter < renderImages.length) {
                            String renderPath = renderImages[imageCounter].getPath();

                            LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag, new CodecLogMessage(renderPath, 1));

                            // Timestamps accumulate, so sample k gets the sum of the durations of
                            // entries 1 to k, times 1000. Example: with entry durations [5, 200,
                            // 300, 5, 5], the samples get 0, 200000, 500000, 505000 and 510000.
                            if (imageCounter == 0) {
                                presentationTime = 0;
                            } else {
                                presentationTime = (entries.get(imageCounter)
                                        .duration * 1000 + presentationTime);
                            }

                            LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag,
                                    new PresentationTimeLogMessage(imageCounter, presentationTime));

                            // Replaces the encoder's own timestamp before the sample is muxed.
                            bufferInfo.presentationTimeUs = presentationTime;
                            decodedImageBitmap = loadScaledBitmap(renderImages[imageCounter].getPath(), width, height);
                            c = surface.lockCanvas(new Rect(0, 0, width, height));
                            c.drawBitmap(decodedImageBitmap, 0, 0, new Paint());
                            surface.unlockCanvasAndPost(c);

                            LogPolicy.verbose(LogAspect.VIDEO_ENCODING, logTag, new MixedLogMessage(bufferInfo));

                            muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
                            imageCounter++;
                        } else {
                            // Steps back to the last valid index so renderImages is not read past
                            // its end; this redraw and the added 5 never reach the muxer.
                            imageCounter--;

                            decodedImageBitmap = loadScaledBitmap(renderImages[imageCounter].getPath(), width, height);
                            c = surface.lockCanvas(new Rect(0, 0, width, height));
                            c.drawBitmap(decodedImageBitmap, 0, 0, new Paint());
                            surface.unlockCanvasAndPost(c);

                            presentationTime += 5L;

                            sawEOS = true;
                        }
                    }
                    // Every dequeued data buffer, written or not, goes back to the codec so the
                    // codec keeps free output buffers.
                    encoder.releaseOutputBuffer(encoderStatus, false);
                }
            }

            // The encoder is shut down first, then the muxer, which is stopped only if it started
            // because stopping an unstarted MediaMuxer throws IllegalStateException, and finally
            // the input surface.
            encoder.stop();
            encoder.release();

            if (hasMuxerStarted) {
                muxer.stop();
            }
            muxer.release();

            surface.release();

            LogPolicy.info(LogAspect.VIDEO_ENCODING, logTag, new TaskLogMessage(this, 2));

            ((ListenerCallbacks) listener).onVideoRendered(recordData);

        } catch (Exception e1) {
            // Cleanup mirrors the success path, but each stop is guarded by its started flag and
            // its IllegalStateException is ignored so that release still runs; the listener then
            // gets onVideoRenderFailed.
            LogPolicy.info(LogAspect.VIDEO_ENCODING, logTag, new ExceptionLogMessage(e1, 0));

            if (encoder != null) {
                if (isEncoderStarted) {
                    try {
                        encoder.stop();
                    } catch (IllegalStateException ignored) {
                    }
                }
                encoder.release();
            }
            if (muxer != null) {
                if (hasMuxerStarted) {
                    try {
                        muxer.stop();
                    } catch (IllegalStateException ignored) {
                    }
                }
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            if (surface != null) {
                surface.release();
            }

            LogPolicy.info(LogAspect.VIDEO_ENCODING, logTag, new TaskLogMessage(this, 3));

            ((ListenerCallbacks) listener).onVideoRenderFailed(recordData);
        }

    }

}
