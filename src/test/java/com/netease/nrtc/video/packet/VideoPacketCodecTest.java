/*
 * Round-trips an EncodedFrame through VideoPacketCodec's Packer and Unpacker for header versions 0
 * to 2, and checks that bad versions, lengths and header sizes give -1. The fields depend on the
 * version: version 0 carries payload, timestamp and size; 1 adds sequence and codec type; 2 adds
 * rotation. A field a version lacks unpacks as 0.
 */
package com.netease.nrtc.video.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.netease.nrtc.video.EncodedFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPacketCodecTest {
    private final byte[] payload = {1, 2, 3, 4, 5};

    private EncodedFrame frame() {
        EncodedFrame frame = new EncodedFrame();
        frame.data = payload.clone();
        frame.dataLen = payload.length;
        frame.timestamp = 123456789L;
        frame.width = 640;
        frame.height = 480;
        frame.frameType = 1;
        frame.codecType = 4;
        frame.layerId = 2;
        frame.sequence = 77;
        frame.rotation = 270;
        return frame;
    }

    /**
     * Target frame with a 16-byte buffer, large enough for the 5-byte payload.
     */
    private static EncodedFrame empty() {
        EncodedFrame frame = new EncodedFrame();
        frame.data = new byte[16];
        return frame;
    }

    @Test
    public void versionsZeroToTwoRoundTrip() {
        for (int version = 0; version <= 2; version++) {
            byte[] packet = new byte[64];
            int size = new VideoPacketCodec.Packer().pack(frame(), packet, version);
            EncodedFrame out = empty();
            assertEquals(size, new VideoPacketCodec.Unpacker().unpack(packet, size, out, version));
            assertArrayEquals(payload, Arrays.copyOf(out.data, out.dataLen));
            assertEquals(123456789L, out.timestamp);
            assertEquals(640, out.width);
            assertEquals(480, out.height);
            assertEquals(version == 0 ? 0 : 77, out.sequence);
            assertEquals(version == 0 ? 0 : 4, out.codecType);
            assertEquals(version == 2 ? 270 : 0, out.rotation);
        }
        // Version 0 packs a 20-byte header in front of the payload, 25 bytes here.
        assertEquals(20 + payload.length, new VideoPacketCodec.Packer().pack(frame(), new byte[64], 0));
    }

    @Test
    public void badHeadersAndVersionsAreRefused() {
        byte[] packet = new byte[64];
        int size = new VideoPacketCodec.Packer().pack(frame(), packet, 2);
        VideoPacketCodec.Unpacker unpacker = new VideoPacketCodec.Unpacker();
        // Unpacking with version 3 fails, and so does a length 1000 bytes longer than what was
        // packed.
        assertEquals(-1, unpacker.unpack(packet, size, empty(), 3));
        assertEquals(-1, unpacker.unpack(packet, size + 1000, empty(), 2));
        packet[3] = 20; // header size under 24
        assertEquals(-1, unpacker.unpack(packet, size, empty(), 2));
        assertEquals(-1, new VideoPacketCodec.Packer().pack(frame(), packet, 3));

        size = new VideoPacketCodec.Packer().pack(frame(), packet, 0);
        // One byte short of the version 0 packet fails, so the unpacker needs the whole payload.
        assertEquals(-1, unpacker.unpack(packet, size - 1, empty(), 0));
    }
}
