/*
 * Streams SAX events into a plain text file at destPath. startDocument creates the file and a
 * fresh buffer, each "p" element start adds a newline separator, and each "t" element end moves
 * the collected character text into the buffer. The buffer is written to the file in chunks when
 * it grows large, and once more at endDocument, which then closes the file and notifies the
 * listener. The buffer, the pending text and the open RandomAccessFile are shared across
 * callbacks, so one handler serves one parse at a time. Any caught failure goes through
 * throwException, which deletes the output and reports it.
 */
package com.soldafen.teleprompter_x17.utils;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX解析文件类
 *
 */

public class MySaxHandler extends DefaultHandler {

    private static final String TAG = "MySaxHandler";

    private File file; //创建的txt文件

    /**
     * Replaced or nulled on a flush; startDocument resets it so each document starts with an empty
     * buffer.
     */
    private StringBuilder stringBuilder = new StringBuilder(); //写入TXT时操作的字符缓冲流
    /**
     * Opened lazily by the first write and kept open until closeIO, so every chunk goes through
     * the same handle.
     */
    private RandomAccessFile raf; // 写入TXT时操作的字节缓冲流

    /**
     * Gathers characters() output across calls, since SAX may split one text run into several
     * calls.
     */
    private String content = ""; // 每个标签间的text文本

    private String destPath; // 生成的txt文件的路径

    /**
     * Keeps the first paragraph from getting a leading newline, so paragraphs "A" and "B" become
     * "A\nB".
     */
    private boolean isFirstGraph = true; // 标记是否为第一个段落

    private OnParseListener onParseListener;

    private boolean failed; // 解析或写入失败，不再报告成功

    public MySaxHandler(String destPath, OnParseListener parseListener) {
        this.destPath = destPath;
        this.onParseListener = parseListener;
    }

    public void setOnParseOver(OnParseListener parseListener){
        this.onParseListener = parseListener;
    }

    @Override
    public void startDocument() {
        try {
            super.startDocument();

            Log.e(TAG, "startDocument: 文档解析开始----");

            file = createFile(this.destPath);

            stringBuilder = new StringBuilder();
            raf = null;
            isFirstGraph = true;
            failed = false;
        } catch (SAXException e) {
            throwException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void endDocument() {

        try {
            super.endDocument();

            Log.e(TAG, "endDocument: 文档解析结束----");

            // 如果stringBuilder里面还有内容，写入文件
            if (stringBuilder.toString().length() > 0)
                writeTxtToFile(stringBuilder.toString(), file);

            // Closing comes before the callback, so the listener is told only after the last chunk
            // is written.
            closeIO();

            if (onParseListener != null && !failed){
                onParseListener.parseDocxEnd();
            }
        } catch (SAXException e) {
            throwException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);

        // Text is only collected here; it reaches the buffer when a "t" element ends.
        content += new String(ch, start, length);

    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        try {
            super.startElement(uri, localName, qName, attributes);

            // p 标签处理,换行符换行
            if ("p".equals(localName)) {
                // Flushes once the buffer passes 100 * 1024 = 102400 chars, checked only at
                // paragraph starts, so a chunk can exceed that by one paragraph's text.
                if (stringBuilder.length() > 100 * 1024) {
                    writeTxtToFile(stringBuilder.toString(), file);
                    stringBuilder = null;
                }

                if (stringBuilder == null) {
                    stringBuilder = new StringBuilder();
                }

                // After a flush isFirstGraph is already false, so the new buffer begins with the
                // separator and the chunks join correctly in the file.
                if (!isFirstGraph) {
                    stringBuilder.append("\n");
                }

                isFirstGraph = false;

            } else if ("t".equals(localName)) {
                // Text outside a "t" element, such as a field's code, is not shown.
                content = "";
            }
        } catch (SAXException e) {
            throwException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        try {
            super.endElement(uri, localName, qName);

            // Pending text is cleared after it is appended, so the next run starts empty.
            if ("t".equals(localName)) {
                stringBuilder.append(content);
                content = "";
            }

        } catch (SAXException e) {
            throwException(e);
            e.printStackTrace();
        }
    }

    /**
     * 在指定文件夹下创建txt文件
     *
     * @param destPath 完整的文件全路径
     */
    private File createFile(String destPath) {
        Log.e(TAG, "createFile: 文件路径-----》" + destPath);
        File file = null;
        try {
            file = new File(destPath);
            // An existing file is not truncated; writes seek to its end, so new text follows any
            // earlier content.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (Exception e) {
            throwException(e);
            e.printStackTrace();
        }

        return file;
    }

    /**
     * 将字符串追加到txt文件
     */
    public void writeTxtToFile(String strContent, File file) {
        try {
            // 第一次的时候创建随机读取流
            if (raf == null) {
                // Mode "rwd" sends each write's content synchronously to the storage device.
                RandomAccessFile raf = new RandomAccessFile(file, "rwd");//不能是只读的
                this.raf = raf;
            }

            // 将指针移到末尾
            raf.seek(file.length());
            // 写入数据
            raf.write(strContent.getBytes());

        } catch (Exception e) {
            throwException(e);
            e.printStackTrace();
        }
    }

    // 关闭IO流
    public void closeIO() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                Log.e(TAG, "closeIO: io close异常-------->" + e.toString());
                e.printStackTrace();
            }
        }
    }

    public void throwException(Exception e) {
        Log.e(TAG, "throwException: 出现异常----" + e.toString());
        failed = true;
        // Deletes the partial output, reports the error, then closes the file.
        if (FileUtils.isFileExists(destPath)) {
            FileUtils.delete(destPath);
        }
        if (onParseListener != null){
            onParseListener.parseException(e);
        }
        closeIO();
    }
}
