/*
 * Asks an ordered list of image header parsers for an image's orientation or its type and stops at
 * the first parser that gives an answer. Each public method adapts one kind of source (a file
 * descriptor rewinder, an InputStream or a ByteBuffer) into a small callback that runs one parser
 * and then returns the source to its start. Two loops, runOrientationParsers and runTypeParsers,
 * drive those callbacks. -1 and ImageType.UNKNOWN are the shared values for "no answer".
 */
package com.bumptech.glide.load;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A utility class for parsing metadata from image streams.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class ImageHeaderParserUtils {

    /**
     * Returns the orientation for the image behind the given {@link ParcelFileDescriptorRewinder},
     * or -1 if no parser could determine it.
     *
     * @param parsers       An ordered list of {@link ImageHeaderParser}s.
     * @param pfdRewinder   The rewinder of the file to parse.
     * @param byteArrayPool A byte array pool to use to read large amounts of data from the stream.
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
                        @NonNull final ParcelFileDescriptorRewinder pfdRewinder,
                        @NonNull final com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool) throws IOException {
        // Each parser reads through a new stream opened on the file descriptor, so no parser
        // depends on where the previous one stopped.
        return runOrientationParsers(
                parsers,
                new OrientationParser() {
                    // Called once per parser by runOrientationParsers, so every parser reads
                    // through its own freshly opened buffered stream.
                    @Override
                    public int parse(ImageHeaderParser parser) throws IOException {
                        // Declared outside the try so that the finally block can release it.
                        RecyclableBufferedInputStream is = null;
                        try {
                            is =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(pfdRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            // The buffered stream takes its buffer from byteArrayPool, and the
                            // parser is also given the pool for larger reads.
                            return parser.getOrientation(is, byteArrayPool);
                        } finally {
                            // The stream may never be assigned if opening it throws, hence the
                            // null check before releasing it.
                            if (is != null) {
                                // Gives the stream's buffer back to byteArrayPool.
                                is.release();
                            }
                            // pfdRewinder.rewindAndGet() runs after every parser, successful or not, before
                            // the next parser opens its stream.
                            pfdRewinder.rewindAndGet();
                        }
                    }
                });
    }

    /**
     * Returns the orientation for the image in the {@link InputStream}, or -1 if the orientation
     * could not be determined.
     *
     * @param parsers       An ordered list of {@link ImageHeaderParser}s that will be used to parse
     *                      the orientation.
     * @param is            An {@link InputStream} to parse the orientation from.
     * @param byteArrayPool A byte array pool to use to read large amounts of data from the stream.
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
                        @Nullable InputStream is, @NonNull final com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool) throws IOException {
        // A null stream yields -1 without consulting any parser.
        if (is == null) {
            return -1;
        }
        // Parsers are run one after another on the same stream, so it must support mark and reset;
        // otherwise it is wrapped.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Cap the mark limit at 5 MB.
        is.mark(5242880);
        // A separate final copy is needed because is may have been reassigned to the wrapper, and
        // an anonymous class can capture only effectively final locals.
        final InputStream finalIs = is;
        return runOrientationParsers(
                parsers,
                new OrientationParser() {
                    @Override
                    public int parse(ImageHeaderParser parser) throws IOException {
                        try {
                            // If a parser reads past the 5 MB mark limit, the reset below may
                            // throw, and that IOException ends the whole run.
                            return parser.getOrientation(finalIs, byteArrayPool);
                        } finally {
                            // Resets even when the parser throws, so the stream is back at the
                            // mark for the next parser or the caller.
                            finalIs.reset();
                        }
                    }
                });
    }

    /**
     * Returns the orientation for the image in the {@link ByteBuffer}, or -1 if the orientation
     * could not be determined.
     *
     * @param parsers       An ordered list of {@link ImageHeaderParser}s that will be used to parse
     *                      the orientation.
     * @param byteBuffer    A buffer to parse the orientation from.
     * @param byteArrayPool A byte array pool to use to read large amounts of data.
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> parsers,
                        @Nullable final ByteBuffer byteBuffer, @NonNull final com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool) throws IOException {
        // A null buffer yields -1 without consulting any parser.
        if (byteBuffer == null) {
            return -1;
        }
        return runOrientationParsers(
                parsers,
                new OrientationParser() {
                    @Override
                    public int parse(ImageHeaderParser parser) throws IOException {
                        try {
                            // The parser advances the buffer's position, which the rewind below
                            // sets back to the start.
                            return parser.getOrientation(byteBuffer, byteArrayPool);
                        } finally {
                            // Runs after each parser, including when it throws, before the next
                            // parser sees the same buffer.
                            com.bumptech.glide.util.ByteBufferUtil.rewind(byteBuffer);
                        }
                    }
                });
    }

    /**
     * Returns the first orientation other than -1 obtained by {@code parser}, or -1.
     */
    private static int runOrientationParsers(
            @NonNull List<ImageHeaderParser> parsers,
            @NonNull OrientationParser parser)
            throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            // Example: with parsers [A, B, C], if A gives -1 and B gives 6, the result is 6 and C
            // is never asked; an empty list gives -1.
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            // An IOException from any parser propagates and stops the remaining parsers.
            int orientation = parser.parse(imageHeaderParser);
            // Any value other than -1 counts as found.
            if (orientation != -1) {
                return orientation;
            }
        }

        // Reached only when every parser gave -1 or the list was empty.
        return -1;
    }

    /**
     * Obtains the image type from the file behind the given rewinder.
     *
     * @param parsers       An ordered list of {@link ImageHeaderParser}s.
     * @param pfdRewinder   The rewinder of the file to parse.
     * @param byteArrayPool A pool of bytes.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(
            @NonNull List<ImageHeaderParser> parsers,
            @NonNull final ParcelFileDescriptorRewinder pfdRewinder,
            @NonNull final com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool)
            throws IOException {
        // Uses the same stream lifecycle per parser as the file descriptor orientation method, but
        // asks only for the type and gives the parser no pool.
        return runTypeParsers(
                parsers,
                new TypeParser() {
                    @Override
                    public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                        RecyclableBufferedInputStream is = null;
                        // As in the orientation variant, each parser gets its own stream and the
                        // rewinder is called after every attempt.
                        try {
                            is =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(pfdRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            return parser.getType(is);
                        } finally {
                            if (is != null) {
                                is.release();
                            }
                            pfdRewinder.rewindAndGet();
                        }
                    }
                });
    }

    /**
     * Returns the result of the first {@link ImageHeaderParser} from {@code parsers} to successfully
     * obtain an {@link ImageHeaderParser.ImageType}.
     * <p>
     * If the {@link InputStream} does not support mark and reset, it is wrapped in a {@link RecyclableBufferedInputStream}.
     *
     * @param parsers       An ordered list of {@link ImageHeaderParser}s.
     * @param is            An {@link InputStream} to parse the image type from.
     * @param byteArrayPool A pool of bytes.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(
            @NonNull List<ImageHeaderParser> parsers, @Nullable InputStream is, @NonNull final com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool byteArrayPool)
            throws IOException {
        // A null stream yields UNKNOWN without consulting any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Cap the mark limit at 5 MB.
        is.mark(5242880);
        // An effectively final copy for the anonymous callback, since is may have been replaced by
        // the wrapper above.
        final InputStream finalIs = is;
        return runTypeParsers(
                parsers,
                new TypeParser() {
                    @Override
                    public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(finalIs);
                        } finally {
                            // Resets even on failure so every parser starts from the marked
                            // position.
                            finalIs.reset();
                        }
                    }
                });
    }

    /**
     * Returns the result of the first {@link ImageHeaderParser} from {@code parsers} to successfully
     * obtain an {@link ImageHeaderParser.ImageType}.
     *
     * @param parsers    An ordered list of {@link ImageHeaderParser}s.
     * @param byteBuffer A buffer to parse the image type from.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable final ByteBuffer byteBuffer)
            throws IOException {
        // A null buffer yields UNKNOWN; unlike the other variants, no byte array pool is needed
        // here.
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return runTypeParsers(
                parsers,
                new TypeParser() {
                    @Override
                    public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(byteBuffer);
                        } finally {
                            com.bumptech.glide.util.ByteBufferUtil.rewind(byteBuffer);
                        }
                    }
                });
    }

    // Mirrors runOrientationParsers. The first result other than UNKNOWN wins, so [A gives
    // UNKNOWN, B gives JPEG] returns JPEG. An empty list, or all parsers answering UNKNOWN,
    // returns UNKNOWN, and an IOException from a parser stops the loop.
    @NonNull
    private static ImageHeaderParser.ImageType runTypeParsers(
            @NonNull List<ImageHeaderParser> parsers,
            @NonNull TypeParser parser)
            throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            // An indexed loop over the list with its size read once, instead of an iterator.
            ImageHeaderParser imageHeaderParser = parsers.get(i);
            ImageHeaderParser.ImageType type = parser.parse(imageHeaderParser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // Runs one parser against the source its creating method captured and restores that source
    // afterwards; implemented only by the anonymous callbacks above.
    private interface TypeParser {
        @NonNull
        ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException;
    }

    // The orientation counterpart of TypeParser, with -1 meaning the parser found nothing.
    private interface OrientationParser {
        int parse(ImageHeaderParser parser) throws IOException;
    }
}
