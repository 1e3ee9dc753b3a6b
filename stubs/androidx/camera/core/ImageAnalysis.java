// Stand-in for CameraX (androidx.camera:camera-core): frame analysis on the stand-in camera; each frame is the picture file (colorize.camera.picture) as a JPEG image.
package androidx.camera.core;

import android.graphics.Rect;
import android.media.Image;
import android.util.Size;

import androidx.camera.core.impl.PictureFileCamera;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    /** Time between frames of the stand-in camera. */
    static final long FRAME_INTERVAL_MS = 100;

    private final Size targetResolution;
    /**
     * Only stored. While a frame is open the next one is dropped whatever the strategy, whereas
     * CameraX keeps the latest frame, or queues frames with STRATEGY_BLOCK_PRODUCER.
     */
    private final int backpressureStrategy;
    private Executor executor;
    private Analyzer analyzer;
    private Thread producer;
    /** A frame handed to the analyzer and not closed yet: no new frame until it is. */
    private volatile FrameProxy pending;

    ImageAnalysis(Size targetResolution, int backpressureStrategy) {
        this.targetResolution = targetResolution;
        this.backpressureStrategy = backpressureStrategy;
    }

    public int getBackpressureStrategy() {
        return backpressureStrategy;
    }

    public Size getResolution() {
        return targetResolution;
    }

    /**
     * Frames start only once a PictureFileCamera is bound; any other camera yields none here,
     * unlike CameraX.
     */
    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        startProducer();
    }

    public synchronized void clearAnalyzer() {
        analyzer = null;
        executor = null;
        stopProducer();
    }

    @Override
    public synchronized void bindToCamera(Camera camera) {
        super.bindToCamera(camera);
        if (camera == null) {
            stopProducer();
        } else {
            startProducer();
        }
    }

    private void startProducer() {
        if (producer != null || analyzer == null || !(getCamera() instanceof PictureFileCamera)) {
            return;
        }
        final PictureFileCamera camera = (PictureFileCamera) getCamera();
        producer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    deliver(camera);
                }
            }
        }, "ImageAnalysis");
        producer.setDaemon(true);
        producer.start();
    }

    private void stopProducer() {
        if (producer != null) {
            producer.interrupt();
            producer = null;
        }
    }

    private void deliver(PictureFileCamera camera) {
        final Analyzer target;
        Executor targetExecutor;
        synchronized (this) {
            if (pending != null || analyzer == null) {
                return;
            }
            byte[] jpeg = camera.readFrame();
            if (jpeg == null) {
                return;
            }
            int[] size = PictureFileCamera.jpegSize(jpeg);
            pending = new FrameProxy(new JpegImage(jpeg, size[0], size[1]));
            target = analyzer;
            targetExecutor = executor;
        }
        final FrameProxy frame = pending;
        targetExecutor.execute(new Runnable() {
            @Override
            public void run() {
                target.analyze(frame);
            }
        });
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        private Size targetResolution = new Size(640, 480);
        private int backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST;

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            backpressureStrategy = strategy;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution, backpressureStrategy);
        }
    }

    /** One frame given to the analyzer; closing it lets the next frame through. */
    private final class FrameProxy implements ImageProxy, ImageInfo {
        private final JpegImage image;
        private final long timestamp = System.nanoTime();

        FrameProxy(JpegImage image) {
            this.image = image;
        }

        @Override
        public void close() {
            image.close();
            synchronized (ImageAnalysis.this) {
                if (pending == this) {
                    pending = null;
                }
            }
        }

        @Override
        public int getFormat() {
            return image.getFormat();
        }

        @Override
        public int getWidth() {
            return image.getWidth();
        }

        @Override
        public int getHeight() {
            return image.getHeight();
        }

        @Override
        public PlaneProxy[] getPlanes() {
            // Row and pixel strides are 0 and the one buffer holds JPEG bytes, whereas CameraX
            // analysis frames are YUV_420_888 with three planes by default.
            return new PlaneProxy[]{new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return image.getPlanes()[0].getBuffer();
                }
            }};
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public int getRotationDegrees() {
            // Always 0 here; CameraX reports how far the frame must turn to be upright for the
            // target rotation.
            return 0;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }
    }

    /** A JPEG frame (ImageFormat.JPEG): one plane holding the compressed bytes. */
    static final class JpegImage extends Image {
        private final ByteBuffer data;
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();

        JpegImage(byte[] jpeg, int width, int height) {
            this.data = ByteBuffer.wrap(jpeg);
            this.width = width;
            this.height = height;
        }

        @Override
        public int getFormat() {
            return 256;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public Plane[] getPlanes() {
            return new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return data;
                }
            }};
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Rect getCropRect() {
            return new Rect(0, 0, width, height);
        }

        @Override
        public void close() {
        }
    }
}
