/*
 * Drives an NFC reader over a serial port. init opens the port, writes the automatic card-number
 * read command and starts a thread that parses each read into JSON and broadcasts it. Parsing
 * records the raw bytes in hex and, for frames longer than five bytes, checks an XOR checksum,
 * plays a success or error sound, and extracts the card id as high-byte-first hex plus its decimal
 * value. The context, sound pool and sound ids are static, so the constructor and init must run
 * before data arrives; destroy stops the thread, closes the port and releases the sounds.
 */
package com.briretix.hr.q5nfcscanner.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.serialport.SerialPort;

import com.briretix.hr.q5nfcscanner.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class Q5NFCScanner {
    private SerialPort mSerialPort = null;
    private OutputStream mOutputStream;
    private InputStream mInputStream = null;
    private Thread readDataThread;

    /**
     * Static, so every instance shares one pool and a later init replaces it.
     */
    private static SoundPool soundPool;
    private static int success_sound, error_sound;

    private static final String TAG = "Q5Demo";

    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS : ");
    private static Context context;
    private static final String portName = "ttyS2";
    private static final int baudRate = 9600;
    //读取卡号
    private static final byte[] SET_AUTO_READ_CARD_NUMBER_MODE = new byte[]{0x20, 0x00, 0x25, 0x01, 0x00, (byte) 0xDB, 0x03};
    //读取契约
    private static final byte[] SET_AUTO_READ_CARD_CONTEND_MODE = new byte[]{0x20, 0x00, 0x26, 0x04, 0x00, 0x00, 0x01, 0x03, (byte) 0xDF, 0x03};

    public Q5NFCScanner(Context context) {
        // The context is stored statically, so broadcasts from every instance use the most
        // recently constructed one.
        this.context = context;
    }

    public void init(){
        initSoundPool();
        readDataThread = new ReadDataThread();
        try {
            // If opening the port or writing the mode command fails, the thread is created but
            // never started.
            mSerialPort = new SerialPort(new File("dev/" + portName), baudRate);
            mInputStream = mSerialPort.getInputStream();
            mOutputStream = mSerialPort.getOutputStream();
            mOutputStream.write(SET_AUTO_READ_CARD_NUMBER_MODE);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        readDataThread.start();
    }

    public void destroy(){
        // The loop checks the interrupt flag only between reads, so the thread ends once the
        // current read returns.
        readDataThread.interrupt();
        if (mSerialPort != null) {
            mSerialPort.close();
        }
        soundPool.release();
    }

    private class ReadDataThread extends Thread {
        @Override
        public void run() {
            while (!isInterrupted()) {
                if (mInputStream != null) {
                    try {
                        byte[] buff = new byte[64];
                        // Each read is parsed as one complete frame, with len the number of bytes
                        // actually received into the fresh 64-byte buffer.
                        int len = mInputStream.read(buff);
                        sendBroadcast(parseResultData(buff, len));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void initSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        soundPool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(audioAttributes)
                .build();
        // The ids returned by load are what play uses later in parseResultData.
        success_sound = soundPool.load(context, R.raw.success, 1);
        error_sound = soundPool.load(context, R.raw.error, 1);
    }
    

    private static void sendBroadcast(JSONObject jsonObject){
        Intent intent = new Intent();
        intent.setAction(Constants.Q5_NFC_RECEIVER_LISTENER);
        intent.putExtra(Constants.NFC_SCANNER_CARD_DATA, jsonObject.toString());
        // This flag lets the broadcast also reach apps that are in the stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    private static JSONObject parseResultData(byte[] buff, int len){
        JSONObject jsonObject = new JSONObject();
        // 原始值
        JSONUtil.addToJSONObject(jsonObject, Constants.NFC_SCANNER_RESULT, bytes2HexString(subBytes(buff, 0, len), len));
        // Frames of five bytes or fewer carry only the raw hex field and play no sound.
        if (len <= 5) {
            return jsonObject;
        }
        // The checksum covers bytes 1 to len-3 and is compared with byte len-2; for a 7-byte
        // frame, bytes 1 to 4 are checked against byte 5.
        byte bcc = calBCC(subBytes(buff, 1, len - 3));
        // buff[3] is a signed byte, so values of 0x80 and above are not positive and take the
        // error branch.
        if (bcc == buff[len - 2] && buff[3] > 0) {
            soundPool.play(success_sound, 1, 1, 0, 0, 1);
            List<String> results = bytes2HexList(subBytes(buff, 0, len), len);
            // Byte 3 holds the payload length and the payload starts at byte 4.
            int dataLength = Integer.parseInt(results.get(3), 16);
            if (dataLength == 0) return jsonObject;

            List<String> data = results.subList(4, 4 + dataLength);
            // Inside the payload, byte 3 holds the card-id length and the id starts at payload
            // byte 4, which is frame byte 8.
            int cardIdLength = Integer.parseInt(data.get(3), 16);
            if (cardIdLength == 0) return jsonObject;

            List<String> cardId = data.subList(4, 4 + cardIdLength);
            StringBuilder stringBuilder = new StringBuilder();
            //高字节在前
            for (String id : cardId) {
                // Inserting each pair at the front reverses the order: ids 04 A1 B2 become
                // "B2A104".
                stringBuilder.insert(0, id);
            }
            JSONUtil.addToJSONObject(jsonObject, Constants.NFC_SCANNER_CARD_NUMBER_HEX, stringBuilder.toString());
            // The same hex read as an unsigned base-16 number, e.g. "B2A104" gives 11706628.
            JSONUtil.addToJSONObject(jsonObject, Constants.NFC_SCANNER_CARD_NUMBER, new BigInteger(stringBuilder.toString(), 16) + "");
            return jsonObject;
        } else {
            soundPool.play(error_sound, 1, 1, 0, 0, 1);
            return jsonObject;
        }
    }

    /**
     * byte[]转换成十六进制表示字符串
     *
     * @param b    byte[]
     * @param size byte[] 有效长度
     * @return 十六进制表示字符串
     */
    public static String bytes2HexString(byte[] b, int size) {
        // Only the first size bytes are converted, joined by single spaces, e.g. bytes 0x20 0x00
        // give "20 00".
        return bytes2HexList(b, size).stream().collect(Collectors.joining(" "));
    }

    public static List<String> bytes2HexList(byte[] b, int size) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Masking makes negative bytes 0 to 255, so (byte) 0xDB gives "DB" rather than a
            // sign-extended value.
            int v = b[i] & 0xFF;
            String hex = Integer.toHexString(v);
            if (hex != null) {
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                out.add(hex.toUpperCase());
            }
        }
        return out;
    }

    /**
     * 砍数据
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // A negative count, or a range running past the end of src, throws.
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * 校验字节
     */
    public static byte calBCC(byte[] bArray) {
        byte bcc = 0;
        for (byte b : bArray) {
            bcc ^= b;
        }
        // XOR of all bytes, then inverted: 0x01 and 0x02 XOR to 0x03, giving 0xFC; an empty array
        // gives 0xFF.
        return (byte) ~bcc;
    }
}
