/*
 * Loads a copied JSON compat config through CompatManager and makes that manager the one
 * SettingsStore holds. It then asks CodecSelector for a 1280x720 encoder and decoder, and
 * round-trips one EncodedFrame through VideoPacketCodec's Packer and Unpacker, printing what each
 * step gives. Nothing is asserted, so the test fails only if a call throws.
 */
package example.nrtc;

import com.netease.nrtc.compat.CompatInfo;
import com.netease.nrtc.compat.FileCompatItem;
import com.netease.nrtc.compat.convert.CompatManager;
import com.netease.nrtc.compatcore.CompatKeys;
import com.netease.nrtc.parser.JsonConfigParser;
import com.netease.nrtc.settings.SettingsStore;
import com.netease.nrtc.video.EncodedFrame;
import com.netease.nrtc.video.engine.CodecSelector;
import com.netease.nrtc.video.packet.VideoPacketCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The nrtc library at work on Android (Robolectric): mvn -B -ntp test -Dtest=NrtcExample
 * <p>
 * Reads src/test/resources/nrtc-example.json through FileCompatItem and CompatManager (copied to
 * target/nrtc-example, where its cache is kept: a second run reads the cache), chooses the codecs
 * with it, and packs and unpacks a video frame.
 */
@RunWith(RobolectricTestRunner.class)
public class NrtcExample {

    @Test
    public void run() throws Exception {
        File config = new File("target/nrtc-example/compat.json");
        // mkdirs gives false when the folder is already there, as on a second run, so its result
        // is not checked; the copy below fails if the folder could not be made.
        config.getParentFile().mkdirs();
        // REPLACE_EXISTING lets later runs overwrite the earlier copy instead of failing, and
        // COPY_ATTRIBUTES carries over the source file's attributes such as its last-modified
        // time.
        Files.copy(Paths.get("src/test/resources/nrtc-example.json"), config.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        CompatManager manager = new CompatManager(new FileCompatItem(config.getPath(),
                new CompatInfo("example", 1, new JsonConfigParser(CompatKeys::verify))));
        manager.reload(false);
        manager.loadSection(new CompatKeys.CompatEvent(CompatKeys.DEVICE_SECTION.key));
        SettingsStore.setManager(manager);
        System.out.println("config: h264_encoder="
                + manager.find(CompatKeys.H264_ENCODER.key) + ", decoder_codec=" + manager.find(CompatKeys.DECODER_CODEC.key)
                + ", device_mode=" + manager.find(CompatKeys.DEVICE_MODE.key));

        CodecSelector.init();
        // Both selectors return plain int codes, which are printed as they are; the text after
        // them is the legend for reading those codes.
        System.out.println("codecs for 1280x720: encoder " + CodecSelector.selectEncoder(RuntimeEnvironment.getApplication(), 0, 1280, 720, false)
                + ", decoder " + CodecSelector.selectDecoder(0, 1280, 720) + " (1 software encoder, 2 software decoder, 4 hardware)");

        EncodedFrame frame = new EncodedFrame();
        frame.data = "an encoded frame".getBytes();
        // dataLen is 16, the byte count of the text, so the 64-byte packet buffer below holds it
        // together with whatever the packer adds.
        frame.dataLen = frame.data.length;
        frame.width = 1280;
        frame.height = 720;
        frame.rotation = 90;
        byte[] packet = new byte[64];
        // pack returns how many bytes of the packet it filled, and only that many are handed to
        // unpack, which is given the same version 2.
        int size = new VideoPacketCodec.Packer().pack(frame, packet, 2);
        EncodedFrame unpacked = new EncodedFrame();
        // The frame is given a 64-byte buffer to be unpacked into, and the print below reads only
        // dataLen bytes of it, so the buffer's unused tail is left out.
        unpacked.data = new byte[64];
        new VideoPacketCodec.Unpacker().unpack(packet, size, unpacked, 2);
        System.out.println("packet version 2, " + size + " bytes -> " + unpacked.width + "x" + unpacked.height + " rotated "
                + unpacked.rotation + ": " + new String(unpacked.data, 0, unpacked.dataLen));
    }
}
