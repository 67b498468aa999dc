/*
 * Writes a report into an Apache POI sheet: a block of parameter name/value pairs, a blank row, a
 * header row, one typed row per data row, and optional jump-value columns, then optionally merges
 * runs of equal adjacent cells. export raises the report's rows per page, resets fonts and calls
 * exportGridData, then restores the old page size. After writing, exportGridData reads gridProp
 * from the client config and runs the merge passes. The vertical pass runs first and the two
 * horizontal passes after it, in that order. The vertical pass records each merged cell's role in
 * cellProps, and the horizontal passes read those marks to decide where a run may continue.
 */
package quararix.decisionpanel.export;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

import quararix.freequery.export.ExportStatus;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.freequery.report.JumpStore;
import quararix.freequery.report.ReportField;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.report.SimpleReportBO;
import quararix.net.sf.json.JSONArray;
import quararix.net.sf.json.JSONObject;
import quararix.oltp.FreeQueryModule;
import quararix.poi301.hssf.usermodel.HSSFCell;
import quararix.poi301.hssf.usermodel.HSSFCellStyle;
import quararix.poi301.hssf.usermodel.HSSFFont;
import quararix.poi301.hssf.usermodel.HSSFRichTextString;
import quararix.poi301.hssf.usermodel.HSSFRow;
import quararix.poi301.hssf.usermodel.HSSFSheet;
import quararix.poi301.hssf.usermodel.HSSFWorkbook;
import quararix.poi301.hssf.util.Region;
import quararix.util.ExportType;
import quararix.util.StringUtil;

public class ExcelExport
{
    private static final Logger log = Logger.getLogger(ExcelExport.class);

    /**
     * Merge role of one cell. span is how many rows a vertical merge covers (1 otherwise),
     * rowSpanChange marks the first cell of a merged region, and hidder marks the cells that
     * region covers.
     */
    class CellProp
    {
        int span;
        boolean rowSpanChange;
        boolean hidder;

        CellProp(int span, boolean bRowSpanChanged, boolean bHidder)
        {
            this.span = span;
            this.rowSpanChange = bRowSpanChanged;
            this.hidder = bHidder;
        }
    }

    /**
     * Written by mergedRegionRow and MergedRegionCol and read by the horizontal passes; entries
     * build up for the life of the instance and no method here removes them.
     */
    private HashMap<HSSFCell, CellProp> cellProps = new HashMap<HSSFCell, CellProp>();

    public ExportType getExportType()
    {
        return ExportType.EXCEL;
    }

    /**
     * Returns the row index from exportGridData, or 0 when it throws IOException; the caller's
     * rows-per-page value is put back before returning.
     */
    public int export(SimpleReportBO report, HSSFWorkbook wb, HSSFSheet sheet, int starRow, int starCol)
    {
        ExportStatus status = null;
        int rows = report.getRowsPerPage();
        // 65535 makes page 0 of the grid data hold every row that can fit on one sheet.
        report.setRowsPerPage(65535);
        int lastRow = 0;
        // Progress is written to, and interruption read from, the session's ExportStatus when one
        // exists; otherwise a new instance is used that nothing else holds.
        status = (ExportStatus) FreeQueryModule.getInstance().getStateModule().getSessionAttribute("ExportStatus");
        if (status == null)
        {
            status = new ExportStatus();
        }

        try
        {
            // set the font of the workbook's fonts until no more exist
            for (short index = 0; index < 100; index++)
            {
                // At most 100 font indices are visited; once getFontAt runs past the last font,
                // the empty catch below ends the loop, and the fonts already changed stay changed.
                HSSFFont font = wb.getFontAt(index);
                font.setFontName(StringUtil.getLanguageValue("Arial"));
                font.setFontHeightInPoints((short) 12);
            }
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
        }
        try
        {
            lastRow = exportGridData(status, report, wb, sheet, starRow, starCol);
        }
        catch (IOException e)
        {
            log.error("Error in export", e);
        }

        report.setRowsPerPage(rows);
        return lastRow;

    }

    /**
     * With starRow 0 and two non-empty layout rows, parameters fill rows 0-1, row 2 stays blank,
     * headers go on row 3 and data starts on row 4; with 10 data rows the return value is 2 + 10 =
     * 12. starCol moves only the parameter block; headers and data always start at column 0.
     */
    public int exportGridData(ExportStatus status, SimpleReportBO report, HSSFWorkbook wb, HSSFSheet sheet,
            int starRow, int starCol) throws IOException
    {
        // Only page 0 is read, so a call that does not go through export gets just one page of
        // rows.
        GridData data = report.getGridData(0);
        JumpStore jumpStore = report.getColJumpStore();

        String paramLayout = report.getBusinessView().getParamLayout();
        // The layout is an array of rows, each an array of objects with an "id"; "EMPTY" entries
        // are skipped without using up any columns.
        JSONArray paramLayoutArray = JSONArray.fromString(paramLayout);
        int fromRow = starRow;
        for (int i = 0; i < paramLayoutArray.length(); i++)
        {
            JSONArray paramRowArray = paramLayoutArray.getJSONArray(i);
            int fromCol = starCol;
            boolean found = false;
            for (int j = 0; j < paramRowArray.length(); j++)
            {
                JSONObject paramObject = paramRowArray.getJSONObject(j);
                String id = paramObject.getString("id");
                if (!id.equals("EMPTY"))
                {
                    ReportParameterBO param = report.getParamById(id);
                    // The layout row's first parameter creates the sheet row, the others add to it.
                    HSSFRow paramRow = found ? sheet.getRow(fromRow) : sheet.createRow(fromRow);
                    // Name goes in fromCol and value in fromCol + 1; the += 3 below leaves fromCol
                    // + 2 empty as a gap before the next pair.
                    HSSFCell paramName = paramRow.createCell((short) fromCol, HSSFCell.CELL_TYPE_STRING);
                    String alias = param.getAlias();
                    // An empty alias falls back to the parameter name, and an empty display value
                    // falls back to the raw value below.
                    if (StringUtil.isNullOrEmpty(alias))
                        alias = param.getName();
                    paramName.setCellValue(new HSSFRichTextString(alias));
                    HSSFCell paramValue = paramRow.createCell((short) (fromCol + 1), HSSFCell.CELL_TYPE_STRING);
                    String value = param.getDisplayValue();
                    if (StringUtil.isNullOrEmpty(value))
                        value = param.getValue();
                    paramValue.setCellValue(new HSSFRichTextString(value));
                    if (!found)
                    {
                        found = true;
                    }
                    fromCol += 3;
                }
            }
            // A layout row made only of "EMPTY" entries creates no sheet row and does not advance
            // fromRow.
            if (found)
            {
                fromRow++;
            }
        }

        // The + 1 leaves one empty row between the parameter block and the header; with no
        // parameters, starRow itself stays empty.
        HSSFRow headRow = sheet.createRow(fromRow + 1);

        for (short i = 0; i < data.getHeaders().size(); i++)
        {
            ReportField head = data.getHeaders().get(i);
            HSSFCell cell = headRow.createCell(i, HSSFCell.CELL_TYPE_STRING);
            cell.setCellValue(new HSSFRichTextString(head.getAlias()));
        }

        // 对表头增加跳转项
        if (jumpStore != null)
        {
            // Jump headers continue right after the last field header; each data row's jump values
            // start at column row.size(), so they line up only when a row has as many cells as
            // there are headers.
            short i = (short) data.getHeaders().size();
            for (String alias : jumpStore.getTransmitFieldAliasList())
            {
                HSSFCell cell = headRow.createCell(i++, HSSFCell.CELL_TYPE_STRING);
                cell.setCellValue(new HSSFRichTextString(alias));
            }
        }

        // Each style is created once per call and shared by every data cell of its kind.
        HSSFCellStyle stringCellStyle = wb.createCellStyle();
        stringCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

        HSSFCellStyle dateCellStyle = wb.createCellStyle();
        dateCellStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-m-d"));

        HSSFCellStyle timeCellStyle = wb.createCellStyle();
        timeCellStyle.setDataFormat(wb.createDataFormat().getFormat("h:mm:ss"));

        HSSFCellStyle datetimeCellStyle = wb.createCellStyle();
        datetimeCellStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-m-d h:mm"));

        HSSFCellStyle cellStyleRight = wb.createCellStyle();
        cellStyleRight.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
        cellStyleRight.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);

        // minRow is the progress denominator and part of the return value: fromRow 2 with 100 data
        // rows gives min(100, 65531) = 100.
        int minRow = Math.min(data.getData().size(), 65535 - fromRow - 2);
        int rowB = fromRow + 2;
        // Left at 0 when no row is written, which makes every merge pass below do nothing.
        int rowE = 0;

        for (int i = 0; i < data.getData().size() && (fromRow + i + 2) <= 65535; i++)
        {
            // Checked before each row. Rows already written are kept, and the merge passes still
            // run on them.
            if (status.isInterrupted())
            {
                break;
            }
            List<CellData> row = data.getData().get(i);
            // Maps rows onto 0 to 0.8 of total progress: row 50 of 100 gives 0.8 * 50 / 100 = 0.4.
            status.setProgress(1.0 * 80 / 100 * i / minRow);
            HSSFRow dataRow = sheet.createRow(fromRow + i + 2);// 去掉标题和表头2行
            rowE = fromRow + i + 2;
            for (short j = 0; j < row.size(); j++)
            {

                CellData cell = row.get(j);
                // For a null or untyped entry no cell is created, so the merge passes read that
                // position as empty text.
                if (cell != null && cell.getType() != null)
                {

                    HSSFCell dataCell = dataRow.createCell(j);

                    // A type not handled below still gets an empty cell in that column.
                    switch (cell.getType())
                    {
                        case DATE:
                            dataCell.setCellStyle(dateCellStyle);
                            if (cell.getDateValue() != null)
                            {
                                // Whether a value is present is decided by getDateValue, but the
                                // text written is getDisplayValue.
                                dataCell.setCellValue(cell.getDisplayValue());
                            }
                            else
                            {
                                dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
                            }
                            break;
                        case DATETIME:
                            dataCell.setCellStyle(datetimeCellStyle);
                            if (cell.getDateValue() != null)
                            {
                                dataCell.setCellValue(cell.getDisplayValue());
                            }
                            else
                            {
                                dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
                            }
                            break;
                        case TIME:
                            dataCell.setCellStyle(timeCellStyle);
                            if (cell.getDateValue() != null)
                            {
                                dataCell.setCellValue(cell.getDisplayValue());
                            }
                            else
                            {
                                dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
                            }
                            break;
                        case STRING:
                            dataCell.setCellStyle(stringCellStyle);
                            dataCell.setCellType(HSSFCell.CELL_TYPE_STRING);
                            dataCell.setCellValue(new HSSFRichTextString(cell.getDisplayValue()));
                            break;
                        case DOUBLE:
                            // Text such as "3.5" becomes the number 3.5; text that
                            // Double.parseDouble rejects, such as "1,234", is kept as a string.
                            dataCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                            if (cell.getDisplayValue() != null)
                            {
                                String text = cell.getDisplayValue();
                                try
                                {
                                    dataCell.setCellValue(Double.parseDouble(text));
                                }
                                catch (Exception exception)
                                {
                                    dataCell.setCellValue(text);
                                }
                            }
                            else
                            {
                                dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
                            }
                            break;
                        case INTEGER:
                            dataCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
                            if (cell.getDisplayValue() != null)
                            {
                                String text = cell.getDisplayValue();
                                try
                                {
                                    // Text outside int range or with a fraction, such as "12.0",
                                    // fails Integer.parseInt and is stored as right-aligned text
                                    // so it still lines up with the numbers.
                                    dataCell.setCellValue(Integer.parseInt(text));
                                }
                                catch (Exception exception)
                                {
                                    dataCell.setCellStyle(cellStyleRight);
                                    dataCell.setCellValue(text);
                                }
                            }
                            else
                            {
                                dataCell.setCellType(HSSFCell.CELL_TYPE_BLANK);
                            }
                            break;
                    }
                }
            }
            // 如果有跳转
            if (jumpStore != null && jumpStore.getTransmitFieldList().size() > 0)
            {
                List<String> keyId = new ArrayList<String>();
                List<String> keyVal = new ArrayList<String>();
                // 跳转源字段；查询结果一行的数据；
                List<ReportField> fields = report.getAllFields();
                for (int j = 0; j < fields.size(); j++)
                {
                    String tempId = fields.get(j).getId();
                    if (jumpStore.getRelatedFieldIdMap().values().contains(tempId))
                    {
                        keyId.add(tempId);
                        keyVal.add(row.get(j) == null ? null : row.get(j).getDisplayValue());
                    }
                }
                List<String> vals = jumpStore.getRowData(keyId, keyVal);// 跳转传递值
                if (vals != null)
                {
                    // 每一行增加跳转项，和数值对应；
                    short j = (short) (row.size() - 1);
                    for (int k = 0; k < vals.size(); k++)
                    {
                        j++;
                        String displayValue = vals.get(k);
                        HSSFCell dataCell = dataRow.createCell(j);
                        dataCell.setCellType(HSSFCell.CELL_TYPE_STRING);
                        dataCell.setCellValue(new HSSFRichTextString(displayValue));
                    }
                }
            }
        }
        // An empty config is replaced with "{}" on the report object itself, so the JSONObject
        // parse below always gets an object.
        String clientConfig = report.getClientConfig();
        if (StringUtil.isNullOrEmpty(clientConfig))
        {
            report.setClientConfig("{}");
        }
        JSONObject json = new JSONObject(report.getClientConfig());

        if (json.has("gridProp"))
        {

            JSONObject gridProp = (JSONObject) json.get("gridProp");
            // All three keys must be present. mergeMaxCol is a column count, so merging covers
            // columns 0 to mergeMaxCol - 1.
            if (gridProp.has("mergeMaxCol") && gridProp.has("mergeZ") && gridProp.has("mergeH"))
            {

                int mergeMaxCol = gridProp.getInt("mergeMaxCol");
                boolean mergeZ = gridProp.getBoolean("mergeZ");
                boolean mergeH = gridProp.getBoolean("mergeH");

                // The vertical pass must run before the horizontal ones, because they read the
                // cellProps marks it leaves.
                if (mergeZ)
                {
                    addMergedRegionRow(sheet, rowB, rowE, 0, mergeMaxCol - 1);
                }
                if (mergeH)
                {
                    addMergedRegionCol(sheet, rowB, rowE, 0, mergeMaxCol - 1);
                    // Runs after addMergedRegionCol and sees the marks that pass added as well.
                    addMergedRegionColG(sheet, rowB, rowE, 0, mergeMaxCol - 1);
                }
            }
        }
        return fromRow + minRow;
    }

    /**
     * 行合并
     */
    private void addMergedRegionRow(HSSFSheet sheet, int rowB, int rowE, int colB, int colE)
    {
        // rowE stays 0 when no data row was written, so there is nothing to merge.
        if (colB > colE || rowE < rowB)
            return;
        // Splits column colB into runs of equal text. Each run of two or more rows is merged, and
        // then the next column is processed only inside that run, so a right-hand column never
        // merges across a break in the column to its left. With values A, A, B in rows 4-6, rows
        // 4-5 are merged and column colB + 1 is processed over rows 4-5 only.
        int pB = rowB;
        // Assumes every row from rowB to rowE exists; a missing row throws NullPointerException.
        HSSFRow row = sheet.getRow(rowB);
        HSSFCell cell = row.getCell((short) colB);
        String tempValueB = "";
        if (cell != null)
        {
            tempValueB = cell.toString();
        }
        // count holds the last row scanned; when rowB equals rowE the loop never runs, count stays
        // 0 and the final merge is skipped.
        int i = 0;
        int count = 0;
        for (i = rowB + 1; i <= rowE; i++)
        {
            count = i;
            row = sheet.getRow(i);
            cell = row.getCell((short) colB);
            String tempValue = "";
            if (cell != null)
            {
                tempValue = cell.toString();
            }

            // Cells are compared by their toString text, ignoring case, so "abc" and "ABC" join
            // the same run; a missing cell compares as "".
            if (!tempValueB.equalsIgnoreCase(tempValue))
            {
                if (i > pB + 1)
                {
                    //合并区域
                    mergedRegionRow(sheet, pB, i - 1, colB);
                    //继续合并---下一列
                    addMergedRegionRow(sheet, pB, i - 1, colB + 1, colE);
                }
                pB = i;
                tempValueB = tempValue;//新的数据
            }
        }

        //合并区域
        if (count >= pB + 1)
        {
            // Closes the run that reaches rowE; count >= pB + 1 means the run spans at least two
            // rows.
            mergedRegionRow(sheet, pB, count, colB);
            addMergedRegionRow(sheet, pB, count, colB + 1, colE);
        }
    }

    /**
     * 合并行，rowB-rowE是默认是相同的，colIndex也是相同的
     */
    private void mergedRegionRow(HSSFSheet sheet, int rowB, int rowE, int col)
    {
        //隐藏前面的单元格
        HSSFRow row = sheet.getRow(rowB);
        HSSFCell cell = row.getCell((short) col);
        // Rows 4 to 6 give span 3, which is stored on the top cell so addMergedRegionColG can
        // compare spans across columns.
        int span = rowE - rowB + 1;
        sheet.addMergedRegion(new Region(rowB, (short) col, rowE, (short) col));
        // Only the top cell is marked as a region start; the cells below are marked hidden with
        // span 1.
        cellProps.put(cell, new CellProp(span, true, false));
        

        for (int i = rowB + 1; i <= rowE; i++)
        {
            row = sheet.getRow(i);
            cell = row.getCell((short) col);
            cellProps.put(cell, new CellProp(1, false, true));
        }
    }

    /**
     * 普通合并
     */
    private void addMergedRegionCol(HSSFSheet sheet, int rowB, int rowE, int colB, int colE)
    {
        // For each row, skips leading columns already marked by a merge, then merges runs of equal
        // text (ignoring case) to the right. A run always ends at a marked cell.
        HSSFRow row = null;
        HSSFCell cell = null;
        CellProp cellProp = null;

        for (int i = rowB; i <= rowE; i++)
        { //处理每行数据

            //去掉前面已经被隐藏的单元格
            int tmpColB = 0;
            for (int k = colB; k <= colE; k++)
            {
                // Stops at the first column that has no mark or has neither flag; if every column
                // through colE is marked, tmpColB ends at colE and the row is skipped.
                tmpColB = k;
                row = sheet.getRow(i);
                cell = row.getCell((short) k);
                cellProp = cellProps.get(cell);
                if (cellProp == null)
                    break;
                if (!cellProp.hidder && !cellProp.rowSpanChange)
                    break;
            }

            if (tmpColB < colE)
            {
                //合并普通
                int pB = tmpColB;
                row = sheet.getRow(i);
                cell = row.getCell((short) tmpColB);
                String tempValueB = "";
                if (cell != null)
                {
                    tempValueB = cell.toString();
                }
                int j = 0;
                int count = 0;
                for (j = tmpColB + 1; j <= colE; j++)
                {
                    count = j;
                    row = sheet.getRow(i);
                    cell = row.getCell((short) j);
                    String tempValue = "";
                    if (cell != null)
                    {
                        tempValue = cell.toString();
                    }

                    cellProp = cellProps.get(cell);

                    // A marked cell ends the current run even when its text matches, and becomes
                    // the start of the next run.
                    if (!tempValueB.equalsIgnoreCase(tempValue) || (cellProp != null && (cellProp.hidder || cellProp.rowSpanChange)))
                    {//遇到隐藏的单元格也不能合并
                        if (j > pB + 1)
                        {
                            //合并行
                            MergedRegionCol(sheet, i, pB, j - 1); //一行中的合并

                        }

                        pB = j;
                        tempValueB = tempValue;
                    }
                }

                //合并行
                if (count >= pB + 1)
                    MergedRegionCol(sheet, i, pB, count);
            }
        }
    }

    /**
     * 普通合并
     */
    private void addMergedRegionColG(HSSFSheet sheet, int rowB, int rowE, int colB, int colE)
    {
        // Second horizontal pass over every row from colB. A run may start only at a cell whose
        // recorded span is more than 1, and cells join it only with the same text (case-sensitive
        // here) and the same span. Row 4 with spans 2, 2, 1 and text X, X, Y merges columns 0-1.
        HSSFRow row = null;
        HSSFCell cell = null;
        CellProp cellProp = null;

        for (int i = rowB; i <= rowE; i++)
        { //处理每行数据
            int tmpColB = colB;

            //合并普通
            int pB = tmpColB;
            row = sheet.getRow(i);
            cell = row.getCell((short) tmpColB);
            String tempValueB = "";
            if (cell != null)
            {
                tempValueB = cell.toString();
            }

            cellProp = cellProps.get(cell);
            // Unmarked cells count as span 1.
            int rowSpanB = 1;
            if (cellProp != null)
                rowSpanB = cellProp.span;

            int j = 0;
            int count = 0;
            for (j = tmpColB + 1; j <= colE; j++)
            {
                count = j;
                row = sheet.getRow(i);
                cell = row.getCell((short) j);
                cellProp = cellProps.get(cell);

                String tempValue = "";
                if (cell != null)
                {
                    tempValue = cell.toString();
                }

                int tempRowSpan = 1;
                if (cellProp != null)
                    tempRowSpan = cellProp.span;

                // While the current start spans one row or less, the start just moves on to j, so
                // a cell with span 1 never starts a run in this pass.
                if (rowSpanB <= 1)
                {
                    pB = j;
                    tempValueB = tempValue;
                    rowSpanB = tempRowSpan;
                }
                else if (!tempValueB.equals(tempValue) || rowSpanB != tempRowSpan)
                {//跨行数量不一样，列也不合并
                    if (j > pB + 1)
                    {
                        //合并行
                        MergedRegionCol(sheet, i, pB, j - 1); //一行中的合并

                    }

                    pB = j;
                    tempValueB = tempValue;
                    rowSpanB = tempRowSpan;
                }
            }

            //合并行
            if (count >= pB + 1)
                MergedRegionCol(sheet, i, pB, count);

        }
    }

    /**
     * Merges columns colB to colE of one row and marks them with span 1. Because of that span 1,
     * addMergedRegionColG never starts a run at these cells.
     */
    private void MergedRegionCol(HSSFSheet sheet, int rowIndex, int colB, int colE)
    {
        HSSFRow row = sheet.getRow(rowIndex);
        HSSFCell cell = row.getCell((short) colB);
       
        sheet.addMergedRegion(new Region(rowIndex, (short) colB, rowIndex, (short) colE));
        // The first cell is marked as the region start and the rest as hidden, so
        // addMergedRegionCol treats all of them as run breaks.
        cellProps.put(cell, new CellProp(1, true, false));


        for (int i = colB + 1; i <= colE; i++)
        {
            row = sheet.getRow(rowIndex);
            cell = row.getCell((short) i);
            cellProps.put(cell, new CellProp(1, false, true));
        }
    }

}
