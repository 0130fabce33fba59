/*
 * Checks the function palette that InitFunctionUtil.getFun returns. The builders' keys and their
 * items' keys, flattened in order, are compared as List.toString text, so both the order and the
 * count are fixed.
 */
package kd.bos.print.business.designer.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InitFunctionUtilTest {

    /** The designer's function palette: string, time and set functions, named as templates write them. */
    @Test
    void functionPaletteListsStringTimeAndSetFunctions() {
        List<FunctionBuilder> builders = InitFunctionUtil.getFun();
        List<String> keys = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (FunctionBuilder builder : builders) {
            keys.add(builder.getKey());
            for (FunctionItem item : builder.getItems()) {
                names.add(item.getKey());
            }
        }
        assertEquals("[string, time, set]", keys.toString());
        // Item keys keep the case the builders give them: upper case for the string and time
        // functions, lower case for the set functions.
        assertEquals("[LEFT, RIGHT, SUBSTRING, YEAR, MONTH, DAY, sum, min, max, count, avg, if]", names.toString());
    }
}
