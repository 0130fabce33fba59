/*
 * Converts an old LayoutGrid from kd.bos.metadata.print.control into the print API's LayoutGrid
 * with LayoutGridConverter. The converted grid is then placed on a paper and passed through
 * PrintMetadataReader, to check that it is still readable for printing. Both classes are named
 * LayoutGrid, so the target type is written fully qualified.
 */
package kd.bos.print.business.metedata.transformer.convert.support.container;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.metadata.print.control.LayoutGrid;
import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Paper;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.service.transform.PrintMetadataReader;

class LayoutGridConverterTest {

    /** An old layout grid becomes a new one: sizes are the sums of its rows and columns, merge blocks become merge configs. */
    @Test
    void oldGridIsConvertedWithSizesAndMergeConfig() {
        // Rows and columns go into the same list, source.get(), so the converter has to tell them
        // apart by their type.
        LayoutGrid source = new LayoutGrid();
        source.setFontName(new LocaleString("宋体"));
        source.setFontSize(9);
        // 10mm plus 12.5mm gives the expected height of 22.5, with the mm suffix dropped. Further
        // on, widths 20 and 30 give 50.
        for (String h : new String[]{"10mm", "12.5mm"}) {
            LayoutRow row = new LayoutRow();
            row.setHeight(new LocaleString(h));
            source.get().add(row);
        }
        for (String w : new String[]{"20", "30"}) {
            LayoutColumn column = new LayoutColumn();
            column.setWidth(new LocaleString(w));
            source.get().add(column);
        }
        // The block spans row 1 only, from column 0 to column 1.
        Map<String, Integer> block = new HashMap<>();
        block.put("left", 0);
        block.put("right", 1);
        block.put("top", 1);
        block.put("bottom", 1);
        source.setMergeBlocks(java.util.Collections.singletonList(block));

        kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid target =
                new LayoutGridConverter<>().convert(source).getTarget();

        assertEquals(22.5f, target.getHeight().get("zh_CN"));
        assertEquals(50f, target.getWidth().get("zh_CN"));
        assertEquals("宋体", target.getFontName().get("zh_CN"));
        // The key "1_0" is the top-left cell as row_column. columnLength is right minus left plus
        // one, 1-0+1 = 2, and rowLength is bottom minus top plus one, 1-1+1 = 1.
        Map<String, Integer> merge = target.getMergeConfig().get("1_0");
        assertEquals(Integer.valueOf(2), merge.get("columnLength"));
        assertEquals(Integer.valueOf(1), merge.get("rowLength"));

        // the converted grid is read for printing with its font size
        target.setId("lg");
        target.setType("LayoutGrid");
        target.setParentId("paper");
        Paper paper = new Paper();
        paper.setId("paper");
        paper.setWidth(210);
        paper.setHeight(297);
        PrintMetadata metadata = new PrintMetadata();
        metadata.setPaper(paper);
        metadata.setPages(Collections.singletonList(Collections.singletonList(target)));
        // Font size 9, set on the source, must survive both the conversion and the reading.
        AbstractElement read = new PrintMetadataReader().parseModel(metadata).getPages().get(0).getChildren().get(0);
        assertEquals(9, read.getStyleAttribute().getFontSize());
    }
}
