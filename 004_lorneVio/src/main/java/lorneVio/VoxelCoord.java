/*
 * A 2-D position with a connectedness score, sortable so that lower connectedness comes first.
 */
package lorneVio;

public class VoxelCoord implements Comparable
{
	private int x,y;
	private double connectedness;

	/**
	 * Position and score are fixed at construction, since no setters exist.
	 */
	public VoxelCoord(int aX,int aY,double theConnectedness)
	{
		x=aX;
		y=aY;
		connectedness=theConnectedness;
	}
	public int getX(){
		return x;
	}
	public int getY(){
		return y;		
	}
	public double getConnectedness(){
		return connectedness;
	}
	@Override
	public int compareTo(Object o) {
		VoxelCoord vc=(VoxelCoord)o;
		return (connectedness<vc.connectedness?-1:1);
	}
};
