// Part of the server stand-in: writes a small MP4 file (ISO base media) whose video track holds JPEG frames.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** An MP4 of motion-JPEG frames ("jpeg" sample entry), frames shown at a fixed rate. */
final class Mp4Writer {
    private Mp4Writer() {
    }

    static byte[] write(List<byte[]> jpegFrames, int width, int height, int fps) throws IOException {
        int frameMs = 1000 / fps;
        int durationMs = frameMs * jpegFrames.size();
        byte[] ftyp = box("ftyp", concat("isom".getBytes(StandardCharsets.US_ASCII), int32(512),
                "isomiso2mp41".getBytes(StandardCharsets.US_ASCII)));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] frame : jpegFrames) {
            data.write(frame);
        }
        byte[] mdat = box("mdat", data.toByteArray());
        int firstFrameOffset = ftyp.length + 8;

        ByteArrayOutputStream sizes = new ByteArrayOutputStream();
        sizes.write(int32(0));
        sizes.write(int32(jpegFrames.size()));
        for (byte[] frame : jpegFrames) {
            sizes.write(int32(frame.length));
        }
        byte[] stbl = box("stbl", concat(
                fullBox("stsd", 0, 0, concat(int32(1), box("jpeg", visualSampleEntry(width, height)))),
                fullBox("stts", 0, 0, concat(int32(1), int32(jpegFrames.size()), int32(frameMs))),
                fullBox("stsc", 0, 0, concat(int32(1), int32(1), int32(jpegFrames.size()), int32(1))),
                fullBox("stsz", 0, 0, sizes.toByteArray()),
                fullBox("stco", 0, 0, concat(int32(1), int32(firstFrameOffset)))));
        byte[] minf = box("minf", concat(
                fullBox("vmhd", 0, 1, new byte[8]),
                box("dinf", fullBox("dref", 0, 0, concat(int32(1), fullBox("url ", 0, 1, new byte[0])))),
                stbl));
        byte[] mdia = box("mdia", concat(
                fullBox("mdhd", 0, 0, concat(int32(0), int32(0), int32(1000), int32(durationMs), int16(0x55C4), int16(0))),
                fullBox("hdlr", 0, 0, concat(int32(0), "vide".getBytes(StandardCharsets.US_ASCII), new byte[12],
                        "VideoHandler\0".getBytes(StandardCharsets.US_ASCII))),
                minf));
        byte[] tkhd = fullBox("tkhd", 0, 3, concat(int32(0), int32(0), int32(1), int32(0), int32(durationMs), new byte[8],
                int16(0), int16(0), int16(0), int16(0), matrix(), int32(width << 16), int32(height << 16)));
        byte[] mvhd = fullBox("mvhd", 0, 0, concat(int32(0), int32(0), int32(1000), int32(durationMs), int32(0x00010000),
                int16(0x0100), new byte[10], matrix(), new byte[24], int32(2)));
        byte[] moov = box("moov", concat(mvhd, box("trak", concat(tkhd, mdia))));
        return concat(ftyp, mdat, moov);
    }

    private static byte[] visualSampleEntry(int width, int height) throws IOException {
        byte[] name = new byte[32];
        byte[] text = "Motion JPEG".getBytes(StandardCharsets.US_ASCII);
        name[0] = (byte) text.length;
        System.arraycopy(text, 0, name, 1, text.length);
        return concat(new byte[6], int16(1), new byte[16], int16(width), int16(height), int32(0x00480000), int32(0x00480000),
                int32(0), int16(1), name, int16(0x0018), int16(0xFFFF));
    }

    private static byte[] matrix() throws IOException {
        return concat(int32(0x00010000), int32(0), int32(0), int32(0), int32(0x00010000), int32(0), int32(0), int32(0), int32(0x40000000));
    }

    private static byte[] box(String type, byte[] payload) throws IOException {
        return concat(int32(8 + payload.length), type.getBytes(StandardCharsets.US_ASCII), payload);
    }

    private static byte[] fullBox(String type, int version, int flags, byte[] payload) throws IOException {
        return box(type, concat(int32((version << 24) | flags), payload));
    }

    private static byte[] int32(int v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(v);
        return out.toByteArray();
    }

    private static byte[] int16(int v) {
        return new byte[]{(byte) (v >> 8), (byte) v};
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part);
        }
        return out.toByteArray();
    }
}
