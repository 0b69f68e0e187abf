/*
 * Robolectric tests that drive the app end to end against a pseudo-terminal pair made by socat.
 * The app side is linked at dev/ttyS2, and the test reads and writes the other end, dev/reader, as
 * if it were the reader device. The tests check three things: a boot broadcast starts
 * NFCScanService; a 7-byte frame is sent when the service is created and each frame written back
 * appears on the main screen as JSON; and destroying the service ends its reading thread and
 * closes the port. The helpers poll with 50 ms sleeps, up to 100 rounds, instead of blocking.
 */
package com.briretix.hr.q5nfcscanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.briretix.hr.q5nfcscanner.services.NFCScanService;
import com.briretix.hr.q5nfcscanner.ui.activity.MainActivity;
import com.briretix.hr.q5nfcscanner.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ScannerAppTest {

    /**
     * The first test expects this frame to yield the hex text of all 14 bytes plus both
     * card-number keys.
     */
    private static final byte[] CARD_FRAME = bytes(0x20, 0x00, 0x25, 0x08, 0x00, 0x00, 0x04, 0x04,
            0xA1, 0xB2, 0xC3, 0xD4, 0xD6, 0x03);

    @Test
    public void bootStartsScanService() {
        Application application = RuntimeEnvironment.getApplication();
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered through the main looper, so it must be idled before the
        // started service can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NFCScanService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsEachFrameFromTheReader() throws Exception {
        // Needs socat on the PATH, and must run before the streams open because dev/reader has to
        // exist.
        Process socat = startReader();
        ServiceController<NFCScanService> service = null;
        try (FileInputStream fromApp = new FileInputStream("dev/reader");
             FileOutputStream toApp = new FileOutputStream("dev/reader")) {
            // onCreate calls startService, but Robolectric only records the intent and does not
            // create the service, so the test builds the service from that intent.
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            Intent started = shadowOf(activity).getNextStartedService();
            assertEquals(NFCScanService.class.getName(), started.getComponent().getClassName());
            service = Robolectric.buildService(NFCScanService.class, started).create();
            // read returns a shorter array if the bytes do not arrive within about 5 s, so a
            // silent scanner fails this assertion instead of hanging.
            assertArrayEquals(bytes(0x20, 0x00, 0x25, 0x01, 0x00, 0xDB, 0x03), read(fromApp, 7));
            TextView screen = activity.findViewById(R.id.result);

            toApp.write(CARD_FRAME);
            String shown = awaitChange(screen, "");
            System.out.println("Main screen after a card read:\n" + shown);
            JSONObject card = new JSONObject(shown);
            assertEquals("20 00 25 08 00 00 04 04 A1 B2 C3 D4 D6 03", card.getString(Constants.NFC_SCANNER_RESULT));
            // The expected hex is the frame's bytes A1 B2 C3 D4 in reverse order, and the decimal
            // string is that hex read as an unsigned number: 0xD4C3B2A1 = 3569595041, which is
            // above Integer.MAX_VALUE.
            assertEquals("D4C3B2A1", card.getString(Constants.NFC_SCANNER_CARD_NUMBER_HEX));
            assertEquals("3569595041", card.getString(Constants.NFC_SCANNER_CARD_NUMBER));
            // The screen must hold exactly Android's JSONObject.toString(4) output, including its
            // key order and indentation.
            assertEquals(card.toString(4), shown);

            // This frame differs from CARD_FRAME only in its next-to-last byte, and the test
            // expects only the raw hex, with no card-number keys.
            toApp.write(bytes(0x20, 0x00, 0x25, 0x08, 0x00, 0x00, 0x04, 0x04, 0xA1, 0xB2, 0xC3, 0xD4, 0xD7, 0x03));
            shown = awaitChange(screen, shown);
            assertEquals("{\"" + Constants.NFC_SCANNER_RESULT + "\":\"20 00 25 08 00 00 04 04 A1 B2 C3 D4 D7 03\"}",
                    new JSONObject(shown).toString());

            toApp.write(bytes(0x20, 0x00, 0x25, 0x00, 0x03));
            // awaitChange only waits for some change, which works because each expected text
            // differs from the one before it.
            shown = awaitChange(screen, shown);
            assertEquals("{\"" + Constants.NFC_SCANNER_RESULT + "\":\"20 00 25 00 03\"}", new JSONObject(shown).toString());
        } finally {
            // service stays null if the test fails before it is built; destroying it runs
            // onDestroy, which destroys the scanner.
            if (service != null) {
                service.destroy();
            }
            socat.destroy();
        }
    }

    @Test
    public void destroyedServiceStopsReadingAndClosesThePort() throws Exception {
        Process socat = startReader();
        try (FileInputStream fromApp = new FileInputStream("dev/reader");
             FileOutputStream toApp = new FileOutputStream("dev/reader")) {
            // Built without an intent; the frame sent on create is read only to drain it.
            ServiceController<NFCScanService> service = Robolectric.buildService(NFCScanService.class).create();
            read(fromApp, 7);
            Thread reader = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> thread.getClass().getName().endsWith("Q5NFCScanner$ReadDataThread"))
                    .findFirst().get();
            // Resolves the link to the real pty path so it can be compared with the canonical
            // paths of open descriptors.
            String port = Files.readSymbolicLink(Paths.get("dev/ttyS2")).toString();

            service.destroy();
            toApp.write(CARD_FRAME);
            // The frame is written after destroy; the thread must have ended within 5 s.
            reader.join(5000);
            assertFalse(reader.isAlive());
            // /proc/self/fd lists this process's open descriptors on Linux; none may still point
            // at the port.
            for (File fd : new File("/proc/self/fd").listFiles()) {
                assertFalse(port.equals(fd.getCanonicalPath()));
            }
        } finally {
            socat.destroy();
        }
    }

    private static Process startReader() throws Exception {
        Files.createDirectories(Paths.get("dev"));
        // Removing a stale link means the wait loop ends only when the new socat has made its
        // link; after about 5 s the method returns anyway.
        Files.deleteIfExists(Paths.get("dev/reader"));
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=dev/ttyS2", "pty,raw,echo=0,link=dev/reader")
                .inheritIO().start();
        for (int i = 0; i < 100 && !Files.exists(Paths.get("dev/reader")); i++) {
            Thread.sleep(50);
        }
        return socat;
    }

    private static byte[] read(FileInputStream in, int count) throws Exception {
        for (int i = 0; i < 100 && in.available() < count; i++) {
            Thread.sleep(50);
        }
        // On timeout, fewer bytes than requested are read, so the caller's comparison fails rather
        // than blocking.
        byte[] got = new byte[Math.min(count, in.available())];
        in.read(got);
        return got;
    }

    private static String awaitChange(TextView screen, String before) throws InterruptedException {
        for (int i = 0; i < 100 && screen.getText().toString().equals(before); i++) {
            Thread.sleep(50);
            // Idling after each sleep runs UI updates posted to the main looper, so a change can
            // become visible.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.getText().toString();
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so 0xA1 becomes -95; this lets frames be written as
            // readable hex ints.
            result[i] = (byte) values[i];
        }
        return result;
    }
}
