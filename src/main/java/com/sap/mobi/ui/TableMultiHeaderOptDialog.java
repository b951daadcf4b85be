/*
 * Shows a dialog where the user reorders, hides and freezes the columns of a TableView by dragging
 * entries in a DnDListView. When the dialog is built, the table's current column order, hidden set
 * and frozen set are copied from its TableAdapter into a HeaderCellAdapter. Drops in the list
 * reposition cells in that adapter and keep them behind any frozen cells. Confirming clears the
 * TableAdapter's positions, hidden set and frozen set, writes back the new order and sets,
 * recomputes column widths and redraws the table. For EXTABLE tables the leading header cells are
 * held aside in headerCellsList, so they stay first and cannot be moved.
 */
package com.sap.mobi.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sap.mobi.R;
import com.sap.mobi.biviewer.HeaderCellAdapter;
import com.sap.mobi.biviewer.TableAdapter;
import com.sap.mobi.biviewer.TableView;
import com.sap.mobi.data.model.Cell;
import com.sap.mobi.layout.LayoutConstants;
import com.sap.mobi.utils.DnDListView;
import com.sap.mobi.utils.UIUtility;
import com.sap.mobi.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class TableMultiHeaderOptDialog extends DialogFragment {

    /**
     * Taken from the TableView's adapter when the dialog is built, and rewritten when the user
     * confirms.
     */
    private TableAdapter tableAdapter;
    private HeaderCellAdapter cellAdapter;
    private TableView tableView;
    /**
     * Leading header cells of an EXTABLE table, kept out of the draggable list so their order is
     * fixed; null unless a tableView was given.
     */
    private List<Cell> headerCellsList;

    public TableMultiHeaderOptDialog() {
        super();
    }

    /**
     * Only this constructor supplies the table the dialog edits; the no-arg constructor leaves
     * tableView null.
     */
    public TableMultiHeaderOptDialog(TableView tableView) {
        super();
        this.tableView = tableView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // After recreation from saved state the fragment comes back through the no-arg constructor
        // without a tableView, so it is dismissed instead of restored.
        if (savedInstanceState != null) {
            dismiss();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        DnDListView listView;
        Context dialogContext;

        if (UIUtility.isGingerBread())
            dialogContext = new ContextThemeWrapper(getActivity(), R.style.DialogTheme);
        else
            dialogContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);

        LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View optionsView = inflater.inflate(R.layout.table_hdr_layout, null);

        listView = (DnDListView) optionsView.findViewById(android.R.id.list);
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));

        if (tableView != null) {
            tableAdapter = (TableAdapter) tableView.getAdapter();
            List<Cell> cells;
            cellAdapter = new HeaderCellAdapter(getActivity().getApplicationContext());
            cells = tableView.getTableRow().getRow().getCells();
            List<Integer> positions = tableAdapter.getPositions();
            // An empty positions list means the table still has its natural order, so the header
            // row's cells are listed in turn; otherwise positions gives the displayed order, e.g.
            // positions [2,0,1] lists cells 2, 0 and 1.
            int size = (positions.size() == 0) ? cells.size() : positions.size();
            headerCellsList = new ArrayList<Cell>();
            for (int i = 0; i < size; i++) {
                // for table type 107 the leading header cells are kept apart
                // from the rest of the cells, so that they are not reordered in the Dialog
                Cell cell = (positions.size() == 0) ? cells.get(i) : cells.get(positions.get(i));
                // With two header cells, for example, list indices 0 and 1 go to headerCellsList
                // and every later cell goes to the draggable adapter.
                if (tableView.getTableType() == LayoutConstants.EXTABLE && i < tableAdapter.getNumHeaderCells())
                    headerCellsList.add(cell);
                else {
                    int colIndex = cell.getColIndex();
                    cellAdapter.addCell(cell);
                    // Hidden and frozen state are keyed by column index, not by list position.
                    if (tableAdapter.getHiddenPos().contains(colIndex))
                        cellAdapter.addHiddenCell(colIndex);
                    if (tableAdapter.getFreezePos().contains(colIndex)) {
                        // Each frozen cell is placed at the end of the current frozen block before
                        // it is recorded, so frozen columns gather at the top of the list in the
                        // order they are found.
                        cellAdapter.insertCell(cell, cellAdapter.getFreezeCells().size());
                        cellAdapter.addFreezeCell(colIndex);
                    }
                }
            }

            listView.setAdapter(cellAdapter);
        }

        listView.setDropListener(new DnDListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                Cell tempItem = cellAdapter.getItem(from);
                // With two frozen cells, a drop at index 0 or 1 is pushed to index 2, so a dragged
                // cell never lands inside the frozen block.
                int startFrom = cellAdapter.getFreezeCells().size();
                int i = (to < startFrom) ? startFrom : to;
                cellAdapter.insertCell(tempItem, i);
            }
        });
        builder.setView(optionsView);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        final Dialog finalDialog = dialog;

        Button position = (Button) optionsView.findViewById(R.id.dnd_pos);
        position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.recordEndToEndTime("TableActions", "TableActionsTotal");
                List<Integer> cellsPositions = new ArrayList<Integer>();
                // The old positions, hidden set and frozen set are cleared first so the new values
                // replace them rather than merge with them.
                tableAdapter.clearFreezePos();
                tableAdapter.clearHiddenPos();
                tableAdapter.resetPositions();
                for (int i = 0; i < cellAdapter.getCount(); i++)
                    cellsPositions.add(cellAdapter.getItem(i).getColIndex());
                // for table type 107 put the header cells back at the front of the positions
                if (tableView.getTableType() == LayoutConstants.EXTABLE) {
                    // Inserting at index x in turn puts the header cells back at the front in
                    // their original order: headers with column indices 3 and 0 and list order 1,
                    // 2 give positions 3, 0, 1, 2.
                    for (int x = 0; x < headerCellsList.size(); x++)
                        cellsPositions.add(x, headerCellsList.get(x).getColIndex());
                }
                ((TableAdapter) tableView.getAdapter()).setPositions(cellsPositions);
                tableAdapter.setHiddenPos(cellAdapter.getHiddenCells());
                tableAdapter.setFreezePos(cellAdapter.getFreezeCells());
                // Widths are recomputed only after the new positions and sets are in place;
                // EHTABLE tables are then redrawn through TableHeaderOptDialog's adjusting path,
                // and the other types redraw directly.
                tableAdapter.recomputeColumnWidth();
                if (tableView.getTableType() == LayoutConstants.EHTABLE)
                    TableHeaderOptDialog.onRedrawAdjustTable(tableView, tableAdapter, getActivity(), false);
                else
                    tableView.onRedraw();
                Utility.stopTimeRecording("TableActionsTotal");
                finalDialog.dismiss();
            }
        });

        // Cancel dismisses without touching the TableAdapter, so any reordering done in the list
        // is discarded.
        Button canceld = (Button) optionsView.findViewById(R.id.dnd_neg);
        canceld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalDialog.dismiss();
            }
        });
        return dialog;
    }
}
