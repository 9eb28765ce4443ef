/*
 * Import callbacks; MySaxHandler calls parseDocxEnd after the text file is closed and
 * parseException after deleting the partial output.
 */
package com.soldafen.teleprompter_x17.utils;

public interface OnParseListener {
    /** docx文件转txt过程中，导入成功调用此回调方法 */
    void parseDocxEnd();

    /**
     * PDF文件转txt过程中，每开始一页调用此回调方法
     * @param total 总页数
     * @param currentPage 当前页码，从1开始
     */
    void parseProgress(int total, int currentPage);

    /**
     * docx文件转txt过程中，导入出现异常调用此回调方法
     * @param e 出现的异常
     */
    void parseException(Exception e);

    /**
     * text文件导入成功，获取到text文件中的文本内容data
     */
    void parseOver(String data);
}
