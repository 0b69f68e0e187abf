/*
 * Stand-in for the android.serialport library, which the registry here does not serve and whose
 * native part loads only on Android: it sets the line to raw at the given baud rate with stty and
 * opens the device node as plain streams.
 */
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    public SerialPort(File device, int baudrate) throws IOException {
        try {
            Process stty = new ProcessBuilder("stty", "-F", device.getPath(), String.valueOf(baudrate), "raw", "-echo")
                    .inheritIO().start();
            if (stty.waitFor() != 0) {
                throw new IOException("stty failed on " + device);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        inputStream = new FileInputStream(device);
        outputStream = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
