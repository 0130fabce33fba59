/*
 * Tracks, for each grouping level, the field that defines the group and that field's value in the
 * current group, so the grid can tell where a group ends. updateValue reads the current row's
 * values from a data source. getLevelOfGroupEnd compares the next row against those stored values.
 * copy takes a snapshot.
 */
package kd.bos.print.core.model.widget.grid.datagrid.context;

import com.google.common.base.Objects;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.Field;

public class GroupRuntimeValue
{
	/**
	 * Indexed by level; both arrays are sized by the constructor, so a level outside 0..levels-1
	 * throws.
	 */
	private String[] _fields;
	private Field[] _values;

	public GroupRuntimeValue(int levels)
	{
		_fields = new String[levels];
		_values = new Field[levels];
	}

	public void setGroupField(int level, String field)
	{
		_fields[level] = field;
	}

	public void clearValues()
	{
		// Clears the values only; the field names for each level are kept.
		for( int i = _values.length - 1; i >= 0; i-- )
			_values[i] = null;
	}

	public void setGroupValue(int level, Field value)
	{
		_values[level] = value;
	}

	public int getLevels()
	{
		return _values.length;
	}

	public String getGroupField(int level)
	{
		return _fields[level];
	}

	public Field getGroupValue(int level)
	{
		return _values[level];
	}

	@Override
	public boolean equals(Object another)
	{
		if( another instanceof GroupRuntimeValue )
		{
			GroupRuntimeValue grv = (GroupRuntimeValue) another;
			if( getLevels() == grv.getLevels() )
			{
				for( int i = getLevels() - 1; i >= 0; i-- )
				{
					Field v1 = getGroupValue(i);
					Field v2 = grv.getGroupValue(i);
					// If only v1 is null, the objects differ; if both are null, Objects.equal
					// treats the values as equal.
					if( v1 == null && v2 != null )
						return false;
					if( !Objects.equal(v1, v2) )
						return false;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}

	public void updateValue(IWidgetExecuteHelper helper, String ds)
	{
		int c = getLevels();
		for( int i = 0; i < c; i++ )
		{
			String gf = getGroupField(i);
			// A level with no field keeps its previous value.
			if( gf != null )
			{
				Field newGfv = helper.getDataHelper().getFieldValue(ds, gf);
				setGroupValue(i, newGfv);
			}
		}
	}

	/**
	 * Returns the outermost level whose value changed, or -1 if none did; e.g. with fields
	 * [region, city], stored [A, X] and next row [A, Y], level 0 matches and 1 is returned.
	 */
	public int getLevelOfGroupEnd(IWidgetExecuteHelper helper, String ds)
	{
		int c = getLevels();
		for( int i = 0; i < c; i++ )
		{
			String gf = getGroupField(i);
			if( gf == null )
			{
				// A level without a field ends at level 0 only once the data source is at EOF;
				// before that, it never signals a change.
				if( helper.getDataHelper().isEOF(ds) )
					return 0;
			}
			else
			{
				Field newGfv = helper.getDataHelper().getFieldValue(ds, gf);
				Field gfv = getGroupValue(i);
				if( gfv == null )
				{
					if( newGfv != null )
						return i;
				}
				else if( !gfv.equals(newGfv) )
					return i;
			}
		}
		return -1;
	}

	/**
	 * Field objects are shared with the copy, not duplicated, so only the arrays themselves are
	 * independent.
	 */
	public Object copy()
	{
		GroupRuntimeValue newObj = new GroupRuntimeValue(getLevels());
		int c = getLevels();
		for( int i = 0; i < c; i++ )
		{
			newObj.setGroupField(i,getGroupField(i));
			if( getGroupValue(i) != null )
				newObj.setGroupValue(i, getGroupValue(i));
		}
		return newObj;
	}
}
