/*
 * Drives a list of column header rows, each showing the column name with a hide/show toggle, a
 * freeze toggle and a drag handle. freezeCells and hiddenCells store column indexes from
 * Cell.getColIndex, not list positions, and the click handlers built in getView change them
 * directly. Freezing moves a cell to the end of the frozen block at the front of cells. Unfreezing
 * moves it back among the unfrozen cells in column order, while hiding only records the index. The
 * drag handle's tag is set to freezed or unFreezed so code holding that view can tell whether the
 * row may be reordered.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.data.model.Cell;

import java.util.ArrayList;
import java.util.List;

public class HeaderCellAdapter extends BaseAdapter
{
	/**
	 * Display order of the rows; frozen cells sit at the front in the order they were frozen.
	 */
	private List < Cell >		cells			= new ArrayList < Cell > ();
	private ArrayList < Integer >	hiddenCells		= new ArrayList < Integer > ();
	private ArrayList < Integer >	freezeCells		= new ArrayList < Integer > ();
	private LayoutInflater			inflater;
	/**
	 * Tag values for the drag handle; a frozen row, or the only unfrozen row left, gets freezed.
	 */
	public static String			freezed			= "Freezed";
	public static String			unFreezed		= "UnFreezed";

	public HeaderCellAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Inserts before the first unfrozen cell with a larger column index, or appends if there is
	 * none; the caller must already have taken the cell out of cells and freezeCells. Example:
	 * after removing frozen c5, cells [c2, c6] puts c5 at position 1, giving [c2, c5, c6].
	 */
	private void unfreeze(Cell cell)
	{
		boolean isInserted = false;
		for (int i = 0; i < cells.size(); i++)
		{
			int columnIndex = cells.get(i).getColIndex();
			if (!freezeCells.contains(columnIndex))
			{
				if (cell.getColIndex() < columnIndex)
				{
					addCell(i, cell);
					isInserted = true;
					break;
				}
			}
		}
		if (!isInserted)
		{
			addCell(cells.size(), cell);
		}
	}

	public void addCell(int index, Cell cell)
	{
		cells.add(index, cell);
	}

	public void addCell(Cell cell)
	{
		cells.add(cell);
	}

	public void addFreezeCell(int freezeCell)
	{
		freezeCells.add(freezeCell);
	}

	public void addHiddenCell(int hiddenCell)
	{
		hiddenCells.add(hiddenCell);
	}

	public List < Cell > getCells()
	{
		return cells;
	}

	public int getCount()
	{
		return cells.size();
	}

	public ArrayList < Integer > getFreezeCells()
	{
		return freezeCells;
	}

	public ArrayList < Integer > getHiddenCells()
	{
		return hiddenCells;
	}

	public Cell getItem(int position)
	{
		return cells.get(position);
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final Cell cell = getItem(position);
		ViewHolder viewHolder;
		final int colIndex = cell.getColIndex();
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.header_cell, null);
			viewHolder.visibilityImg = (ImageView) convertView.findViewById(R.id.hc_visibility_img);
			viewHolder.cellName = (TextView) convertView.findViewById(R.id.hc_cell_name);
			viewHolder.freezeImg = (ImageView) convertView.findViewById(R.id.hc_freeze_img);
			viewHolder.dndImg = (ImageView) convertView.findViewById(R.id.hc_dnd_img);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Freezing is offered only while more than one unfrozen row exists, so one column always
		// stays unfrozen; with 4 cells and 3 frozen, the last row gets no freeze button.
		if (freezeCells.contains(colIndex))
		{
			viewHolder.freezeImg.setVisibility(View.VISIBLE);
			viewHolder.freezeImg.setImageResource(R.drawable.table_unfreeze);
			viewHolder.dndImg.setImageResource(R.drawable.table_reorder_disabled);
			viewHolder.dndImg.setTag(freezed);
		}
		else if ((cells.size() - freezeCells.size()) > 1)
		{
			viewHolder.freezeImg.setVisibility(View.VISIBLE);
			viewHolder.dndImg.setVisibility(View.VISIBLE);
			viewHolder.freezeImg.setImageResource(R.drawable.table_freeze);
			viewHolder.dndImg.setImageResource(R.drawable.table_reorder);
			viewHolder.dndImg.setTag(unFreezed);
		}
		else
		{
			viewHolder.freezeImg.setVisibility(View.INVISIBLE);
			viewHolder.dndImg.setTag(freezed);
		}

		// Set again on each bind because a recycled view would otherwise keep the previous row's
		// cell and column index.
		viewHolder.freezeImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				if (freezeCells.contains(colIndex))
				{
					removeCell(cell);
					removeFreezeCell(colIndex);
					unfreeze(cell);
					notifyDataSetChanged();
					((ImageView) v).setImageResource(R.drawable.table_freeze);
				}
				else
				{
					if (freezeCells.contains(colIndex) || (freezeCells.size() >= cells.size() - 1))
					{
						return;
					}
					notifyDataSetChanged();
					// Position freezeCells.size() is the end of the frozen block, so with two
					// columns frozen the cell moves to position 2; the move happens before its
					// index joins freezeCells.
					insertCell(cell, freezeCells.size());
					addFreezeCell(colIndex);
					((ImageView) v).setImageResource(R.drawable.table_unfreeze);
				}
			}
		});

		// Puts the separator under the column added to freezeCells last, marking where the frozen
		// block ends.
		if ((freezeCells.size() > 0) && (colIndex == freezeCells.get(freezeCells.size() - 1).intValue()))
		{
			viewHolder.cellName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.table_actions_seperator);
		}
		else
		{
			viewHolder.cellName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// Runs after the freeze block, so a hidden row's freeze button and handle stay hidden
		// whatever that block set. The last visible column gets no hide button, and the click
		// handler also refuses to hide it.
		if (hiddenCells.contains(colIndex))
		{
			viewHolder.freezeImg.setVisibility(View.INVISIBLE);
			viewHolder.dndImg.setVisibility(View.INVISIBLE);
			viewHolder.visibilityImg.setVisibility(View.VISIBLE);
			viewHolder.visibilityImg.setImageResource(R.drawable.table_unhide);
		}
		else if ((cells.size() - hiddenCells.size()) > 1)
		{
			viewHolder.dndImg.setVisibility(View.VISIBLE);
			viewHolder.visibilityImg.setVisibility(View.VISIBLE);
			viewHolder.visibilityImg.setImageResource(R.drawable.table_hide);
		}
		else
		{
			viewHolder.visibilityImg.setVisibility(View.INVISIBLE);
		}

		viewHolder.visibilityImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{
				if (hiddenCells.contains(colIndex))
				{
					notifyDataSetChanged();
					removeHiddenCell(colIndex);
					((ImageView) v).setImageResource(R.drawable.table_hide);
				}
				else
				{
					if (hiddenCells.contains(colIndex) || (hiddenCells.size() >= cells.size() - 1))
					{
						return;
					}
					notifyDataSetChanged();
					addHiddenCell(colIndex);
					((ImageView) v).setImageResource(R.drawable.table_unhide);
				}
			}
		});

		viewHolder.cellName.setText(cell.getText());
		return convertView;
	}

	/**
	 * index applies after the removal: moving a in [a, b, c] to index 2 gives [b, c, a].
	 */
	public void insertCell(Cell cell, int index)
	{
		removeCell(cell);
		addCell(index, cell);
		notifyDataSetChanged();
	}

	public boolean removeCell(Cell cell)
	{
		return cells.remove(cell);
	}

	public void removeFreezeCell(int rowIndex)
	{
		// Integer.valueOf selects remove(Object), which drops the matching column index rather
		// than the entry at that position.
		freezeCells.remove(Integer.valueOf(rowIndex));
	}

	public void removeHiddenCell(int i)
	{
		hiddenCells.remove(Integer.valueOf(i));
	}

	static class ViewHolder
	{
		ImageView	visibilityImg;
		TextView	cellName;
		ImageView	dndImg;
		ImageView	freezeImg;
	}
}
