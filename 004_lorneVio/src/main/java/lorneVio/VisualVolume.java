/*
 * Holds a 3-D volume together with three aspect factors, one per axis.
 */
package lorneVio;

public class VisualVolume
{
   double [][][] data;
   double aspectX,
		     aspectY,
			 aspectZ;
   
   /**
    * No data and unit aspect factors.
    */
   public VisualVolume(){
	   data=(double[][][])null;
	   aspectX=1.0;
	   aspectY=1.0;
	   aspectZ=1.0;   
   };
   /**
    * Copies the volume and leaves every aspect factor at its default of 0.0.
    */
   public VisualVolume(double[][][] aVolume){
	   data=MatrixOps.copy(aVolume);
   }
   public VisualVolume(double[][][] aVolume,double X,double Y,double Z){
	   this(aVolume);
	   aspectX=X;
	   aspectY=Y;
	   aspectZ=Z;
   }
}
