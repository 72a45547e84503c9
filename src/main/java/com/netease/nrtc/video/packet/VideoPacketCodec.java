/*
 * Serializes encoded video frames into byte packets and parses them back, using one of three
 * header layouts chosen by a version number. A Packer writes the header fields and payload into a
 * reusable scratch array through a PacketBuffer, then copies the result into the caller's array.
 * An Unpacker reads the same fields in the same order into a caller-supplied EncodedFrame. No
 * layout writes a version field, so both sides must pass the same version.
 */
package com.netease.nrtc.video.packet;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.buffer.PacketBuffer;
import com.netease.nrtc.video.EncodedFrame;

public class VideoPacketCodec {

    public static class Packer {
        /**
         * The scratch array only grows and is reused across calls, so concurrent pack calls on one
         * Packer would write into the same array.
         */
        private byte[] buffer = new byte[1];
        private PacketBuffer writer = new PacketBuffer();

        /**
         * Returns the result of the chosen layout's copyTo call, or -1 for a version other than 0,
         * 1 or 2.
         */
        public int pack(EncodedFrame frame, byte[] out, int version) {
            switch (version) {
                case 0:
                    return packVer0(frame, out);
                case 1:
                    return packVer1(frame, out);
                case 2:
                    return packVer2(frame, out);
                default:
                    return -1;
            }
        }

        /**
         * Version 0 has a 20-byte header: int payload length, long timestamp, int width and int
         * height, followed by the payload. A 1000-byte frame therefore needs 1020 bytes.
         */
        private int packVer0(EncodedFrame frame, byte[] out) {
            int needed = frame.dataLen + 20;
            if (this.buffer.length < needed) {
                this.buffer = new byte[needed];
            }
            this.writer.resetForWrite(this.buffer);
            this.writer.putInt(frame.dataLen).putLong(frame.timestamp);
            this.writer.putInt(frame.width).putInt(frame.height);
            this.writer.putBytes(frame.data, frame.dataLen);
            return this.writer.copyTo(out);
        }

        /**
         * Versions 1 and 2 write a 24-byte header: int header size (always 24 here), long
         * timestamp, short width, short height, four single bytes and int sequence, which is
         * 4+8+2+2+4+4 = 24. Width and height are cut to 16 bits.
         */
        private int packVer1(EncodedFrame frame, byte[] out) {
            int size = frame.dataLen + 24;
            if (this.buffer.length < size) {
                this.buffer = new byte[size];
            }
            this.writer.resetForWrite(this.buffer);
            this.writer.putInt(24).putLong(frame.timestamp);
            this.writer.putShort((short) frame.width).putShort((short) frame.height);
            this.writer.putByte(frame.frameType).putByte(frame.codecType);
            // The fourth single byte is written as zero here; version 2 puts the rotation code in
            // its place.
            this.writer.putByte(frame.layerId).putByte((byte) 0);
            this.writer.putInt(frame.sequence);
            this.writer.putBytes(frame.data, frame.dataLen);
            return this.writer.copyTo(out);
        }

        private int packVer2(EncodedFrame frame, byte[] out) {
            int size = frame.dataLen + 24;
            if (this.buffer.length < size) {
                this.buffer = new byte[size];
            }
            this.writer.resetForWrite(this.buffer);
            this.writer.putInt(24).putLong(frame.timestamp);
            this.writer.putShort((short) frame.width).putShort((short) frame.height);
            this.writer.putByte(frame.frameType).putByte(frame.codecType);
            this.writer.putByte(frame.layerId);
            // A frame rotated 90 degrees stores 1, and any angle other than 90, 180 or 270 stores
            // 0.
            this.writer.putByte(RotationCodec.fromDegrees(frame.rotation));
            this.writer.putInt(frame.sequence);
            this.writer.putBytes(frame.data, frame.dataLen);
            return this.writer.copyTo(out);
        }
    }

    public static class Unpacker {
        private PacketBuffer reader = new PacketBuffer();

        /**
         * Fills the given frame in place and returns the reader position after the payload, or -1
         * for an unknown version or any parse failure.
         */
        public int unpack(byte[] in, int size, EncodedFrame frame, int version) {
            switch (version) {
                case 0:
                    return unpackVer0(in, size, frame);
                case 1:
                    return unpackVer1(in, size, frame);
                case 2:
                    return unpackVer2(in, size, frame);
                default:
                    return -1;
            }
        }

        private int unpackVer0(byte[] in, int size, EncodedFrame frame) {
            try {
                this.reader.resetForRead(in);
                int dataLen = this.reader.getInt();
                // Rejects a payload that is negative, that would not fit after the 20-byte header
                // within the smaller of size and the array length, or that exceeds the frame's
                // data array. For example, size 120 allows at most 100 bytes.
                if (dataLen < 0 || dataLen > Math.min(size, in.length) - 20 || dataLen > frame.data.length) {
                    throw new IllegalArgumentException("invalid data length " + dataLen);
                }
                frame.dataLen = dataLen;
                frame.timestamp = this.reader.getLong();
                frame.width = (short) this.reader.getInt();
                frame.height = (short) this.reader.getInt();
                this.reader.getBytes(frame.data, frame.dataLen);
                return this.reader.position();
            } catch (Exception e) {
                Trace.error("VideoPacket", "unpackVer0 error, in->" + size + ", error->" + e.getMessage());
                return -1;
            }
        }

        private int unpackVer1(byte[] in, int size, EncodedFrame frame) {
            try {
                this.reader.resetForRead(in);
                int headerSize = this.reader.getInt();
                checkHeaderSize(headerSize, in, size, frame);
                // The payload is everything after the header within size, so size 1024 with header
                // 24 gives 1000 bytes.
                frame.dataLen = size - headerSize;
                frame.timestamp = this.reader.getLong();
                frame.width = this.reader.getShort();
                frame.height = this.reader.getShort();
                frame.frameType = this.reader.getByte();
                frame.codecType = this.reader.getByte();
                frame.layerId = this.reader.getByte();
                this.reader.getByte();
                frame.sequence = this.reader.getInt();
                this.reader.getBytes(frame.data, frame.dataLen);
                return this.reader.position();
            } catch (Exception e) {
                Trace.error("VideoPacket", "unpackVer1 error, in->" + size + ", error->" + e.getMessage());
                return -1;
            }
        }

        private int unpackVer2(byte[] in, int size, EncodedFrame frame) {
            try {
                this.reader.resetForRead(in);
                int headerSize = this.reader.getInt();
                checkHeaderSize(headerSize, in, size, frame);
                frame.dataLen = size - headerSize;
                frame.timestamp = this.reader.getLong();
                frame.width = this.reader.getShort();
                frame.height = this.reader.getShort();
                frame.frameType = this.reader.getByte();
                frame.codecType = this.reader.getByte();
                frame.layerId = this.reader.getByte();
                // Only the low two bits are kept, so a stored byte 0x07 still decodes as code 3,
                // which is 270 degrees.
                frame.rotation = RotationCodec.toDegrees((byte) (this.reader.getByte() & 3));
                frame.sequence = this.reader.getInt();
                // skip any header bytes beyond the known fields
                this.reader.seek(headerSize);
                this.reader.getBytes(frame.data, frame.dataLen);
                return this.reader.position();
            } catch (Exception e) {
                Trace.error("VideoPacket", "unpackVer2 error, in->" + size + ", error->" + e.getMessage());
                return -1;
            }
        }

        /**
         * Throws unless the header is at least 24 bytes, size fits within the array, the header
         * fits within size, and the remaining payload fits in the frame's data array.
         */
        private static void checkHeaderSize(int headerSize, byte[] in, int size, EncodedFrame frame) {
            if (headerSize < 24 || size > in.length || headerSize > size
                    || size - headerSize > frame.data.length) {
                throw new IllegalArgumentException("invalid header size " + headerSize);
            }
        }
    }
}
