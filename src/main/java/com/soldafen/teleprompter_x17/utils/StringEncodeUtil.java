/*
 * Helpers that test which character sets can represent a given string.
 */
package com.soldafen.teleprompter_x17.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StringEncodeUtil {
    /**
     * 判断字符串是否为GBK编码
     */
    public static boolean isGBK(String string) throws UnsupportedEncodingException {
        // Encodes to GBK bytes, decodes them as GBK, and reports whether the round trip gives
        // back the same string.
        return string.equals(new String(string.getBytes("GBK"), "GBK"));
    }

    /**
     * 判断文本的编码格式
     *
     * @param str 文本内容
     * @return 编码格式
     */
    public static String getEncode(String str) {
        List<Charset> charsetList = new ArrayList<>();
        charsetList.add(StandardCharsets.UTF_8);
        charsetList.add(Charset.forName("GB18030"));
        charsetList.add(Charset.forName("GBK"));
        charsetList.add(StandardCharsets.US_ASCII);
        charsetList.add(StandardCharsets.ISO_8859_1);
        charsetList.add(StandardCharsets.UTF_16BE);
        charsetList.add(StandardCharsets.UTF_16LE);
        charsetList.add(StandardCharsets.UTF_16);
        // The first charset whose encoder accepts the whole string wins, so "abc" yields "UTF-8"
        // although ASCII also fits; "unknown" comes back only if none accepts it.
        for (Charset charset : charsetList) {
            if (charset.newEncoder().canEncode(str)) {
                return charset.name();
            }
        }
        return "unknown";
    }
}
