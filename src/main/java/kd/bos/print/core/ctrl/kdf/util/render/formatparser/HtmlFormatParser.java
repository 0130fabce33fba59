/*
 * Turns a string of simple HTML-like markup into an AttributedString for printing: tags are
 * stripped, the remaining text is collected, and each supported tag (font with size, color and
 * face, or b, i, u, s) becomes a styled character range. parse resets the per-call state and calls
 * buildText. buildText first calls readTags, which splits the source into tag and text sections
 * through getNextSect and pairs open tags with end tags. It then calls buildStyles, which turns
 * the paired tags into attribute ranges and cuts overlapping ranges into non-overlapping pieces
 * through reGroupStyles. Finally it applies the default style to the whole text and each piece on
 * top of it, and any syntax or unsupported-content problem is raised as HtmlFormatParseException.
 */
package kd.bos.print.core.ctrl.kdf.util.render.formatparser;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Stack;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.kdf.util.render.util.Tools;
import kd.bos.print.core.ctrl.kdf.util.style.ShareStyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * <p>html文本样式解析
 * 文件名：HtmlFormatParser.java<p>
 */
public class HtmlFormatParser implements IParser{
    /**
     * The markup being scanned; getNextSect reassigns it through Tools.htmlCode on each call, and
     * pos indexes into that value.
     */
    private String source;
    /**
     * Open tags that have been closed, each carrying its text range, pushed in the order their end
     * tags appear; buildStyles pops them, so it sees the last-closed tag first.
     */
    private Stack stackTag;
    /**
     * Final non-overlapping styled segments filled by addDefaultStyle and read by buildText.
     */
    private ArrayList indexStyles;
    /**
     * Plain text with all tags removed and text sections decoded; every tag range indexes into
     * this text.
     */
    private StringBuilder bufSource;
    /**
     * Set by getNextSect to tell readTags whether the section just returned was a tag body or
     * text.
     */
    private boolean isTag;
    /**
     * Scan position in source, the index of the next unread character.
     */
    private int pos;
    /**
     * Length of text appended so far to bufSource, and so the text offset at which a tag met now
     * begins.
     */
    private int count;
    /**
     * Default style passed to parse; it is applied to the whole text and combined into every
     * segment.
     */
    private Style style;

    public HtmlFormatParser() {
        pos = 0;
        isTag = false;
        stackTag = new Stack();
        bufSource = new StringBuilder();
        indexStyles = new ArrayList();
    }

    /**
     * Resets all per-call state so one instance can parse successive strings without carrying over
     * tags, text or positions from an earlier call.
     */
    private void prepare(){
        source = null;
        count = 0;
        style=null;

        pos = 0;
        isTag = false;

        stackTag.clear();
        bufSource = new StringBuilder();
        indexStyles.clear();
    }

    /**
     * Returns null for null or whitespace-only input, and otherwise the result of buildText, which
     * is also null when the markup holds no text.
     */
    @Override
    public AttributedString parse(String source,Style style){

        // prepare must run before the fields are assigned, since it clears source and style.
        prepare();
        this.source = source;
        this.style = style;
        if (null == this.source  ||  this.source.trim().length()==0){
            return null;
        }

        return buildText();
    }

    /**
     * 读取源字符串中的每一段，是标签段还是文本段，记录标签段的开始位置和结束位置
     */
    private void readTags(){
        // Local stack of tags waiting for their end tag; the next end tag must match its top,
        // which enforces proper nesting.
        Stack openTags = new Stack();
        IndexTag tag = null ;

        while (hasNext()){
            String sect = getNextSect();

            if (isTag){
                // A tag's begin index is count, the number of text characters read so far. For
                // "ab<b>cd</b>", the b tag gets begin 2, and when "</b>" arrives after "cd" it
                // gets end 4, the range [2,4) in bufSource.
                tag = new IndexTag(sect,count);

                if (tag.isEndTag()){
                    IndexTag openTag = openTags.isEmpty() ? null : (IndexTag)openTags.pop();
                    if (openTag == null) {
                        throw new HtmlFormatParseException(String.format(ResManager.loadKDString("源文本中有HTML语法错误，标签\"%s\"尚未开始就已经结束", "HtmlFormatParser_10", "bos-print-core", new Object[0]),tag.getTagName()));
                    }

                    // Names are compared case-insensitively and must match, so "<b><i></b></i>"
                    // fails at "</b>" because i is on top.
                    if (!openTag.getTagName().equalsIgnoreCase(tag.getTagName())) {
                        throw new HtmlFormatParseException(String.format(ResManager.loadKDString("源文本中有HTML语法错误，标签\"%1$s\"与结束标签\"%2$s\"不匹配", "HtmlFormatParser_11", "bos-print-core", new Object[0]),openTag.getTagName(),tag.getTagName()));
                    }

                    // The range end is exclusive: it is the text length read when the end tag
                    // appeared.
                    openTag.setEndIndex(tag.getBeginIndex());
                    stackTag.push(openTag);
                }else {
                    openTags.push(tag);
                }
            } else {
                // Length is counted after getNextSect has decoded the text, so indices refer to
                // bufSource, not to the raw source.
                bufSource.append(sect);
                count += sect.length();
            }
        }

        if (!openTags.isEmpty()){
            throw new HtmlFormatParseException(String.format(ResManager.loadKDString("源文本中有HTML语法错误，未结束标签数目：%s", "HtmlFormatParser_12", "bos-print-core", new Object[0]),openTags.size()));
        }
    }

    /**
     * 根据标签构建样式
     */
    private void buildStyles(){
        // Work list of attribute ranges, one per tag at first, which the second loop splits until
        // no two ranges overlap.
        LinkedList styleList = new LinkedList();

        while (false == stackTag.isEmpty()){
            IndexTag tag = (IndexTag)stackTag.pop();
            // Each tag starts from an empty attribute set and carries only what it sets; the
            // default style is combined in later by addDefaultStyle.
            StyleAttributes styleAttris = Styles.getEmptySA();

            if (tag.getTagName().equalsIgnoreCase("font")){//Font标签
                String strSize = tag.getAttribute("size");
                if (strSize !=null && strSize.trim().length()>0){
                    try {
                        // size must be a plain integer; a value such as "12pt" throws and is
                        // wrapped in HtmlFormatParseException.
                        int iSize = Integer.parseInt(strSize);
                        styleAttris.setFontSize(iSize);
                    }catch (Exception err){
                        throw new HtmlFormatParseException(ResManager.loadKDString("HTML语法错误，Font节点的size属性必须是数字", "HtmlFormatParser_5", "bos-print-core", new Object[0]),err);
                    }
                }

                String strColor = tag.getAttribute("color");
                if (strColor !=null && strColor.trim().length()>0){
                    styleAttris.setFontColor(parseColor(strColor));
                }

                String strFace = tag.getAttribute("face");
                if (strFace !=null && strFace.trim().length()>0){
                    styleAttris.setFontName(strFace.trim());
                }

            }else if (tag.getTagName().equalsIgnoreCase("b") ) {//粗体
                styleAttris.setBold(true);
            }else if (tag.getTagName().equalsIgnoreCase("i") ) {//斜体
                styleAttris.setItalic(true);
            }else if (tag.getTagName().equalsIgnoreCase("u") ) {//下划线
                styleAttris.setUnderline(true);
            }else if (tag.getTagName().equalsIgnoreCase("s") ) {//删除线
                styleAttris.setStrikeThrough(true);
            } else {
                // Any other tag name, including ordinary HTML such as p or span, stops the parse.
                throw new HtmlFormatParseException(String.format(ResManager.loadKDString("发现不支持的标签：%s", "HtmlFormatParser_6", "bos-print-core", new Object[0]),tag.getTagName()));
            }

            styleList.add(new IndexAttributes(styleAttris,tag.getBeginIndex(),tag.getEndIndex()));
        }

        ArrayList listAttrises = new ArrayList();
        // Compares the head range with each remaining range. On the first overlap, the up to three
        // pieces from reGroupStyles are appended at the tail so they are checked again against the
        // rest, and the head is dropped. Only a head that overlaps nothing becomes final.
        while(!styleList.isEmpty()){
            IndexAttributes attris = (IndexAttributes)styleList.removeFirst();

            int endIndex = styleList.size();
            int i=0;
            for (i=0;i<endIndex;i++){
                IndexAttributes tempAttris = (IndexAttributes)styleList.get(i);

                IndexAttributes[] arrayAttris = reGroupStyles(attris,tempAttris);
                if (arrayAttris==null){
                    continue;
                } else  {
                    for (int j=0;j<arrayAttris.length;j++){
                        if (arrayAttris[j]!=null){
                            styleList.addLast(arrayAttris[j]);
                        }
                    }
                    // Removes the partner at i; the head already left through removeFirst, so only
                    // the pieces of both remain.
                    styleList.remove(i);
                    break;
                }
            }
            // i equals endIndex only when the loop ran to the end without a break, meaning the
            // head overlaps no other range.
            if (i==endIndex) {
                listAttrises.add(attris);
            }
        }

        addDefaultStyle(listAttrises);
    }

    /**
     * 为排重后的所有的原始文本段落添加最外层的字体等样式
     * @param listAttrises 排重后的所有原始文本段落
     */
    private void addDefaultStyle(ArrayList listAttrises){
        ShareStyleAttributes defStyle = style;
        for (int i=0;i<listAttrises.size();i++){
            IndexAttributes ia = (IndexAttributes)listAttrises.get(i);
            // Each segment becomes a full Style built from its tag attributes followed by the
            // default style, over the segment's unchanged range.
            IndexStyle isTemp = new IndexStyle(Styles.getStyle(new ShareStyleAttributes[]{ia.getAttris(),defStyle}) , ia.getBeginIndex(),ia.getEndIndex());

            indexStyles.add(isTemp);
        }
    }

    /**根据新加入的样式重新分段,标签嵌套的输出处理
     * 将两个样式拆分为多段，主要情况有：段无重合、段有重合、包含、完全重合
     */
    private IndexAttributes[] reGroupStyles(IndexAttributes iaMain,IndexAttributes iaNext){
        // Ranges are half-open, so touching ranges such as [0,3) and [3,5) count as disjoint and
        // return null.
        if (iaMain.getBeginIndex() >= iaNext.getEndIndex() || iaMain.getEndIndex() <=iaNext.getBeginIndex() ) {//段完全不重合
            return null;
        } else {
            // Slot 0 holds the leading piece, slot 1 the overlap and slot 2 the trailing piece;
            // slots 0 and 2 stay null when nothing is left on that side.
            IndexAttributes[] attris = new IndexAttributes[3];//最多能拆为3段

            // When iaMain contains iaNext, equal ranges included, the two swap so the inner
            // range's attributes come first in the mergeSSA array; the piece ranges come out the
            // same either way.
            if (iaMain.getEndIndex()>=iaNext.getEndIndex() && iaMain.getBeginIndex() <=iaNext.getBeginIndex() ){
                //iaMain包含iaNext时调换两个样式的顺序
                IndexAttributes temp = iaMain;
                iaMain = iaNext ;
                iaNext = temp;
            }

            // The overlap is [larger begin, smaller end).
            int newBeginIndex = iaMain.getBeginIndex()>iaNext.getBeginIndex()?iaMain.getBeginIndex():iaNext.getBeginIndex();
            int newEndIndex= iaMain.getEndIndex()<iaNext.getEndIndex()?iaMain.getEndIndex():iaNext.getEndIndex();

            //拆分重叠段
            ShareStyleAttributes sa = Styles.mergeSSA(new ShareStyleAttributes[]{iaMain.getAttris(),iaNext.getAttris()});

            IndexAttributes ia = new IndexAttributes(sa,newBeginIndex,newEndIndex);

            attris[1] = ia;

            //补充前端段
            if (iaMain.getBeginIndex()<iaNext.getBeginIndex()){
                if (iaMain.getBeginIndex()<newBeginIndex){
                    attris[0] = new IndexAttributes(iaMain.getAttris(),iaMain.getBeginIndex(),newBeginIndex);
                }
            }else{
                if (iaNext.getBeginIndex()<newBeginIndex){
                    attris[0]= new IndexAttributes(iaNext.getAttris(),iaNext.getBeginIndex(),newBeginIndex);
                }
            }

            //补充后端段
            if (iaMain.getEndIndex()>iaNext.getEndIndex()){
                if (iaMain.getEndIndex()>newEndIndex){
                    attris[2] = new IndexAttributes(iaMain.getAttris(),newEndIndex,iaMain.getEndIndex());
                }
            }else {
                if (iaNext.getEndIndex()>newEndIndex){
                    attris[2] = new IndexAttributes(iaNext.getAttris(),newEndIndex,iaNext.getEndIndex());
                }
            }

            return attris;
        }
    }

    /**
     * 从源字符串中解析标签，把Html标签转化为样式
     */
    private AttributedString buildText(){
        // readTags fills bufSource and stackTag, which the emptiness check and buildStyles rely
        // on.
        readTags();

        // Markup that has tags but no text, such as "<b></b>", returns null here.
        if (bufSource.length()==0) return null;//没有可显示的文本

        buildStyles();

        AttributedString as = new AttributedString(bufSource.toString());
        // Default attributes cover the whole text first; each segment's attributes below replace
        // them only within that segment's range.
        as.addAttribute(TextAttribute.FONT, style.getKDFont());

        // Underline and strikethrough are only switched on: a segment can add them, but nothing
        // here removes one set by the default style.
        if (style.isUnderline()){
            as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON );
        }

        if (style.isStrikeThrough()){
            as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON );
        }

        if (style.getFontColor()!=null){
            as.addAttribute(TextAttribute.FOREGROUND, style.getFontColor());
        }

        for (int i=0;i<indexStyles.size();i++){
            IndexStyle is = (IndexStyle)indexStyles.get(i);

            if (is.getStyle().isUnderline()){
                as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON , is.getBeginIndex(), is.getEndIndex());
            }
            if (is.getStyle().isStrikeThrough()){
                as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON , is.getBeginIndex(), is.getEndIndex());
            }
            if (is.getStyle().getFontColor()!=null){
                as.addAttribute(TextAttribute.FOREGROUND, is.getStyle().getFontColor() , is.getBeginIndex(), is.getEndIndex());
            }

            // FONT is set on every segment, so each segment's font replaces the default font
            // inside its range.
            as.addAttribute(TextAttribute.FONT, is.getStyle().getKDFont(), is.getBeginIndex(), is.getEndIndex());
        }
        return as;
    }

    /**
     * 从源字符串中取出下一段，返回值为下一段的内容，该函数将Html转义符也根据情况给转换了过来
     */
    private String getNextSect(){
        // Tools.htmlCode is applied to the whole source on every call before scanning, and pos is
        // taken as an index into its result.
        source = Tools.htmlCode(source);

        String strResult;

        if (source.startsWith("<",pos)){//是标签
            isTag = true;

            // A tag runs from the '<' at pos to the first '>' after it.
            int tagEndIndex = source.indexOf('>', pos);

            if (tagEndIndex<0){
                throw new HtmlFormatParseException(String.format(ResManager.loadKDString("发现未结束的HTML标签，段起始位置：%s", "HtmlFormatParser_7", "bos-print-core", new Object[0]),pos));
            }

            // A second '<' before that '>' means one tag is opened inside another, as in "<b<i>",
            // and is rejected; any match found is above zero because the search starts at pos+1.
            int tagIndex = source.indexOf('<', pos + 1);
            if (tagIndex>0 && tagEndIndex>=tagIndex){
                throw new HtmlFormatParseException(String.format(ResManager.loadKDString("输入的源字符串中有HTML语法错误，段起始位置为：%s：", "HtmlFormatParser_8", "bos-print-core", new Object[0]),pos));
            }

            // Only the tag body without brackets is returned, such as "font size=2" or "/font",
            // and pos moves past the '>'.
            strResult = source.substring(pos+1,tagEndIndex);
            pos=tagEndIndex+1;
        } else {//取紧跟着的非标签文本
            isTag = false;

            // A text run ends at the next '<' or at the end of the source.
            int endIndex =source.indexOf('<', pos);
            if (endIndex < 0) {
                endIndex=source.length();
            }

            // A '>' inside a text run has no opening '<', so it is rejected as a syntax error.
            int endTagIndex =source.indexOf('>', pos);
            if (endTagIndex>=0 && endTagIndex<=endIndex){
                throw new HtmlFormatParseException(String.format(ResManager.loadKDString("输入的源字符串中有HTML语法错误，段起始位置为：%s", "HtmlFormatParser_8", "bos-print-core", new Object[0]),pos));
            }

            strResult = source.substring(pos, endIndex);
            // Only text sections are decoded; tag bodies are returned unchanged.
            strResult = Tools.htmlDecode(strResult);

            pos = endIndex;
        }

        return strResult;
    }

    /**源文本中是否还有未读取的段
     */
    private boolean hasNext(){
        // Each getNextSect call moves pos forward by at least one character, so the loop in
        // readTags always ends.
        return pos < source.length()   ;
    }

    /**解析字体颜色，例如 #00ff99
     */
    private Color parseColor(String strColor){
        Color color = null;
        try{
            // Characters 1–2, 3–4 and 5–6 are read as hex red, green and blue, and the first
            // character is skipped without a check. "#00ff99" gives Color(0,255,153); shorter
            // strings or non-hex digits throw and are wrapped.
            String strR=strColor.substring(1,3);
            String strG=strColor.substring(3,5);
            String strB=strColor.substring(5,7);

            color = new Color(Integer.parseInt(strR,16),Integer.parseInt(strG,16),Integer.parseInt(strB,16));
        }catch (Exception err){
            throw new HtmlFormatParseException(ResManager.loadKDString("输入的颜色表达式不合法，正确格式如：#00ff99", "HtmlFormatParser_9", "bos-print-core", new Object[0]), err);
        }

        return color;
    }

    /**带位置信息的Html格式标签，例如：&lt;font size="2" color='#ff00cc'&gt;&lt;/font&gt;
     */
    static final class IndexTag {
        private String strTag;
        private int beginIndex;
        private int endIndex;

        /**
         * beginIndex is the bufSource offset where the tag appears, and endIndex stays -1 until
         * readTags meets the matching end tag. The body is trimmed, so outer spaces don't affect
         * the name.
         */
        public IndexTag(String tag,int iPos){
            beginIndex = -1;
            endIndex = -1;
            strTag = tag.trim();
            beginIndex = iPos ;
        }

        /**取出标签的名称
         */
        public String getTagName(){
            if (isEndTag()){
                // An end tag's name drops the leading '/'; names are lowercased with the default
                // locale.
                return strTag.substring(1).toLowerCase(Locale.getDefault());
            }

            // The name ends at the first space, so "font size=2" yields "font".
            int nameEnd = strTag.indexOf(" ");
            if (nameEnd < 0) nameEnd =strTag.length();

            return strTag.substring(0,nameEnd).toLowerCase(Locale.getDefault());
        }

        /**取出参数值
         */
        public String getAttribute(String item){
            String strResult=null;

            // Matches item followed directly by '=', with the case exactly as given; itemPos must
            // be above 0, so a match at the very start is ignored. In font size="2"
            // color='#ff00cc', size= is at 5 and the value runs from 10 to the space at 13, giving
            // "2" once the first and last characters are stripped.
            int itemPos = strTag.indexOf(item+"=");
            if (itemPos > 0){
                int beginIndex = strTag.indexOf("=",itemPos)+1;

                int endIndex =strTag.indexOf(" ",beginIndex+1);
                if (endIndex < 0) endIndex =strTag.length();

                strResult = strTag.substring(beginIndex,endIndex);
                if (strResult.startsWith("\"") || strResult.startsWith("'")){
                    strResult = strResult.substring(1,strResult.length()-1);
                }
            }

            return strResult;
        }

        /**得到标签在文本中的开始位置
         */
        public int getBeginIndex() {
            return beginIndex;
        }

        /**原始标签字符串
         */
        public String getStrTag() {
            return strTag;
        }

        /**是否是结尾标签
         */
        public boolean isEndTag(){
            return strTag.startsWith("/");
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int i) {
            this.endIndex = i;
        }

        public void setBeginIndex(int i) {
            this.beginIndex = i;
        }

     }

    /**包含段信息的类
     */

    static final class IndexStyle{
        private Style style;
        private int beginIndex;
        private int endIndex;

        public IndexStyle(Style style,int iBegin,int iEnd){
            this.style = style;
            beginIndex = iBegin;
            endIndex = iEnd;
        }

        public IndexStyle(IndexAttributes ia){
            beginIndex = ia.getBeginIndex(); ;
            endIndex = ia.getEndIndex();
            style = Styles.getStyle(new ShareStyleAttributes[]{ia.getAttris()});
        }

        public int getBeginIndex() {
            return beginIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public Style getStyle() {
            return style;
        }
    }

    /**包含段信息的类
     */
    static final class IndexAttributes {
        private ShareStyleAttributes attris;
        private int beginIndex;
        private int endIndex;

        public IndexAttributes(ShareStyleAttributes attris,int iBegin,int iEnd){
            this.attris = attris;
            beginIndex = iBegin;
            endIndex = iEnd;
        }

        public ShareStyleAttributes getAttris() {
            return attris;
        }

        public int getBeginIndex() {
            return beginIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setBeginIndex(int i) {
            this.beginIndex = i;
        }

        public void setEndIndex(int i) {
            this.endIndex = i;
        }

        public void setAttris(ShareStyleAttributes attributes) {
            this.attris = attributes;
        }
    }

    /**
     * Unchecked exception carrying the localized message for every syntax, nesting,
     * unsupported-tag, number or color error, so callers of parse need no throws clause.
     */
    public static final class HtmlFormatParseException extends RuntimeException {

        /** Serial Version UID */
        private static final long serialVersionUID = -906990374015580427L;

        public HtmlFormatParseException() {
            super();
        }

        public HtmlFormatParseException(String message) {
            super(message);
        }

        public HtmlFormatParseException(String message, Throwable cause) {
            super(message, cause);
        }

        public HtmlFormatParseException(Throwable cause) {
            super(cause);
        }
    }
}
