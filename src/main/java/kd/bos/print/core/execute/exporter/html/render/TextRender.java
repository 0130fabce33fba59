/*
 * Renders one text value as an HTML fragment whose wrapping tags come from a print Style.
 * getTextByStyle rebuilds the shared attribute list from the style, sorts it, then wraps the value
 * between an opening string built front to back and a closing string built back to front. An
 * attribute that has a value becomes a styled span, and one without a value becomes a bare element
 * such as strong or em. Because the list is cleared on each call, an instance holds the state of
 * one call at a time.
 */
package kd.bos.print.core.execute.exporter.html.render;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.execute.exporter.html.Attribute;
import kd.bos.print.core.model.widget.StyleAccess;

import org.apache.commons.lang3.StringUtils;

public class TextRender {
    /**
     * Holds the attributes of the current getTextByStyle call only; the head and tail builders
     * both read it, so they must see the same sorted list.
     */
    List<Attribute> sAttributs;

    public TextRender() {
        sAttributs = new ArrayList<>();
    }

    /**
     * Skips null so the builders never dereference a missing attribute.
     */
    private void addAttribute(Attribute attribute) {
        if (attribute != null) {
            this.sAttributs.add(attribute);
        }
    }

    /**
     * Each valued attribute opens its own span, for example font-size with 12px gives <span
     * style="font-size:12px">, and an empty or null value gives <strong>.
     */
    private String getAttributesHeadString() {
        StringBuilder sb = new StringBuilder();
        for (Attribute attribute : sAttributs) {
            if (StringUtils.isNotEmpty(attribute.getValue())) {
                sb.append("<span").append(" style=\"").append(attribute.getName())
                        .append(":").append(attribute.getValue()).append("\"").append(">");
            } else {
                sb.append("<").append(attribute.getName()).append(">");
            }
        }
        return sb.toString();
    }

    /**
     * Walks the list in reverse so tags close in the opposite order they opened, for example
     * [font-size, strong] closes as </strong></span>.
     */
    private String getAttributesTailString() {
        StringBuilder sb = new StringBuilder();
        for (int i = sAttributs.size() - 1; i >= 0; i--) {
            Attribute attribute = sAttributs.get(i);
            if (StringUtils.isNotEmpty(attribute.getValue())) {
                sb.append("</span>");
            } else {
                sb.append("</").append(attribute.getName()).append(">");
            }
        }
        return sb.toString();
    }

    /**
     * The order counter rises by one per added attribute, so it records the order in which the
     * style's properties were checked.
     */
    public String getTextByStyle(Style wStyle, String outputValue) {
        int order = 1;
        sAttributs.clear();
        if (wStyle.getFont() != null) {
            // The family name uses the English locale, so the value reads like "FontName,Family"
            // whatever the default locale is.
            StringBuilder fontBuilder = new StringBuilder(wStyle.getFont().getFontName());
            fontBuilder.append(",").append(wStyle.getFont().getFamily(Locale.ENGLISH));
            addAttribute(new Attribute("font-family", fontBuilder.toString(), order++));
        }

        // Font size is always emitted, even when it is zero.
        addAttribute(new Attribute("font-size", wStyle.getFontSize() + "px",order++));
        Color fontColor = wStyle.getFontColor();
        if (fontColor != null) {
            addAttribute(new Attribute("color", StyleAccess.color2string(fontColor),order++));
        }
        if (wStyle.isUnderline()) {
            addAttribute(new Attribute("text-decoration", "underline",order++));
        }
        // Bold and italic carry a null value, so they render as element tags rather than spans.
        if (wStyle.isBold()) {
            addAttribute(new Attribute("strong", null,order++));
        }
        if (wStyle.isItalic()) {
            addAttribute(new Attribute("em", null,order++));
        }
        // Sorting must run before both builders so that opening and closing tags mirror each
        // other.
        sortAttribut();
        StringBuilder sb = new StringBuilder(getAttributesHeadString());
        sb.append(outputValue);
        sb.append(getAttributesTailString());

        return sb.toString();
    }

    /**
     * Relies on the natural ordering of Attribute.
     */
    private void sortAttribut(){
        Collections.sort(this.sAttributs);
    }
}
