package com.soldafen.teleprompter_x17.utils;

import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.LogUtils;
import com.soldafen.teleprompter_x17.application.MyApplication;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.mozilla.universalchardet.UniversalDetector;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FileParser {

    private static final String TAG = "FileParser";

    public static String readStringFromDoc(String filePath) {
        StringBuilder sb = new StringBuilder();
        String res =null;
        try {
            Log.e(TAG, "readStringFromDoc: 解析doc文档--->"+filePath);
            FileInputStream in = new FileInputStream(filePath);
            HWPFDocument hwpfDocument = new HWPFDocument(in);
            Range range = hwpfDocument.getRange();
            int paragraphsCount = range.numParagraphs();
            for (int i = 0; i < paragraphsCount; ++i) {
                if (i > 0) {
                    sb.append("\n");
                }
                Paragraph paragraph = range.getParagraph(i);
                String temp = Paragraph.stripFields(paragraph.text());
                String tempHyperlinkResult = managerHyperlink(temp);
                if(tempHyperlinkResult.contains("\u000B")){
                    tempHyperlinkResult = tempHyperlinkResult.replace("\u000B", "\n");
                }
                sb.append(tempHyperlinkResult);
            }
            res=sb.toString();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("doc解析异常-->"+e.getMessage());
        }
        return res;
    }

    public static void readStringFromDoc(String filePath,OnParseListener onParseListener) {
        StringBuilder sb = new StringBuilder();
        try {
            Log.e(TAG, "readStringFromDoc: 解析doc文档--->"+filePath);
            FileInputStream in = new FileInputStream(filePath);
            HWPFDocument hwpfDocument = new HWPFDocument(in);
            Range range = hwpfDocument.getRange();
            int paragraphsCount = range.numParagraphs();
            for (int i = 0; i < paragraphsCount; ++i) {
                if (i > 0) {
                    sb.append("\n");
                }
                Paragraph paragraph = range.getParagraph(i);
                String temp = Paragraph.stripFields(paragraph.text());
                String tempHyperlinkResult = managerHyperlink(temp);
                if(tempHyperlinkResult.contains("\u000B")){
                    Log.e(TAG, "readStringFromDoc:换行符----------");
                    tempHyperlinkResult = tempHyperlinkResult.replace("\u000B", "\n");
                }
                sb.append(tempHyperlinkResult);
            }
            onParseListener.parseOver(sb.toString());
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "readStringFromDoc: doc解析io异常 尝试使用txt解析");
            readStringFromTxt(filePath,onParseListener);
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("doc解析异常-->"+e.toString());
            if(onParseListener != null){
                onParseListener.parseException(e);
            }
        }
    }

    private static void readStringFromTxt(String filePath,OnParseListener onParseListener) {
        String fileEncode = getTextFileCharset(filePath);
        String res = FileIOUtils.readFile2String(filePath,fileEncode);
        onParseListener.parseOver(res);
    }

    private static String managerHyperlink(String temp) {
        if(temp.indexOf(19) == -1 || temp.indexOf(20) == -1){
            return temp;
        }
        int from = 0;
        while(temp.indexOf(19, from) > -1){
            //超链接描述
            int indexS = temp.indexOf(19, from);
            int indexE = temp.indexOf(20,indexS + 1);
            if(indexE < indexS){
                break;
            }
            if(indexE > indexS){
                if(temp.substring(indexS,indexE).contains("HYPERLINK")){
                    temp = temp.substring(0,indexS)+temp.substring(indexE+1);
                } else {
                    from = indexS + 1; // 其他域代码保留，继续找下一个
                }
            }
        }
        if(temp.contains("\u0015")){
            temp = temp.replaceAll("\u0015","");
        }
        return temp;
    }


    public static void readStringFromDocx(String filePath, String type, OnParseListener onParseListener) {
        try (ZipFile docxFile = new ZipFile(filePath)) {
            java.util.zip.ZipEntry zipEntry = docxFile.getEntry("word/document.xml");
            InputStream is = docxFile.getInputStream(zipEntry);
            InputSource inputSource = new InputSource(is);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // MySaxHandler matches the local names "p" and "t", which a parser gives only when
            // it is namespace aware.
            spf.setNamespaceAware(true);
            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // 禁止解析外部实体；解析器不支持时忽略
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            MySaxHandler mySaxHandler = new MySaxHandler(type,onParseListener);
            xmlReader.setContentHandler(mySaxHandler);
            xmlReader.parse(inputSource);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Log.e(TAG, "readStringFromDocx: 异常-111-》"+e.toString());
            if(onParseListener != null){
                onParseListener.parseException(e);
            }
        } catch (SAXException e) {
            e.printStackTrace();
            Log.e(TAG, "readStringFromDocx: 异常-222-》"+e.toString());
            if(onParseListener != null){
                onParseListener.parseException(e);
            }
        } catch (ZipException e){
            Log.e(TAG, "readStringFromDocx: 异常-444-"+e.toString());
            readStringFromDoc(filePath,onParseListener);
        } catch (NullPointerException e){
            e.printStackTrace();
            Log.e(TAG, "readStringFromDocx: 异常-555-"+e.toString());
            if(onParseListener != null){
                onParseListener.parseException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "readStringFromDocx: 异常-333-》"+e.toString());
            if (onParseListener != null){
                onParseListener.parseException(e);
            }
        }
    }

    public static String getTextFileCharset(String filePath) {
        File file = new File(filePath);
        final int BUFFER_SIZE = Integer.MAX_VALUE;
        long fileSize = file.length();
        if (fileSize > BUFFER_SIZE) {
            Log.e(TAG, "getTextFileCharset: file too big...");
            return "UTF-8";
        }
        try {
            FileInputStream inputStream;
            inputStream = new FileInputStream(file);
            byte[] buffer = new byte[(int) fileSize];
            int offset = 0;
            int numRead = 0;
            while (offset < buffer.length && (numRead = inputStream.read(buffer, offset, buffer.length - offset)) >= 0) {
                offset += numRead;
            }
            if (offset != buffer.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
            inputStream.close();
            return detect(buffer);
        } catch (IOException e) {
            return "UTF-8";
        }
    }

    public static String detect(byte[] buffer) {
        UniversalDetector detector = new UniversalDetector(null);
        detector.handleData(buffer, 0, buffer.length);
        detector.dataEnd();
        String charset = detector.getDetectedCharset();
        return charset;
    }

    class SaxBreakOutException extends RuntimeException {

    }

    public static void readStringFromPdf(String filePath, OnParseListener onParseListener) {
        PDFBoxResourceLoader.init(MyApplication.getInstance());

        try {
            /**
             * 加载本地pdf文件
             */
            PDDocument document = PDDocument.load(new File(filePath));
            final int totalPage = document.getNumberOfPages();
            PDFTextStripper stripper = new PDFTextStripper() {
                int currentPage = 0;
                @Override
                protected void startPage(PDPage page) throws IOException {
                    currentPage ++;
                    if(onParseListener != null) onParseListener.parseProgress(totalPage,currentPage);
                    super.startPage(page);
                }

                @Override
                protected void endPage(PDPage page) throws IOException {
                    super.endPage(page);
                }
            };
            stripper.setStartPage(1);//设置转换的开始页
            stripper.setEndPage(document.getNumberOfPages());//设置转换的结束也，最后一页
            String content = stripper.getText(document);//使用PDFTextStripper的getText获取pdf文档，然后生成String
            if(onParseListener != null) {
                onParseListener.parseOver(content);
            }
            document.close();//关闭PDDocument对象
        } catch (Exception e) {
            Log.e(TAG, "readStringFromPdf: pdf解析异常----》"+ e.toString());
            if(onParseListener != null) {
               onParseListener.parseException(e);
            }
            e.printStackTrace();
        }
    }
}
