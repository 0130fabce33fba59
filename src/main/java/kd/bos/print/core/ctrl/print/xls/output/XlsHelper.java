/*
 * Lays out print pages in an Apache POI XSSF sheet as sized rows and columns, styled cells, merged
 * regions and pictures. A caller binds a sheet with updateSheet, sizes the grid with initRows and
 * initCols, then writes each page cell through outputCell. outputCell picks text, picture, barcode
 * or container handling by cell type and then merges the cell's grid span. Grid positions shift
 * one column right for the left margin and down by the page offset plus a top-margin row, and
 * these shifts must agree across initRows, outputCell, outputImg, mergeCells and
 * setXSSFContainerStyle. Picture indexes, container styles and the drawing patriarch are cached on
 * the helper between calls.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import com.google.zxing.BarcodeFormat;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.kdf.util.render.CellImageRender;
import kd.bos.print.core.ctrl.print.util.KPrintUtil;
import kd.bos.print.core.ctrl.print.xls.exobject.APaper;
import kd.bos.print.core.ctrl.print.xls.exobject.BasicCell;
import kd.bos.print.core.model.widget.barcode.BarcodeUtils;
import kd.bos.print.core.model.widget.barcode.QRCodeUtils;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * Instances carry state for the sheet bound by updateSheet (sheet, drawing, last row), so one
 * helper must not be driven on two sheets at once.
 */
public class XlsHelper {

    /**
     * Drawing patriarch of the bound sheet, created on the first picture and reset to null by
     * updateSheet so each sheet gets its own.
     */
    private Drawing drawing = null;
    private Sheet _sheet = null;
    /**
     * Millimetres per inch, the divisor getRowHeight and getColWidth use to turn millimetres into
     * inches.
     */
    private static final double MTP = 25.39999918;
    /**
     * Maps a key built from the SHA digest of picture bytes to the workbook picture index; created
     * lazily and not cleared by updateSheet.
     */
    private HashMap _imageCache;
    /**
     * Created lazily by getDigest and reused for every picture.
     */
    private MessageDigest _digest;
    private Logger _log = Logger.getLogger(XlsHelper.class);
    /**
     * Container styles keyed by StyleHelper.getContainerKey and supplied through updateSheet;
     * setXSSFContainerStyle reads and fills it so equal container cells share one workbook style.
     */
    Map conStyleMap;
    /**
     * Context whose page-total map collects the sheet positions of type 5 cells, keyed by sheet
     * name.
     */
    private XlsContext xlsContext;
    /**
     * Whether the page being written is the first one; with paging on, later pages are pushed down
     * one row in outputCell.
     */
    private boolean isFirstPage = true;
    /**
     * Export parameters; only the "turnoffpaging" entry is read here.
     */
    private Map<String, Object> para = new HashMap(16);

    public Map<String, Object> getPara() {
        return this.para;
    }

    public void setPara(Map<String, Object> para) {
        this.para = para;
    }

    /**
     * Index of the last row created by initRows, read by setLastRowHeight and getLastRow.
     */
    private int lastRow = 0;

    /**
     * Starts with a new context of its own.
     */
    public XlsHelper() {
        this.xlsContext = new XlsContext();
    }

    /**
     * Shares the caller's context, so page-total positions from several helpers land in one map.
     */
    public XlsHelper(XlsContext xlsContext) {
        this.xlsContext = xlsContext;
    }

    public void setFirstPage(boolean firstPage) {
        this.isFirstPage = firstPage;
    }

    /**
     * Rebinds the helper to another sheet and container-style map; the drawing is dropped because
     * a patriarch belongs to one sheet, while the image cache is kept.
     */
    public void updateSheet(Sheet sheet, Map poiConStyleMap) {
        this._sheet = sheet;
        this.drawing = null;
        this.conStyleMap = poiConStyleMap;
    }

    /**
     * 在相应的Sheet里面初始化行的界限
     *
     * @param offset         纵向的偏移量
     * @param topMargin      上边距
     * @param bottomMargin   下边距
     * @param hReduce        由于excel行的高度计算与pdf行的高度计算方法不一致，数据向下偏移会很厉害，该参数是和offset配合使用，更加接近pdf的输出位置。
     * @param paper          纸张
     * @param horizonLines   水平界限
     */
    public void initRows(int offset, float topMargin, float bottomMargin, float hReduce, APaper paper,
                         LinesList horizonLines) {
        // Precondition: horizonLines holds at least one line, since next() is called before any
        // hasNext(); each later line adds one row whose height is its distance from the previous
        // line.
        Iterator iter = horizonLines.iterator();
        Location start = null;
        Location end = (Location) iter.next();
        // A zero offset starts at row 0; any other offset starts at offset + 1.
        int i = offset == 0 ? offset : offset + 1;
        short s = 0;

        // The top-margin row is written for every page when paging is on, but only for the first
        // page when paging is off, so later pages then follow the previous data rows directly.
        if (!isTurnoffPaging() || this.isFirstPage) {
            this._sheet.createRow(i).setHeight(getRowHeight(topMargin));
            i++;
        }

        while (iter.hasNext()) {
            start = end;
            end = (Location) iter.next();

            Row row = this._sheet.createRow(i);
            double height = end.getValue() - start.getValue();
            row.setHeight(getRowHeight(height, hReduce));
            // i is not advanced after the last pair, so it ends on the last data row. Example:
            // offset 0 and lines at 0, 10 and 30 give the top margin in row 0, data rows 1 and 2,
            // and with paging on the bottom margin in row 3, so lastRow is 3.
            if (iter.hasNext()) {
                i++;
            }
        }

        // With paging off no bottom-margin row is made and lastRow stays on the last data row.
        if (!isTurnoffPaging()) {
            i++;

            this._sheet.createRow(i).setHeight(getRowHeight(bottomMargin));
        }
        this.lastRow = i;
    }

    /**
     * 当前进行导出表格数据时候是否关闭分页
     *
     * @return boolean
     */
    public boolean isTurnoffPaging() {
        // String.valueOf turns a missing entry into "null", so paging counts as off only for a
        // Boolean true or a string equal to "true" ignoring case.
        return getPara() != null &&
                Boolean.parseBoolean(String.valueOf(getPara().get("turnoffpaging")));
    }

    public void setLastRowHeight(float bottomMargin) {
        // Creates the row at lastRow, as left by initRows, with the bottom-margin height.
        this._sheet.createRow(this.lastRow).setHeight(getRowHeight(bottomMargin));
    }

    /**
     * 在相应的Sheet里面初始化列的界限
     *
     * @param leftMargin      左边距
     * @param rightMargin     右边距
     * @param wReduce         宽度缩放比例
     * @param verticalLines   垂直界限
     */
    public void initCols(float leftMargin, float rightMargin, float wReduce, LinesList verticalLines) {
        // Same precondition as initRows; column 0 holds the left margin and each pair of
        // consecutive vertical lines adds the next column, so data columns start at 1, which is
        // why outputCell and mergeCells add 1 to X positions.
        Iterator iter = verticalLines.iterator();
        Location start = null;
        Location end = (Location) iter.next();

        int i = 1;
        this._sheet.setColumnWidth(0, getColWidth(leftMargin));

        while (iter.hasNext()) {
            start = end;
            end = (Location) iter.next();
            double width = end.getValue() - start.getValue();
            this._sheet.setColumnWidth(i, getColWidth(width, wReduce));
            i++;
        }
    }

    /**
     * 在excel中输出单独的一个单元格
     *
     * @param cell     当前单元格
     * @param map      已经合并的单元格的集合
     * @param offset   需要偏移多少行
     * @param Xstart   横向的偏移量
     * @param Ystart   纵向的偏移量
     */
    public void outputCell(BasicCell cell, boolean[][] map, int offset, int Xstart, int Ystart) {

        // Invalid cells produce no sheet cell, style or merge at all.
        if (!cell.isValid()) {
            return;
        }
        boolean turnoffPaging = isTurnoffPaging();
        // Matches initRows: with paging on, each page after the first has its own top-margin row
        // at offset + 1, so its data starts one row lower; the raised offset is also passed to the
        // picture, container and merge steps.
        if (!turnoffPaging) {
            if (!this.isFirstPage) {
                offset++;
            }
        }
        // Example: on the first page with offset 0 and Ystart 0, a cell with Y1 = 2 goes to sheet
        // row 3, since row 0 is the top margin.
        int startIndex = offset + 1;  //单元格的偏移量  1为RowHeader
        String id = cell.getId();
        int rowIndex = cell.getY1() + Ystart + startIndex;
        // Precondition: initRows must already have created this row; getRow returns null for a
        // missing row and the next call would then fail.
        Row row = this._sheet.getRow(rowIndex);
        int cellIndex = cell.getX1() + Xstart + 1;
        Cell xlsCell = row.getCell(cellIndex);

        if (xlsCell == null) {
            xlsCell = row.createCell(cellIndex);
        }
        // Types 0 and 5 write text, 1 and 4 place a picture over the cell, and 2 and 3 draw
        // container borders over the whole span and return without merging; any other type only
        // gets the merge below.
        switch (cell.getType()) {
            case 0:
                setLabelXSSFCellStyle(xlsCell, cell);
                xlsCell.setCellValue(cell.getText());
                break;
            case 1:
                setLabelXSSFCellStyle(xlsCell, cell);
                outputImg(cell, offset, Xstart, Ystart);
                break;
            case 2:
            case 3:
                setXSSFContainerStyle(cell, offset, Xstart, Ystart);
                return;
            case 5:
                setLabelXSSFCellStyle(xlsCell, cell);
                xlsCell.setCellValue(cell.getText());

                // Each type 5 cell's (row, column) is recorded per sheet in the shared context,
                // creating the list the first time a sheet has one.
                List<Point> points = (List<Point>) xlsContext.getPageTotalIndxMap().get(this._sheet.getSheetName());
                if (points == null) {
                    points = new ArrayList(10);
                    xlsContext.getPageTotalIndxMap().put(this._sheet.getSheetName(), points);
                }
                points.add(new Point(rowIndex, cellIndex));
                break;
            case 4:
                setLabelXSSFCellStyle(xlsCell, cell);
                outputImg(cell, offset, Xstart, Ystart);
                break;
        }

        // A merge conflict is logged with the cell text and not rethrown, so the remaining cells
        // of the page are still written.
        try {
            mergeCells(cell, map, offset, Xstart, Ystart);
        } catch (Exception e) {
            this._log.error(String.format(ResManager.loadKDString("单元格重叠：%s", "XlsHelper_0", "bos-print-core", new Object[0]), new Object[]{cell.getText()}));
        }
    }

    private void outputImg(BasicCell cell, int offset, int Xstart, int Ystart) {
        byte[] bytes = null;
        // Type 1 pictures come from the cell's image; every other type sent here is rendered as a
        // QR code or a barcode depending on the barcodeType config entry.
        if (1 == cell.getType()) {
            bytes = getImageData(cell);
        } else {
            Map config = cell.getConfig();
            String barcodeType = (String) config.get("barcodeType");
            if ("QR_CODE".equals(barcodeType)) {
                bytes = getQRCodeData(cell);
            } else {
                bytes = getBarcodeData(cell);
            }
        }

        // Nothing is placed when the image is missing or could not be encoded.
        if (bytes == null) {
            return;
        }

        // Goes through the digest cache, so identical pictures share one workbook index.
        int pictureIdx = drawImage(bytes);

        if (this.drawing == null) {
            this.drawing = this._sheet.createDrawingPatriarch();
        }

        // The anchor spans from the cell's first sheet column and row to its last ones, using the
        // same shifts as mergeCells; dx2 and dy2 are the cell's pixel size converted to EMUs, with
        // the start offsets at zero.
        ClientAnchor anchor = new XSSFClientAnchor(0, 0,
                Units.pixelToEMU((int) cell.getWidth()),
                Units.pixelToEMU((int) cell.getHeight()),
                (short) (cell.getX1() + Xstart + 1),
                cell.getY1() + offset + Ystart + 1,
                (short) (cell.getX2() + Xstart),
                cell.getY2() + offset + Ystart);

        this.drawing.createPicture(anchor, pictureIdx);
    }

    private byte[] getImageData(BasicCell cell) {
        Image img = cell.getImage();
        if (img == null) {
            return null;
        }

        byte[] bytes = null;
        // The drawing area is two pixels smaller than the cell in each direction and the picture
        // is drawn at position + 1, leaving a one-pixel inset on every side.
        Rectangle cellRect = new Rectangle(cell.getX1(), cell.getY1(), (int) cell.getWidth() - 2, (int) cell.getHeight() - 2);
        img = scaleImage(img, cellRect, cell.getScaleModel());
        Point position = caculatePos(img, cellRect, cell);

        // The canvas has the full cell size so the PNG matches the picture anchor built in
        // outputImg.
        BufferedImage image = new BufferedImage((int) cell.getWidth(), (int) cell.getHeight(), 2);
        Graphics2D g2 = image.createGraphics();
        g2.drawImage(img, position.x + 1, position.y + 1, null);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // An encoding failure is logged with the cell id and null is returned, which makes
            // outputImg skip the cell.
            ImageIO.write(image, "png", bos);
            bytes = bos.toByteArray();
            bos.close();
        } catch (IOException e) {
            this._log.error(String.format(ResManager.loadKDString("%s创建图片失败", "XlsHelper_1", "bos-print-core", new Object[0]), new Object[]{cell.getId()}), e);
        }
        return bytes;
    }

    private byte[] getQRCodeData(BasicCell cell) {
        Map config = cell.getConfig();
        // painBounds must be present in the config or clone() fails; working on the copy leaves
        // the stored bounds untouched.
        Rectangle2D.Float rc = (Rectangle2D.Float) config.get("painBounds");
        rc = (Rectangle2D.Float) rc.clone();
        // The QR generator reads its output size and format from the same config map, so these
        // entries are written into the cell's own config and remain there after the call.
        config.put("suffix", "png");
        config.put("width", Integer.valueOf((int) Math.floor(rc.getWidth())));
        config.put("height", Integer.valueOf((int) Math.floor(rc.getHeight())));

        // barcodeType must name a BarcodeFormat constant exactly, or Enum.valueOf throws
        // IllegalArgumentException, which is not caught here.
        BarcodeFormat format = (BarcodeFormat) Enum.valueOf(BarcodeFormat.class, config.get("barcodeType").toString());
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // This try/finally closes the stream like try-with-resources, attaching any close
            // failure to the primary error; only IOException is caught and logged, after which
            // null is returned.
            Throwable primaryError = null;
            try {
                QRCodeUtils.generateBarcodePicture(os, format, config);

                return os.toByteArray();
            } catch (Throwable error) {
                primaryError = error;
                throw error;
            } finally {
                if (os != null) {
                    if (primaryError != null) {
                        try {
                            os.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        os.close();
                    }
                }
            }
        } catch (IOException e) {
            this._log.error(String.format(ResManager.loadKDString("二维码绘制异常%s", "XlsHelper_2", "bos-print-core", new Object[0]), new Object[]{e.getMessage() + Arrays.toString(e.getStackTrace())}));
        }
        return null;
    }

    private byte[] getBarcodeData(BasicCell cell) {
        Map config = cell.getConfig();
        Integer dpi = (Integer) config.get("dpi");

        Rectangle2D.Float rc = (Rectangle2D.Float) config.get("painBounds");
        rc = (Rectangle2D.Float) rc.clone();

        Integer barcodeDpi = dpi;
        if (barcodeDpi == null)
            barcodeDpi = Integer.valueOf(300);
        double xDpis = barcodeDpi.intValue();
        double yDpis = barcodeDpi.intValue();
        // The barcode is painted at the target dpi: the bounds are scaled up by dpi /
        // SCREEN_RESOLUTION while the graphics are scaled down by the same factor, so the result
        // still covers the cell. Example: with a ratio of 2, a bound 100 wide is painted 200 units
        // wide and lands on 100 pixels.
        double xScale = xDpis / KPrintUtil.SCREEN_RESOLUTION;
        double yScale = yDpis / KPrintUtil.SCREEN_RESOLUTION;

        BufferedImage bufferedImage = new BufferedImage((int) cell.getWidth(), (int) cell.getHeight(), 2);
        Graphics2D g2 = bufferedImage.createGraphics();
        g2.scale(1.0D / xScale, 1.0D / yScale);
        try {
            rc.width = ((float) (rc.width * xScale));
            rc.height = ((float) (rc.height * yScale));
            drawBarcode(g2, config, rc);
        } finally {
            // Undoes the scaling even when painting throws.
            g2.scale(xScale, yScale);
        }
        try {
            //将绘制结果写入内存
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Same close handling as in getQRCodeData; an IOException is logged with the cell id
            // and null is returned.
            Throwable primaryError = null;
            try {
                ImageIO.write(bufferedImage, "png", bos);
                return bos.toByteArray();
            } catch (Throwable error) {
                primaryError = error;
                throw error;
            } finally {
                if (bos != null){
                    if (primaryError != null) {
                        try {
                            bos.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        bos.close();
                    }
                }
            }
        } catch (IOException e) {
            this._log.error(String.format(ResManager.loadKDString("%s创建条码失败", "XlsHelper_3", "bos-print-core", new Object[0]), new Object[]{cell.getId()}), e);
        }
        return null;
    }

    private void drawBarcode(Graphics g, Map config, Rectangle2D.Float rc) {
        // Bounds are floored to whole units before painting.
        BarcodeUtils.paintBarcode(g, (int) Math.floor(rc.getWidth()), (int) Math.floor(rc.getHeight()), config);
    }

    /**
     * 把图片添加到WorkBook里面，使用缓存
     *
     * @param data 图片内容
     * @return 图片id
     */
    private int drawImage(byte[] data) {
        // The key is the SHA digest of the bytes decoded as ASCII text; on a miss the picture is
        // added to the workbook with type code 5 and its index is cached, so later calls on this
        // helper with the same bytes reuse it.
        Integer num = null;

        byte[] keys = this.getDigest().digest(data);
        ByteBuffer bytes = ByteBuffer.wrap(keys);
        Charset converter = Charset.forName("ASCII");
        String key = converter.decode(bytes).toString();
        num = ((Integer) this.getImageCache().get(key));
        if (num == null) {
            int index = this._sheet.getWorkbook().addPicture(data, 5);
            this.getImageCache().put(key, Integer.valueOf(index));
            num = Integer.valueOf(index);
        }
        return num.intValue();
    }

    /**
     * 处理单元格的格式化，以及单元格合并
     *
     * @param cell   单元格实例
     * @param map    已经占用的单元格标记
     * @param offset 纵向的偏移量量
     * @param Xstart 横向的偏移量量
     * @param Ystart 纵向的偏移量量
     * @throws Exception 单元格与其它单元格重叠时
     */
    private void mergeCells(BasicCell cell, boolean[][] map, int offset, int Xstart, int Ystart) throws Exception {
        // A span of at most one column and one row is a single grid cell and needs no merge or
        // occupancy mark.
        if ((cell.getX2() - cell.getX1() <= 1) && (cell.getY2() - cell.getY1() <= 1)) {
            return;
        }

        // map is indexed in page-grid coordinates, without the sheet shifts, and marks every grid
        // cell a merged cell covers; a mark already set means two cells overlap.
        for (int r = cell.getY1(); r < cell.getY2(); r++) {
            for (int c = cell.getX1(); c < cell.getX2(); c++) {
                if (!map[r][c]) {
                    map[r][c] = true;
                } else {
                    // On overlap, marks are cleared in row r from column c back to 0 and in every
                    // row from r back to 0 from column X2 back to 0; the exception then carries
                    // the cell text to outputCell.
                    for (int c2 = c; c2 >= 0; c2--) {
                        map[r][c2] = false;
                    }
                    for (int r2 = r; r2 >= 0; r2--) {
                        for (int c2 = cell.getX2(); c2 >= 0; c2--) {
                            map[r2][c2] = false;
                        }
                    }
                    throw new Exception(String.format(ResManager.loadKDString("内容为：%s的单元与其它单元格重叠，这可能是模", "XlsHelper_8", "bos-print-core", new Object[0]), new Object[]{cell.getText()}));
                }
            }
        }
        // Sheet coordinates use the same shifts as outputCell: one column for the left margin and
        // offset + 1 rows. X2 and Y2 are exclusive grid bounds, so no +1 is added to the last
        // column and row. Example: X1 = 0, X2 = 2, Xstart = 0 gives columns 1 to 2.
        int firstRow = cell.getY1() + offset + Ystart + 1;
        int lastRow = cell.getY2() + offset + Ystart;
        int firstCol = cell.getX1() + Xstart + 1;
        int lastCol = cell.getX2() + Xstart;

        // A failure here is only logged, and the styling below still runs.
        try {
            this._sheet.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstCol, lastCol));
        } catch (Exception e) {
            this._log.error(ResManager.loadKDString("添加单元格融合出错", "XlsHelper_6", "bos-print-core", new Object[0]));
        }
        CellStyle cellStyle = cell.getStyle();

        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstCol; c <= lastCol; c++) {
                // The top-left cell already has its style from outputCell; every other cell of the
                // region receives the merged cell's style so borders and fill show across the
                // whole region.
                if ((r != firstRow) || (c != firstCol)) {

                    Cell mergeCell = this._sheet.getRow(r).getCell(c);
                    if (mergeCell == null) {
                        mergeCell = this._sheet.getRow(r).createCell(c);
                    }
                    CellStyle mergeCellStyle = mergeCell.getCellStyle();
                    // When the merged style has no border or fill and the sheet cell already has a
                    // non-default style, only text settings are copied into that style object,
                    // keeping its borders and fill; since styles are shared objects, every cell
                    // using that style sees the change.
                    if (isNullStyle(cellStyle) && mergeCellStyle.getIndex() != 0) {
                        setStyle(mergeCellStyle, cellStyle);
                    } else {
                        mergeCell.setCellStyle(cellStyle);
                    }
                }
            }
        }
    }


    private void setLabelXSSFCellStyle(Cell xlsCell, BasicCell cell) {
        XSSFCellStyle cellStyle = (XSSFCellStyle) cell.getStyle();
        XSSFCellStyle xlsCellStyle = (XSSFCellStyle) xlsCell.getCellStyle();
        // Three cases: an existing style without border or fill is simply replaced; an empty
        // source style only contributes text settings; otherwise text settings, each border that
        // is not NONE with its colour, and any fill are laid over the existing style object.
        if (isNullStyle(xlsCellStyle)) {
            xlsCell.setCellStyle(cellStyle);
        } else if (isNullStyle(cellStyle)) {
            setStyle(xlsCellStyle, cellStyle);
        } else {
            setStyle(xlsCellStyle, cellStyle);

            BorderStyle borderLeft = cellStyle.getBorderLeft();
            if (borderLeft != BorderStyle.NONE) {
                xlsCellStyle.setBorderLeft(cellStyle.getBorderLeft());
                xlsCellStyle.setLeftBorderColor(cellStyle.getLeftBorderXSSFColor());
            }
            BorderStyle borderRight = cellStyle.getBorderRight();
            if (borderRight != BorderStyle.NONE) {

                xlsCellStyle.setBorderRight(cellStyle.getBorderRight());
                xlsCellStyle.setRightBorderColor(cellStyle.getRightBorderXSSFColor());
            }

            BorderStyle borderTop = cellStyle.getBorderTop();
            if (borderTop != BorderStyle.NONE) {

                xlsCellStyle.setBorderTop(cellStyle.getBorderTop());
                xlsCellStyle.setTopBorderColor(cellStyle.getTopBorderXSSFColor());
            }
            BorderStyle borderBottom = cellStyle.getBorderBottom();
            if (borderBottom != BorderStyle.NONE) {

                xlsCellStyle.setBorderBottom(cellStyle.getBorderBottom());
                xlsCellStyle.setBottomBorderColor(cellStyle.getBottomBorderXSSFColor());
            }


            if (cellStyle.getFillPattern() != FillPatternType.NO_FILL) {
                xlsCellStyle.setFillPattern(cellStyle.getFillPattern());
                xlsCellStyle.setFillForegroundColor(cellStyle.getFillForegroundXSSFColor());
            }
            // The BasicCell now refers to the combined style, so mergeCells spreads borders from
            // both sources over the rest of the merged region.
            cell.setStyle(xlsCellStyle);
        }
    }


    /**
     * Copies only text settings; borders and fill of newStyle are left as they are.
     */
    private void setStyle(CellStyle newStyle, CellStyle cellStyle) {
        XSSFCellStyle hNewStyle = (XSSFCellStyle) newStyle;
        XSSFCellStyle hCellStyle = (XSSFCellStyle) cellStyle;

        hNewStyle.setAlignment(hCellStyle.getAlignment());
        hNewStyle.setFont(hCellStyle.getFont());
        hNewStyle.setVerticalAlignment(hCellStyle.getVerticalAlignment());
        hNewStyle.setWrapText(hCellStyle.getWrapText());
        hNewStyle.setIndention(hCellStyle.getIndention());
    }


    private void setXSSFContainerStyle(BasicCell cell, int offset, int Xstart, int Ystart) {
        XSSFCellStyle cellStyle = (XSSFCellStyle) cell.getStyle();
        // A container without border or fill changes nothing.
        if (isNullStyle(cellStyle)) {
            return;
        }

        BorderStyle borderLeft = cellStyle.getBorderLeft();
        XSSFColor borderLeftColor = cellStyle.getLeftBorderXSSFColor();

        BorderStyle borderRight = cellStyle.getBorderRight();
        XSSFColor borderRightColor = cellStyle.getRightBorderXSSFColor();

        BorderStyle borderTop = cellStyle.getBorderTop();
        XSSFColor borderTopColor = cellStyle.getTopBorderXSSFColor();

        BorderStyle borderBottom = cellStyle.getBorderBottom();
        XSSFColor borderBottomColor = cellStyle.getBottomBorderXSSFColor();


        int firstRow = cell.getY1() + offset + Ystart + 1;
        int lastRow = cell.getY2() + offset + Ystart;
        int firstCol = cell.getX1() + Xstart + 1;
        int lastCol = cell.getX2() + Xstart;

        // Every sheet cell in the span gets its own style so borders appear only on the outer
        // edges: top on firstRow, bottom on lastRow, left on firstCol and right on lastCol.
        for (int r = firstRow; r <= lastRow; r++) {
            for (int c = firstCol; c <= lastCol; c++) {
                boolean newCreate = false;


                Cell poiCell = this._sheet.getRow(r).getCell(c);

                if (poiCell == null) {
                    poiCell = this._sheet.getRow(r).createCell(c);
                    newCreate = true;
                }

                String key = StyleHelper.getContainerKey(poiCell, cell, firstRow, firstCol, r, c);
                // Styles are reused through conStyleMap under the key from
                // StyleHelper.getContainerKey; on a miss a new workbook style is built and stored
                // under that key.
                CellStyle cStyle = (CellStyle) this.conStyleMap.get(key);
                if (cStyle != null) {
                    poiCell.setCellStyle(cStyle);
                } else {
                    XSSFCellStyle poiCellStyle = (XSSFCellStyle) this._sheet.getWorkbook().createCellStyle();
                    CellStyle poiStyle = poiCell.getCellStyle();
                    // A cell that existed before keeps its previous borders on the sides this
                    // container does not draw, so outlines from earlier cells survive.
                    if (!newCreate) {
                        poiCellStyle.setBorderTop(poiStyle.getBorderTop());
                        poiCellStyle.setTopBorderColor(poiStyle.getTopBorderColor());

                        poiCellStyle.setBorderLeft(poiStyle.getBorderLeft());
                        poiCellStyle.setLeftBorderColor(poiStyle.getLeftBorderColor());

                        poiCellStyle.setBorderRight(poiStyle.getBorderRight());
                        poiCellStyle.setRightBorderColor(poiStyle.getRightBorderColor());

                        poiCellStyle.setBorderBottom(poiStyle.getBorderBottom());
                        poiCellStyle.setBottomBorderColor(poiStyle.getBottomBorderColor());
                    }
                    if ((r == firstRow) && (borderTop != BorderStyle.NONE)) {
                        poiCellStyle.setBorderTop(borderTop);
                        poiCellStyle.setTopBorderColor(borderTopColor);
                    }
                    if ((r == lastRow) && (borderBottom != BorderStyle.NONE)) {
                        poiCellStyle.setBorderBottom(borderBottom);
                        poiCellStyle.setBottomBorderColor(borderBottomColor);
                    }
                    if ((c == firstCol) && (borderLeft != BorderStyle.NONE)) {
                        poiCellStyle.setBorderLeft(borderLeft);
                        poiCellStyle.setLeftBorderColor(borderLeftColor);
                    }
                    if ((c == lastCol) && (borderRight != BorderStyle.NONE)) {
                        poiCellStyle.setBorderRight(borderRight);
                        poiCellStyle.setRightBorderColor(borderRightColor);
                    }
                    // A container without fill keeps the cell's previous fill; otherwise its own
                    // fill replaces it.
                    if (cellStyle.getFillPattern() == FillPatternType.NO_FILL) {
                        poiCellStyle.setFillForegroundColor(poiStyle.getFillForegroundColor());
                        poiCellStyle.setFillPattern(poiStyle.getFillPattern());
                    } else {
                        poiCellStyle.setFillForegroundColor(cellStyle.getFillForegroundXSSFColor());
                        poiCellStyle.setFillPattern(cellStyle.getFillPattern());
                    }

                    setStyle(poiCellStyle, cellStyle);

                    poiCell.setCellStyle(poiCellStyle);

                    this.conStyleMap.put(key, poiCellStyle);
                }
            }
        }
    }

    private boolean isNullStyle(CellStyle cellStyle) {
        // Only borders and fill count; a style carrying just font or alignment is treated as
        // empty.
        if ((cellStyle.getBorderLeft() == BorderStyle.NONE) && (cellStyle.getBorderRight() == BorderStyle.NONE) && (cellStyle.getBorderTop() == BorderStyle.NONE) && (cellStyle.getBorderBottom() == BorderStyle.NONE) && (cellStyle.getFillPattern() == FillPatternType.NO_FILL)) {
            return true;
        }
        return false;
    }

    /**
     * Multiplies, then truncates toward zero. Example: 566.9 with factor 0.9 gives 510.
     */
    private static int reduce(double num, float factor) {
        num *= factor;
        return (int) num;
    }

    /**
     * 将打印点换算为Excel的行高
     *
     * @param height 打印点高度
     * @param factor 缩放比例
     * @return 行高
     */
    private static short getRowHeight(double height, float factor) {
        // Row heights are in twips: millimetres divided by MTP give inches, times 72 give points,
        // times 20 give twips. Example: 10 mm gives about 566.9, stored as 566; the short cast
        // wraps heights above 32767.
        double num = 0.1D * KPrintUtil.printPointToLom(height);//打印点转化为毫米
        num = num * 72D * 20D / MTP;
        return (short) reduce(num, factor);
    }


    private static short getRowHeight(double height) {
        return getRowHeight(height, 1.0F);
    }

    /**
     * 将打印点换算为Excel的列宽
     *
     * @param width  打印点宽度
     * @param factor 缩放比例
     * @return 列宽
     */
    private static int getColWidth(double width, float factor) {
        double num = 0.1D * KPrintUtil.printPointToLom(width);//打印点转化为毫米
        // Widths are in 1/256 units of POI column width: millimetres divided by MTP give inches,
        // and each inch counts as 12 × 256. Example: 25.4 mm gives 3072.
        num = num * 12D * 256D / MTP;

        return reduce(num, factor);
    }

    private static int getColWidth(double width) {
        return getColWidth(width, 1.0F);
    }

    public Map getImageCache() {
        if (this._imageCache == null) {
            this._imageCache = new HashMap();
        }
        return this._imageCache;
    }

    public MessageDigest getDigest() {
        if (this._digest == null) {
            try {
                // "SHA" names SHA-1 in the standard JDK providers; if it is unavailable the error
                // is logged and null is returned to the caller.
                this._digest = MessageDigest.getInstance("SHA");
            } catch (NoSuchAlgorithmException e) {
                this._log.error(ResManager.loadKDString("找不到SHAMessageDigest——图片缓存", "XlsHelper_7", "bos-print-core", new Object[0]));
            }
        }
        return this._digest;
    }

    private Image scaleImage(Image image, Rectangle cellRect, int mode) {
        // Mode 1 stretches the image to the area, mode 3 fits it while keeping its aspect ratio,
        // and any other mode keeps the original size.
        if (mode == 1) {
            image = image.getScaledInstance((int) cellRect.getWidth(), (int) cellRect.getHeight(), 1);
        }
        if (mode == 3) {
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            double xRate = (double) imageWidth / cellRect.width;
            double yRate = (double) imageHeight / cellRect.height;
            // The larger ratio decides which side fills the area, and a tie takes the width
            // branch. Example: a 200×100 image in a 100×100 area gives rates 2 and 1, so the
            // result is 100×50.
            double rate = xRate > yRate ? xRate : yRate;
            if (rate == xRate) {
                imageWidth = cellRect.width;
                imageHeight = (int) (imageHeight / rate);
            } else {
                imageWidth = (int) (imageWidth / rate);
                imageHeight = cellRect.height;
            }

            image = image.getScaledInstance(imageWidth, imageHeight, 1);
            // getScaledInstance produces its pixels asynchronously, so the code waits until the
            // scaled image has loaded before caculatePos reads its size.
            waitForImage(new CellImageRender(), image);
        }
        return image;
    }

    private void waitForImage(Component comp, Image image) {
        try {
            // Blocks until the image registered under id 0 has loaded; an interruption is logged
            // and the method returns.
            MediaTracker tracker = new MediaTracker(comp);
            tracker.addImage(image, 0);
            tracker.waitForID(0);
        } catch (InterruptedException err) {
            this._log.error(ResManager.loadKDString("中断异常", "XlsHelper_9", "bos-print-core", new Object[0]), err);
        }
        comp = null;
    }

    private Point caculatePos(Image image, Rectangle cellRect, BasicCell cell) {
        Point pos = new Point(0, 0);
        CellStyle style = cell.getStyle();
        if (image != null) {
            int imageWidth = image.getWidth(null);
            int imageHeight = image.getHeight(null);
            // 没有样式时对齐为左上角
            if (style == null) {
                pos.x = 0;
                pos.y = 0;
                return pos;
            }

            // Offsets are measured inside the drawing area that getImageData insets by one pixel.
            // Example: area width 98 and a centred image 50 wide give x = 24; an image wider than
            // the area gets a negative offset and is clipped on the canvas.
            if (style.getAlignment() == HorizontalAlignment.CENTER) {
                pos.x += (cellRect.width - imageWidth) / 2;
            } else if (style.getAlignment() == HorizontalAlignment.RIGHT) {
                pos.x += (cellRect.width - imageWidth);
            }

            if (style.getVerticalAlignment() == VerticalAlignment.CENTER) {
                pos.y += (cellRect.height - imageHeight) / 2;
            } else if (style.getVerticalAlignment() == VerticalAlignment.BOTTOM) {
                pos.y += (cellRect.height - imageHeight);
            }
        }

        return pos;
    }

    /**
     * Meaningful only after initRows has run on the bound sheet.
     */
    public int getLastRow() {
        return this.lastRow;
    }

}
