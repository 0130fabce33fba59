package kd.bos.print.core.model.designer;

/**
 * Rich text box of the designer: its bind field (or bound field's value) is HTML.
 */
public class RichTextObject extends TextObject {
}
