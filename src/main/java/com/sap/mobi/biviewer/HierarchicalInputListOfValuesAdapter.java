/*
 * Shows one level of a hierarchical list of values in an input-control dialog, drawing a check box
 * per row when inputType is "CHECK_BOX" or "CHECKBOX" and a radio button otherwise. Two selections
 * are kept: selectedValues with selectedKeys, paths and row keys aligned by position and shared
 * with callers and the selected-values dialog, and currentSelectedValues with currentSelectedKeys,
 * the picks tracked for the rows in view. setLOVs loads a level and rebuilds lovValues, the shown
 * paths; getView checks every row when the selection holds all of them, and the click handlers
 * update both selections before redrawing. setSelectedValues must be called before the first bind,
 * since selectedValues starts as null and getView iterates it.
 */
package com.sap.mobi.biviewer;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sap.mobi.R;
import com.sap.mobi.data.model.LOV;
import com.sap.mobi.ui.HierarchicalInputControlLOVDialogFragment;
import com.sap.mobi.ui.InputControlSelectedValuesDialogFragment;
import com.sap.mobi.utils.UIUtility;

import java.util.ArrayList;

public class HierarchicalInputListOfValuesAdapter extends BaseAdapter
{
	private LayoutInflater						inflater;
	/**
	 * Starts null and is filled in only through setSelectedValues.
	 */
	ArrayList < String >						selectedValues		= null;
	/**
	 * Keys at the same positions as selectedValues, so a key's index also locates its path.
	 */
	ArrayList < String >						selectedKeys		= new ArrayList < String >();
	ArrayList < LOV >							lovs				= new ArrayList < LOV >();
	ArrayList < LOV >							listOfLovs			= new ArrayList < LOV >();
	ArrayList < ArrayList < LOV > >				parents				= new ArrayList < ArrayList < LOV > >();
	ArrayList < String >						titles				= new ArrayList < String >();
	ArrayList < String >						lovValues			= new ArrayList < String >();
	ArrayList < String >						currentSelectedValues	= new ArrayList < String >();
	ArrayList < String >						currentSelectedKeys	= new ArrayList < String >();
	boolean										hasChildren			= false;
	Context										context;
	String										inputType;

	HierarchicalInputControlLOVDialogFragment	dialogFragment;

	public HierarchicalInputListOfValuesAdapter(Context context, String inputType, HierarchicalInputControlLOVDialogFragment dialogFragment)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.inputType = inputType;
		this.dialogFragment = dialogFragment;
	}

	/**
	 * Starts at 1 to skip the All Values row that setLOVs puts at position 0. A path joins
	 * selectedValues together with its key when the key is new, or alone when the row has no key
	 * and the path is absent.
	 */
	private void addAllSelectedValues()
	{
		for (int i = 1; i < lovs.size(); i++)
		{
			currentSelectedValues.add(lovs.get(i).getPath());
			if ((lovs.get(i).getRowIndex() != null) && (!selectedKeys.contains(lovs.get(i).getRowIndex())))
			{
				selectedValues.add(lovs.get(i).getPath());
				selectedKeys.add(lovs.get(i).getRowIndex());
			}
			else if ((lovs.get(i).getRowIndex() == null) && (!selectedValues.contains(lovs.get(i).getPath())))
			{
				selectedValues.add(lovs.get(i).getPath());
			}
			if (lovs.get(i).getRowIndex() != null)
			{
				currentSelectedKeys.add(lovs.get(i).getRowIndex());
			}
		}
	}

	/**
	 * Cleared on every bind so the count badge follows the current selectedValues. A value counts
	 * as a selected child when it starts with this path plus a backslash. Example:
	 * "A\B" is a child of "A". The key is taken from the same position, when there is one.
	 */
	private void getSelectedValuesForLov(LOV lov)
	{
		lov.getSelectedChildren().clear();
		lov.getSelectedChildKeys().clear();
		int iterator = 0;
		for (String selectedValue : selectedValues)
		{
			if (selectedValue.startsWith(lov.getPath() + "\\"))
			{
				lov.addSelectedChild(selectedValue);

				if (selectedKeys.size() > iterator)
				{
					lov.addSelectedChildKey(selectedKeys.get(iterator));
				}

			}

			iterator++;
		}

	}

	/**
	 * hasChildren is only set here, once any row has children; setLOVs clears it before calling
	 * this.
	 */
	private void setLovValues()
	{
		lovValues.clear();
		for (int i = 0; i < lovs.size(); i++)
		{
			lovValues.add(lovs.get(i).getPath());
			if (!lovs.get(i).getChildren().isEmpty() && (hasChildren == false))
			{
				hasChildren = true;
			}
		}
	}

	public void clearSelectedValues()
	{
		currentSelectedKeys.clear();
		currentSelectedValues.clear();
	}

	public int getCount()
	{
		return lovs.size();
	}

	public ArrayList < String > getCurrentSelectedKeys()
	{
		return currentSelectedKeys;
	}

	public ArrayList < String > getCurrentSelectedValues()
	{
		return currentSelectedValues;
	}

	public Object getItem(int position)
	{
		return lovs.get(position);
	}

	public long getItemId(int position)
	{
		return 0;
	}

	public ArrayList < LOV > getListOfLovs()
	{
		return listOfLovs;
	}

	public ArrayList < String > getLovValues()
	{
		return lovValues;
	}

	public ArrayList < LOV > getLovs()
	{
		return lovs;
	}

	public ArrayList < ArrayList < LOV > > getParents()
	{
		return parents;
	}

	public ArrayList < String > getSelectedValues()
	{
		return selectedValues;
	}

	public ArrayList < String > getSelectedkeys()
	{
		return selectedKeys;
	}

	public ArrayList < String > getTitles()
	{
		return titles;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final LOV lov = (LOV) getItem(position);
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.hier_lov_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.hier_checkbox);
			viewHolder.promptValue = (TextView) convertView.findViewById(R.id.hier_prompt_value);
			viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.hier_radio);
			viewHolder.childrenIndicator = (ImageView) convertView.findViewById(R.id.hier_button);
			viewHolder.promptButton = (ImageButton) convertView.findViewById(R.id.hier_prompt_button);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Rebuilds this row's selected descendants, which drive the count badge further down.
		getSelectedValuesForLov(lov);
		viewHolder.promptValue.setText(lov.getValue());

		if (lov.isHaschildren())
		{
			viewHolder.childrenIndicator.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.childrenIndicator.setVisibility(View.GONE);
		}

		final ArrayList < String > temp = new ArrayList < String >();
		ArrayList < String > checkValues;

		// With nothing tracked for the current rows, the stored selection is checked instead; the
		// All Values label leaves lovValues because that selection holds only real paths.
		if (!currentSelectedValues.isEmpty())
		{
			checkValues = currentSelectedValues;
		}
		else
		{
			checkValues = this.selectedValues;

			lovValues.remove(context.getResources().getString(R.string.all_values));
		}

		// When the selection covers every shown path, each row draws checked and joins the current
		// selection as it binds. Example: lovValues [A\x, A\y] with selectedValues [A\x, A\y, B]
		// checks both rows.
		if (!checkValues.isEmpty() && checkValues.containsAll(lovValues))
		{
			if (!currentSelectedValues.contains(lov.getPath()) && (lov.getPath() != null))
			{
				currentSelectedValues.add(lov.getPath());
				if (lov.getRowIndex() != null)
				{

					currentSelectedKeys.add(lov.getRowIndex());
				}
			}

			if (viewHolder.radioButton.isChecked() == false)
			{

				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(true);
			}

		}
		else
		{
			// Any type other than "CHECK_BOX" or "CHECKBOX" uses radio buttons, which give a single
			// selection.
			if (!inputType.equals("CHECK_BOX") && !inputType.equals("CHECKBOX"))
			{

				viewHolder.radioButton.setVisibility(View.VISIBLE);
				viewHolder.radioButton.setClickable(true);
				viewHolder.radioButton.setFocusable(true);
				viewHolder.checkBox.setVisibility(View.GONE);

				if (this.selectedValues.contains(lov.getPath()))
				{

					viewHolder.radioButton.setChecked(true);
				}
				else
				{

					viewHolder.radioButton.setChecked(false);
				}
			}
			else
			{

				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setClickable(true);
				viewHolder.checkBox.setFocusable(true);
				viewHolder.radioButton.setVisibility(View.GONE);

				if (!selectedValues.contains(lov.getPath()))
				{

					viewHolder.checkBox.setChecked(false);
				}
				else
				{
					// A stored pick seen while binding is copied into the current selection as
					// well.
					if (!currentSelectedValues.contains(lov.getPath()) && (lov.getPath() != null))
					{
						currentSelectedValues.add(lov.getPath());
						if (lov.getRowIndex() != null)
						{
							currentSelectedKeys.add(lov.getRowIndex());
						}
					}

					viewHolder.checkBox.setChecked(true);
				}
			}
		}

		final ViewHolder tempViewHolder = viewHolder;
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

			// Android toggles the check box before calling onClick, so isChecked is already the
			// new state.
			public void onClick(View v)
			{

				if (tempViewHolder.checkBox.isChecked())
				{
					// All Values resets the current selection to the label, with key "All Values"
					// at the same position, then adds every real row; the label goes back into
					// lovValues so containsAll holds and every row draws checked.
					if (lov.getValue().equals(context.getResources().getString(R.string.all_values)))
					{
						currentSelectedValues.clear();
						currentSelectedKeys.clear();
						currentSelectedValues.add(lov.getValue());
						currentSelectedKeys.add("All Values");
						addAllSelectedValues();

						if (!lovValues.contains(context.getResources().getString(R.string.all_values)))
						{
							lovValues.add(context.getResources().getString(R.string.all_values));
						}

					}
					else
					{
						if (!selectedValues.contains(lov.getPath()))
						{
							selectedValues.add(lov.getPath());
							if (lov.getRowIndex() != null)
							{
								selectedKeys.add(lov.getRowIndex());
							}
						}
						else
						{
							// The path is stored but under another key, so it is added again with
							// this key to keep both lists the same length.
							if (selectedKeys != null)
							{
								if (!selectedKeys.contains(lov.getRowIndex()))
								{
									selectedValues.add(lov.getPath());
									selectedKeys.add(lov.getRowIndex());
								}
							}
						}

						if (!currentSelectedValues.contains(lov.getPath()))
						{
							currentSelectedValues.add(lov.getPath());
							if (lov.getRowIndex() != null)
							{
								currentSelectedKeys.add(lov.getRowIndex());
							}
						}
						else
						{
							if (currentSelectedKeys != null)
							{
								if (!currentSelectedKeys.contains(lov.getRowIndex()))
								{
									currentSelectedValues.add(lov.getPath());
									currentSelectedKeys.add(lov.getRowIndex());
								}
							}
						}

						lovValues.remove(context.getResources().getString(R.string.all_values));

					}

				}
				else
				{
					if (lov.getValue().equals(context.getResources().getString(R.string.all_values)))
					{
						// Unchecking All Values drops everything in the current selection from the
						// stored one, then empties the current one.
						selectedValues.removeAll(currentSelectedValues);
						selectedKeys.removeAll(currentSelectedKeys);
						currentSelectedValues.clear();
						currentSelectedKeys.clear();
					}
					else
					{
						// Nothing to undo when the path was never stored; this returns without a
						// redraw.
						if (!selectedValues.contains(lov.getPath()))
						{
							return;
						}

						if (lov.getRowIndex() != null)
						{

							if (selectedKeys != null)
							{
								if (selectedKeys.contains(lov.getRowIndex()))
								{
									// Removes the key's position from both lists, relying on paths
									// and keys staying aligned.
									int i = selectedKeys.indexOf(lov.getRowIndex());
									selectedValues.remove(i);
									selectedKeys.remove(i);
								}
							}
							if (currentSelectedKeys != null)
							{
								if (currentSelectedKeys.contains(lov.getRowIndex()))
								{
									int j = currentSelectedKeys.indexOf(lov.getRowIndex());
									currentSelectedValues.remove(j);
									currentSelectedKeys.remove(j);
								}
							}
						}
						else
						{
							selectedValues.remove(lov.getPath());
							if (lov.getRowIndex() != null)
							{
								selectedKeys.remove(lov.getRowIndex());
							}
							currentSelectedValues.remove(lov.getPath());
							if (lov.getRowIndex() != null)
							{
								currentSelectedKeys.remove(lov.getRowIndex());
							}
						}
						// Dropping one row ends an All Values pick: the label and the key at its
						// position go, e.g. label at 0 with key "All Values" at 0. The index is
						// read before the label is removed.
						int index = currentSelectedValues.indexOf(context.getResources().getString(R.string.all_values));
						currentSelectedValues.remove(context.getResources().getString(R.string.all_values));
						if (currentSelectedKeys.size() > index && index != -1)
							currentSelectedKeys.remove(index);
					}
				}

				notifyDataSetChanged();
			}
		});

		viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v)
			{

				// A radio pick replaces the whole stored selection with this row's path and key,
				// leaving a single choice.
				if (tempViewHolder.radioButton.isChecked())
				{
					notifyDataSetChanged();
					selectedValues.clear();
					selectedKeys.clear();
					selectedKeys.add(lov.getRowIndex());
					selectedValues.add(lov.getPath());
				}
				else if (selectedValues.contains(lov.getPath()))
				{
					selectedValues.remove(lov.getPath());
					if (lov.getRowIndex() != null)
					{
						selectedKeys.remove(lov.getRowIndex());
					}
				}
			}
		});

		// Check-box rows with selected descendants show that count written onto the badge
		// drawable; tapping opens a non-cancelable dialog given those children and the shared
		// selection lists.
		if (!lov.getSelectedChildren().isEmpty() && (inputType.equals("CHECK_BOX") || inputType.equals("CHECKBOX")))
		{

			viewHolder.promptButton.setVisibility(View.VISIBLE);
			viewHolder.promptButton.setVisibility(View.VISIBLE);
			viewHolder.promptButton.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.promptButton.setImageDrawable(UIUtility.writeOnDrawable(context, R.drawable.lov_selected_count, "" + lov.getSelectedChildren().size()));
			viewHolder.promptButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v)
				{
					FragmentTransaction fragmentTransaction;
					fragmentTransaction = dialogFragment.getActivity().getSupportFragmentManager().beginTransaction();
					InputControlSelectedValuesDialogFragment dilogFragment = new InputControlSelectedValuesDialogFragment(lov, lov.getSelectedChildren(), lov.getSelectedChildKeys(), tempViewHolder.promptButton, HierarchicalInputListOfValuesAdapter.this, selectedValues, selectedKeys);
					dilogFragment.setCancelable(false);
					fragmentTransaction.add(dilogFragment, "prompt_values_fragment");
					// commitAllowingStateLoss lets the dialog be added even after the activity has
					// saved its state, in which case it can be lost on restore.
					fragmentTransaction.commitAllowingStateLoss();
				}
			});

		}
		else
		{
			viewHolder.promptButton.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setCurrentSelectedKeys(ArrayList < String > currentSelectedKeys)
	{
		this.currentSelectedKeys = currentSelectedKeys;
	}

	public void setCurrentSelectedValues(ArrayList < String > currentSelectedValues)
	{
		this.currentSelectedValues = currentSelectedValues;
	}

	/**
	 * setLovValues runs first, so lovValues holds only real paths before the label is appended.
	 */
	public void setLOVs(ArrayList < LOV > lovs, boolean isBack)
	{
		hasChildren = false;
		this.lovs = lovs;
		setLovValues();

		// Only inputType exactly "CHECK_BOX" gets the All Values row, and only on a load with
		// isBack false and at least two rows; it is inserted into the passed list itself.
		if (!isBack && lovs.size() >= 2 && inputType.equals("CHECK_BOX"))
		{
			lovs.add(0, new LOV(context.getResources().getString(R.string.all_values)));
			lovValues.add(context.getResources().getString(R.string.all_values));
		}

		// listOfLovs is replaced only when isBack is false, so a load with isBack true keeps the
		// earlier list.
		if (!isBack)
		{
			setListOfLovs(lovs);
		}

	}

	public void setListOfLovs(ArrayList < LOV > listOfLovs)
	{
		this.listOfLovs = listOfLovs;
	}

	public void setLovValues(ArrayList < String > lovValues)
	{
		this.lovValues = lovValues;
	}

	public void setParents(ArrayList < ArrayList < LOV > > parents)
	{
		this.parents = parents;
	}

	public void setSelectedValues(ArrayList < String > selectedValues)
	{
		this.selectedValues = selectedValues;
	}

	public void setSelectedkeys(ArrayList < String > selectedkeys)
	{
		this.selectedKeys = selectedkeys;
	}

	public void setTitles(ArrayList < String > titles)
	{
		this.titles = titles;
	}

	static class ViewHolder
	{
		CheckBox		checkBox;
		RadioButton		radioButton;
		TextView		promptValue;
		ImageView		childrenIndicator;
		ImageButton		promptButton;
	}
}
