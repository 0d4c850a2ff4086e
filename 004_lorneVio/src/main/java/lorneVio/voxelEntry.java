/*
 * One distinct voxel value with an occurrence count that can grow, so repeated values can be
 * tallied in a single entry. Entries order by value alone.
 */
package lorneVio;

class voxelEntry implements Comparable
{
	private double value;
	private long count;

	public voxelEntry(double aValue,long aCount)
	{
		value=aValue;
		count=aCount;
	}
	/**
	 * A new value starts with a count of 1.
	 */
	public voxelEntry(double aValue)
	{
		this(aValue,1);
	}

	public double getValue()
	{
		return value;
	}
	public long  getCount()
	{
		return count;
	}
	public void  incCount()
	{
		count++;
	}
	/**
	 * Adds the increment to the count, letting a value seen several times be recorded in one call.
	 */
	public void  incCount(long increment)
	{
		count+=increment;
	}
	/**
	 * Count is ignored, so two entries with the same value compare as 0.
	 */
	@Override
	public int compareTo(Object o) {
		voxelEntry ve=(voxelEntry)o;
		return (getValue()<ve.getValue()?-1:(getValue()>ve.getValue()?1:0));

	}
};
