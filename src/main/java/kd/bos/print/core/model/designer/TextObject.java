package kd.bos.print.core.model.designer;

/**
 * Text box of the designer.
 */
public class TextObject extends AbstractTextObject {
}
