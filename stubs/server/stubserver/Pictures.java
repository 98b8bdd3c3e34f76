package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Pictures served by the server: uploaded profile pictures under /uploads/<name>, and the seed
 * data's pictures under /images/<name>, drawn here as a plain square whose colour comes from
 * the name (there is no real art).
 */
final class Pictures {

    private static final int SIZE = 64;

    private final State state;

    Pictures(State state) {
        this.state = state;
    }

    void register(Map<String, StubServer.PageHandler> pages) {
        pages.put("GET /uploads/", this::upload);
        pages.put("GET /images/", this::image);
    }

    private Answer upload(Request request) {
        State.Upload upload = state.uploads.get(request.path.substring("/uploads/".length()));
        return upload == null ? Answer.text(404, "No upload " + request.path) : Answer.bytes(upload.type, upload.bytes);
    }

    private Answer image(Request request) {
        int rgb = request.path.hashCode();
        return Answer.bytes("image/png", png((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff));
    }

    /** A SIZE x SIZE PNG of one colour. */
    static byte[] png(int red, int green, int blue) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            for (int y = 0; y < SIZE; y++) {
                deflater.write(0); // filter: none
                for (int x = 0; x < SIZE; x++) {
                    deflater.write(red);
                    deflater.write(green);
                    deflater.write(blue);
                }
            }
            deflater.close();

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, SIZE);
            writeInt(header, SIZE);
            header.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
