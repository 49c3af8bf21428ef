/*
 * Pulls a named PNG out of a packed resource and rebuilds a standard PNG in memory. loadImage
 * reads name-table entries, each an offset and a name. On a match it skips to that entry's offset,
 * where chunks are stored as a type index, a little-endian length and data with CRC. It writes
 * pngSignature, each chunk with a big-endian length and its chunkTypes name, then iendTrailer, and
 * passes the bytes to Image.createImage. bytesRead counts every byte from the start of the stream,
 * and both the table end test and the final skip depend on it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

import javax.microedition.lcdui.Image;

public final class PngImageLoader {
    private final String resourcePath;
    /**
     * Stream position from the first byte, including the 4 skipped ones; every read helper keeps
     * it current.
     */
    private int bytesRead;
    private static final byte[] pngSignature;
    private static final byte[] iendTrailer;
    private static final byte[][] chunkTypes;

    public PngImageLoader(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * Looks the path up through the String class and reports only whether a stream came back,
     * closing it first.
     */
    public static final boolean resourceExists(String path) {
        InputStream stream = path.getClass().getResourceAsStream(path);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException closeError) {
            }
        }
        return stream != null;
    }

    public final Image loadImage(String targetPath) {
        Image resultImage = null;
        InputStream input = this.getClass().getResourceAsStream(this.resourcePath);
        this.bytesRead = 0;

        try {
            this.skipBytes(input, 4); // skip the first 4 bytes

            // No limit applies until the first entry's offset is read.
            int chunkBytesLeft = Integer.MAX_VALUE;
            String chunkFileName = "";
            String chunkType = null;

            while (this.bytesRead < chunkBytesLeft) {
                int chunkLength = this.readLittleEndianInt(input);
                // the first entry's offset also marks the end of the name table
                if (chunkType == null) {
                    chunkBytesLeft = chunkLength;
                }

                // read the entry name (length-prefixed modified UTF-8)

                byte[] byteBuffer;
                int utfLength = this.readUnsignedByte(input);

                // a length of 128 or more continues in a second byte
                if (utfLength >= 128) {
                    // The low 7 bits come first: bytes 133 and 2 give 5 | 256 = 261.
                    utfLength = (utfLength & 0x7F) | this.readUnsignedByte(input) << 7;
                }

                char[] charBuffer = new char[utfLength];
                byteBuffer = new byte[utfLength];
                int charIndex = 0;

                if (utfLength < 0) {
                    throw new IndexOutOfBoundsException();
                }

                int count;

                // read may return fewer bytes than asked, so it loops until the whole name is in.
                for(int byteIndex = 0; byteIndex < utfLength; byteIndex += count) {
                    int remainingBytes = utfLength - byteIndex;

                    if ((count = input.read(byteBuffer, byteIndex, remainingBytes)) < 0) {
                        throw new EOFException();
                    }
                    this.bytesRead += count;
                }

                int curByteIndex = 0;

                while(curByteIndex < utfLength) {
                    int first;
                    int second;
                    int third;

                    // The high nibble of the lead byte picks a one, two or three byte sequence;
                    // leads 8 to 11 and 15 are rejected.
                    switch((first = byteBuffer[curByteIndex] & 255) >> 4) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            ++curByteIndex;
                            charBuffer[charIndex++] = (char)first;
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        default:
                            throw new UTFDataFormatException();
                        case 12:
                        case 13:
                            curByteIndex += 2;
                            if (curByteIndex > utfLength) {
                                throw new UTFDataFormatException();
                            }

                            if (((second = byteBuffer[curByteIndex - 1]) & 192) != 128) {
                                throw new UTFDataFormatException();
                            }

                            // Lead 0xC3 with 0xA9 yields (3 << 6) | 41 = 233.
                            charBuffer[charIndex++] = (char)((first & 31) << 6 | second & 63);
                            break;
                        case 14:
                            curByteIndex += 3;
                            if (curByteIndex > utfLength) {
                                throw new UTFDataFormatException();
                            }

                            second = byteBuffer[curByteIndex - 2];
                            third = byteBuffer[curByteIndex - 1];
                            if ((second & 192) != 128 || (third & 192) != 128) {
                                throw new UTFDataFormatException();
                            }

                            charBuffer[charIndex++] = (char)((first & 15) << 12 | (second & 63) << 6 | third & 63);
                    }
                }

                // Only charIndex chars count, since multi-byte sequences leave the end of
                // charBuffer unused.
                chunkType = new String(charBuffer, 0, charIndex);
                if (chunkType.equals(targetPath)) {
                    chunkBytesLeft = chunkLength;
                    break;
                }

                // A miss stores the chunkFileName object itself, which the identity test after the
                // loop uses to tell that no name matched.
                chunkType = chunkFileName;
            }

            if (chunkType == chunkFileName) {
                System.out.println("no such png");
                return resultImage;
            }

            // Offsets count from the stream start, so the distance left is the entry offset minus
            // bytesRead.
            this.skipBytes(input, chunkBytesLeft - this.bytesRead);

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(pngSignature);

            byte numChunks;
            // One byte gives the chunk count; each chunk then starts with a chunkTypes index byte.
            byte[][] chunkTypeNames = new byte[numChunks = this.readByteChecked(input)][];

            for(int c = 0; c < numChunks; ++c) {
                byte[] chunkTypeData = chunkTypes[this.readByteChecked(input)];
                chunkTypeNames[c] = chunkTypeData;
                int dataLength = this.readLittleEndianInt(input);
                byte[] lengthBytes = new byte[4];

                // PNG chunk lengths are written big-endian
                for(int l = 0; l < 4; ++l) {
                    // dataLength 300 is written as 0, 0, 1, 44.
                    lengthBytes[l] = (byte)(dataLength >>> 24 - (l << 3));
                }

                output.write(lengthBytes);
                output.write(chunkTypeData);
                // chunk data followed by its 4-byte CRC
                byte[] chunkData = new byte[dataLength + 4];
                this.bytesRead += chunkData.length;
                // readFully fills the whole array or throws EOFException.
                new DataInputStream(input).readFully(chunkData);
                output.write(chunkData);
            }

            output.write(iendTrailer);
            byte[] imgData = output.toByteArray();

            try {
                // A decode failure prints the name, each chunk type and the length, then returns
                // null at the end.
                resultImage = Image.createImage(imgData, 0, imgData.length);
                return resultImage;
            } catch (IllegalArgumentException e) {
                System.out.println(new StringBuffer().append("<----------[EXTRACT IMAGE ERROR] ").append(targetPath).append(" ----------->").toString());
                System.out.println(new StringBuffer().append("File:").append(targetPath).append(" FileName:").append(chunkType).toString());

                for(int idx = 0; idx < numChunks; ++idx) {
                    System.out.println(new StringBuffer().append("CHUNK: ").append(new String(chunkTypeNames[idx])).toString());
                }

                System.out.println(new StringBuffer().append("Length:").append(imgData.length).toString());
            }
        } catch (IOException e) {
            // I/O errors and short streams also end in a null result.
            System.out.println(new StringBuffer().append("<----------[EXTRACT IMAGE ERROR] ").append(targetPath).append(" ").append(e).toString());
        } finally {
            try {
                input.close();
            } catch (IOException closeError) {
            }

        }

        return resultImage;
    }

    /**
     * The count rises even when read returns -1 at the end of the stream.
     */
    private int readUnsignedByte(InputStream stream) throws IOException {
        ++this.bytesRead;
        return stream.read();
    }

    /**
     * Stops when skip makes no progress and returns the bytes actually skipped, which loadImage
     * ignores.
     */
    private final int skipBytes(InputStream stream, int count) throws IOException {
        int totalSkipped = 0;

        while(totalSkipped < count) {
            long skipped = stream.skip((long)(count - totalSkipped));
            this.bytesRead = (int)((long)this.bytesRead + skipped);
            if (skipped <= 0L) {
                break;
            }
            totalSkipped += (int)skipped;
        }

        return totalSkipped;
    }

    /**
     * The result is a signed byte, so values from 128 up come back negative.
     */
    private final byte readByteChecked(InputStream stream) throws IOException {
        int b;
        if ((b = this.readUnsignedByte(stream)) < 0) {
            throw new EOFException();
        } else {
            return (byte)b;
        }
    }

    private final int readLittleEndianInt(InputStream stream) throws IOException {
        int b1 = this.readUnsignedByte(stream);
        int b2 = this.readUnsignedByte(stream);
        int b3 = this.readUnsignedByte(stream);
        int b4 = this.readUnsignedByte(stream);
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new EOFException();
        } else {
            // Least significant byte first: 16, 0, 0, 0 reads as 16.
            return (b4 << 24) + (b3 << 16) + (b2 << 8) + b1;
        }
    }

    static {
        pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
        iendTrailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
        chunkTypes = new byte[][]{{73, 72, 68, 82}, {99, 72, 82, 77}, {103, 65, 77, 65}, {115, 66, 73, 84}, {80, 76, 84, 69}, {98, 75, 71, 68}, {104, 73, 83, 84}, {116, 82, 78, 83}, {111, 70, 70, 115}, {112, 72, 89, 115}, {115, 67, 65, 76}, {73, 68, 65, 84}, {116, 73, 77, 69}, {116, 69, 88, 116}, {122, 84, 88, 116}, {102, 82, 65, 99}, {103, 73, 70, 103}, {103, 73, 70, 116}, {103, 73, 70, 120}, {73, 69, 78, 68}};
    }
}
