/*
 * Builds what a rich-text (HTML) print renders with: a CSS @page rule from the paper settings, an
 * XHTML doctype prelude, and the local paths of the print fonts, downloading any that are missing.
 * Images are handled in two steps that must agree on order. getSrcList reads each img src and
 * resolves it to a fetchable address. parseHtmlImgSrc then writes those addresses back by position
 * and lets a print plugin adjust each one. Both parse with jsoup's XML parser and select
 * "img[src]", so the i-th address lines up with the i-th image.
 */
package kd.bos.print.core.model.widget.runner.util;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.support.util.ReflectionUtils;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.ParseRichImgEvent;
import kd.bos.print.core.service.PrtFont;
import kd.bos.session.EncreptSessionUtils;
import kd.bos.url.UrlService;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * 富文本打印工具类
 */
public class RichTextUtil {

    private static final Log logger = LogFactory.getLog(RichTextUtil.class);

    /**
     * 获取页面样式
     */
    public static StringBuilder getPageHtmlStringBuilder(R1PrintInfo printInfo, boolean isFirst) {
        printInfo.getPaperName();
        printInfo.getOrientation();
        // Paper sizes and margins are stored in tenths of a millimetre and truncated to whole mm
        // by getRealMM, e.g. 2100 becomes 210mm.
        int width = getRealMM(printInfo.getCustomWidth());
        int height = getRealMM(printInfo.getCustomHeight());
        StringBuilder sb = new StringBuilder("@page ");
        // The ":first" variant builds a rule that applies only to the first printed page.
        if (isFirst) {
            sb = new StringBuilder("@page :first ");
        }
        sb.append("{");
        // 先写宽、再写高
        sb.append(" size:").append(width).append("mm ").append(height).append("mm;");
        sb.append("margin-top:").append(getRealMM(printInfo.getMarginTop())).append("mm;");
        sb.append("margin-bottom:").append(getRealMM(printInfo.getMarginBottom())).append("mm;");
        sb.append("margin-left:").append(getRealMM(printInfo.getMarginLeft())).append("mm;");
        sb.append("margin-right:").append(getRealMM(printInfo.getMarginRight())).append("mm;");
        sb.append("}");
        return sb;
    }

    /**
     * 获取字体文件列表，本地不存在的字体先下载
     */
    public static String[] getFontsList() {
        String fontDir = ExecuteService.getFontService().getFontFilesDir();
        List<PrtFont> fonts = ExecuteService.getFontService().getFonts();
        List<String> fontList = new ArrayList<>(fonts.size());
        for (PrtFont prtFont : fonts) {
            String fontPath = fontDir + File.separator + prtFont.getFontFileName();
            File file = new File(fontPath);
            // A font missing even after the download attempt is left out; the path added is always
            // the expected one under the font directory.
            if (!file.exists()) {
                file = ExecuteService.getFontService().downloadFont(prtFont);
            }
            if (file.exists()) {
                fontList.add(fontPath);
            }
        }
        return fontList.toArray(new String[fontList.size()]);
    }

    /**
     * 初始化页面字符串
     */
    public static StringBuilder initPageHtmlString() {
        return new StringBuilder(
                "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns=\"http://www.w3.org/1999/xhtml\">");
    }

    /**
     * 将img的src依次替换为给定的地址
     */
    public static String parseHtmlImgSrc(String prtHtml, List<String> srcList) {
        // Replacement is positional: the i-th img with a src gets srcList.get(i), so srcList needs
        // at least as many entries as images or get throws; null or empty leaves the HTML
        // untouched.
        if (srcList == null || srcList.isEmpty()) {
            return prtHtml;
        }
        PrintPluginProxy pluginProxy = ExecuteContext.get().getPluginProxy();
        Document doc = Jsoup.parse(prtHtml, "", Parser.xmlParser());
        Elements imgList = doc.select("img[src]");
        int i = 0;
        for (Element element : imgList) {
            String src = element.attr("src");
            String newSrc = srcList.get(i);
            // 交给插件处理图片地址
            if (pluginProxy != null) {
                ParseRichImgEvent evt = new ParseRichImgEvent(newSrc);
                pluginProxy.fireParseRichImg(evt);
                newSrc = evt.getImageSrc();
            }
            logger.info("富文本打印图片原始路径：" + src + "，真实路径：" + newSrc);
            element.attr("src", newSrc);
            i++;
        }
        // The result is the XML serialization of the parsed document, so whitespace and markup may
        // differ from the input even where no src changed.
        return doc.toString();
    }

    /**
     * 获取src连接地址
     */
    public static List<String> getSrcList(String prtHtml) {
        // One entry per img carrying a src, in document order, matching what parseHtmlImgSrc
        // expects.
        List<String> srcList = new ArrayList<>(10);
        Document doc = Jsoup.parse(prtHtml, "", Parser.xmlParser());
        Elements imgList = doc.select("img[src]");
        for (Element element : imgList) {
            String src = element.attr("src");
            String newSrc = getActualSrc(src);
            logger.info("富文本打印图片原始路径srclist：" + src + "，真实路径：" + newSrc);
            srcList.add(newSrc);
        }
        return srcList;
    }

    private static String getActualSrc(String src) {
        // Empty or null src is returned as is, so the list keeps one entry per image.
        if (StringUtils.isEmpty(src)) {
            return src;
        }
        if (src.contains("blob:")) {
            src = src.replace("blob:", "");
        }
        // Server base precedence: the client image server from the request context, then the
        // "image.fileserver" system property, then "fileserver".
        String imageServerUrl = System.getProperty("image.fileserver");
        // 优先使用客户端的图片服务器地址
        if (StringUtils.isNotEmpty(RequestContext.get().getClientImageServer())) {
            imageServerUrl = RequestContext.get().getClientImageServer();
        }
        // 如果图片服务器地址为空，则采用文件服务器地址
        if (StringUtils.isBlank(imageServerUrl)) {
            imageServerUrl = System.getProperty("fileserver");
        }
        // 需要保证图片服务器的地址是按照/结尾，否则src截取不生效
        if (StringUtils.isNotBlank(imageServerUrl) && !imageServerUrl.endsWith("/")) {
            imageServerUrl = imageServerUrl + "/";
        }
        if (StringUtils.isNotBlank(imageServerUrl) && src.contains(imageServerUrl)) {
            String path = src.replace(imageServerUrl, "");
            // 通过图片文件服务扩展获取真实路径
            path = FileServiceExtFactory.getImageFileServiceExt().getRealPath(path);
            // The leading slash is dropped so rejoining with the slash-ended base does not double
            // it.
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            return imageServerUrl + path;
        }
        // 通过反射获取图片下载地址前缀
        String downloadPrefix = null;
        // The download prefix comes from calling getDownloadImageFullUrl with an empty argument
        // through reflection; any failure is logged and leaves the prefix null, so src is returned
        // unchanged.
        try {
            Method method = UrlService.class.getDeclaredMethod("getDownloadImageFullUrl", String.class);
            ReflectionUtils.makeAccessible(method);
            downloadPrefix = (String) method.invoke(UrlService.class, "");
        } catch (Exception e) {
            logger.error("富文本图片控件地址修改时调用UrlService异常", e);
        }
        // Only sources under the download prefix have their session part encrypted; all others
        // pass through.
        if (StringUtils.isNotEmpty(downloadPrefix) && src.contains(downloadPrefix)) {
            // 加密地址中的会话信息
            return EncreptSessionUtils.encryptSession(src);
        }
        return src;
    }

    private static int getRealMM(double mmValue) {
        // Integer division after the cast truncates, e.g. 2975 becomes 297, not 298.
        return (int) (mmValue / 10);
    }
}
