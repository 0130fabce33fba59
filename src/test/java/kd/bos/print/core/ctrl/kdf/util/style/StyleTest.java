/*
 * Styles keeps one shared Style per set of attributes. getStyle returns the same instance for
 * equal attributes, getNewAttribute gives an editable copy of a style's attributes, and subtract
 * gives only the attributes in which one style differs from another.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class StyleTest {

    private static Style boldTwenty() {
        // Only bold and font size are set; every other attribute is left unset.
        StyleAttributes sa = Styles.getEmptySA();
        sa.setBold(true);
        sa.setFontSize(20);
        return Styles.getStyle(sa);
    }

    @Test
    void equalAttributesShareOneStyleAndUnsetOnesTakeTheDefaults() {
        Style style = boldTwenty();
        // Two separate attribute sets with equal values give the very same instance.
        assertSame(style, boldTwenty());
        assertSame(style, Styles.getStyle(style.getNewAttribute()));
        // The unset font name is taken from the default style.
        assertEquals(Styles.getDefaultStyle().getFontName(), style.getFontName());
    }

    @Test
    void newAttributeOverridesOneAttributeAndKeepsTheRest() {
        Style base = boldTwenty();
        StyleAttributes sa = base.getNewAttribute();
        sa.setFontColor(Color.RED);
        Style red = Styles.getStyle(sa);
        assertEquals(Color.RED, red.getFontColor());
        assertTrue(red.isBold());
        assertEquals(20, red.getFontSize());
        // Changing the copy leaves the base style untouched.
        assertNotEquals(Color.RED, base.getFontColor());
    }

    @Test
    void subtractKeepsOnlyTheDifferingAttributes() {
        Style base = boldTwenty();
        StyleAttributes sa = base.getNewAttribute();
        sa.setFontColor(Color.RED);
        ShareStyleAttributes diff = Styles.getStyle(sa).subtract(base);
        assertEquals(Color.RED, diff.getFontColor());
        // Attributes that are the same in both styles come back null, so the difference is not
        // full.
        assertNull(diff.getFontName());
        assertFalse(diff.isFull());
        // A style minus itself gives null, not an empty set of attributes.
        assertNull(base.subtract(base));
    }
}
