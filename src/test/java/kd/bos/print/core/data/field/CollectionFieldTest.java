/*
 * Checks that a CollectionField iterator over entry rows returns each row's fields by their full
 * keys. The iterator is positioned on the first row before any next call and moves forward with
 * next. A key that is missing from the current row prints as empty text.
 */
package kd.bos.print.core.data.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.PdIterator;

class CollectionFieldTest {

    @Test
    void rowFieldIsReadByItsBoundKeyAndAnUnboundKeyPrintsEmpty() {
        DataRowSet first = new DataRowSet();
        first.put("entryentity.material", new TextField("M-01"));
        first.put("entryentity.qty", new DecimalField(new BigDecimal("2.5")));
        DataRowSet second = new DataRowSet();
        second.put("entryentity.material", new TextField("M-02"));

        // Fields are read before the first next call, so the iterator already sits on the first
        // row.
        PdIterator<DataRowSet> it = new CollectionField(Arrays.asList(first, second)).iterator();
        assertEquals("M-01", it.getField("entryentity.material").getValue());
        assertEquals(new BigDecimal("2.5"), it.getField("entryentity.qty").getValue());
        it.next();
        assertEquals("M-02", it.getField("entryentity.material").getValue());
        // The second row has no qty, yet getField still returns a field, and its toString is empty
        // rather than null.
        assertEquals("", it.getField("entryentity.qty").toString());
        it.next();
        assertFalse(it.hasNext());
    }
}
