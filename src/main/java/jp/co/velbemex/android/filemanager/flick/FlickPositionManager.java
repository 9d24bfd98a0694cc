/*
 * Maps a touch point to one of eight petals around a center, or to the center itself. The point is
 * shifted so the center is the origin, and its quadrant is picked from the signs of x and y, with
 * screen y growing downward. The sine of the point's angle from the horizontal is compared with
 * sin(pi/8) and sin(3pi/8), which gives 45-degree sectors centered on the axes and diagonals. The
 * result is 0 to 7 for a petal, 8 for the inner zone and -1 for no petal.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.graphics.Point;
import android.view.MotionEvent;

/*
 * Petal indices around the center (8):
 * 0 = left, 1 = upper left, 2 = up, 3 = upper right,
 * 4 = right, 5 = lower right, 6 = down, 7 = lower left
 * */
public class FlickPositionManager {
	private final Double sinPi_B = Math.sin((Math.PI/8.0));
	private final Double sinBaPi_B= Math.sin((3*Math.PI/8.0));
	/**
	 * mr is the inner radius and mR0 the ring width outside it. The no-argument constructor leaves
	 * both at 0.
	 */
	protected float mR0=0, mr=0;
	private float mCenterX = 0;
	private float mCenterY = 0;
	public FlickPositionManager(float r0, float r){
		mR0= r0;
		mr= r;
	}
	public FlickPositionManager() {
	}
	/**
	 * Subtracts half of each offset, so passing a view's full width and height makes the point
	 * relative to the view's middle.
	 */
	private Point changePosition(Point point, float offsetX, float offsetY){
		Point p= new Point();
		p.x= (int)(point.x-(offsetX/2));
		p.y= (int)(point.y-(offsetY/2));
		return p;
	}
	private Point changePosition(MotionEvent ev){
		Point p= new Point();
		p.x= (int)(ev.getX()-mCenterX);
		p.y= (int)(ev.getY()-mCenterY);
		return p;
	}
	public int getPetal(Point point, float offsetX, float offsetY){
		
		Point tmp= changePosition(point, offsetX, offsetY);
		int x=tmp.x, y=tmp.y;
		double R = Math.sqrt((x*x)+(y*y));
		int quarter= detectQuarter(x, y);
		Double sinAlpha= Math.abs(y)/R;
		// Inside radius mr gives 8, the ring out to mR0 + mr gives a petal, and anything farther
		// gives -1.
		if(R<=mr){
			return 8;		
		}
		else if(R<=(mR0+mr)){
			switch(quarter){
			case 1:
				if(0<=sinAlpha && sinAlpha<= sinPi_B)
					return 0;
				else if(0<=sinAlpha && sinAlpha<= sinBaPi_B)
					return 1;
				else if(0<=sinAlpha && sinAlpha<= 1)
					return 2;
				break;
			case 2:
				if(0<=sinAlpha && sinAlpha<= sinPi_B)
					return 4;
				else if(0<=sinAlpha && sinAlpha<= sinBaPi_B)
					return 3;
				else if(0<=sinAlpha && sinAlpha<= 1)
					return 2;
				break;
			case 3:
				if(0<=sinAlpha && sinAlpha<= sinPi_B)
					return 4;
				else if(0<=sinAlpha && sinAlpha<= sinBaPi_B)
					return 5;
				else if(0<=sinAlpha && sinAlpha<= 1)
					return 6;
				break;
			case 4:
				if(0<=sinAlpha && sinAlpha<= sinPi_B)
					return 0;
				else if(0<=sinAlpha && sinAlpha<= sinBaPi_B)
					return 7;
				else if(0<=sinAlpha && sinAlpha<= 1)
					return 6;
				break;
			}
		}
		
		return -1;
	}
	/**
	 * Zero counts as non-positive, so a point on an axis falls in the quadrant to its left or
	 * above. For example, (5, 0) is quadrant 2.
	 */
	private int detectQuarter(int x, int y) {
		if(x<=0 && y<=0)
			return 1;
		else if(x>0 && y<=0)
			return 2;
		else if(x>0 && y>0)
			return 3;
		else if(x<=0 && y>0)
			return 4;
		return -1;
	}
	public int getPetal(MotionEvent ev){
		Point tmp= changePosition(ev);
		
		int x=tmp.x, y=tmp.y;
		double R = Math.sqrt((x*x)+(y*y));
		int quarter= detectQuarter(x, y);
		Double sinAlpha= Math.abs(y)/R;
		// The inner zone here is two thirds of mr, and there is no outer limit. With mr at 0, only
		// a touch exactly on the center returns 8.
		if(R<=(mr*2/3f)){
			return 8;
		}
		       
		       // Example: a touch 50 px left of and above the center gives R ≈ 70.7 and sinAlpha ≈
		       // 0.707. That lies between 0.383 and 0.924 in quadrant 1, so the result is petal 1.
		       switch(quarter){
		       case 1:
		          if(0<=sinAlpha && sinAlpha<= sinPi_B)
		             return 0;
		          else if(0<=sinAlpha && sinAlpha<= sinBaPi_B)
		             return 1;
		          else if(0<=sinAlpha && sinAlpha<= 1)
		             return 2;
		          break;
		       case 2:
		          if(0<=sinAlpha && sinAlpha<= sinPi_B)
		             return 4;
		          else if(0<=sinAlpha && sinAlpha<= sinBaPi_B)
		             return 3;
		          else if(0<=sinAlpha && sinAlpha<= 1)
		             return 2;
		          break;
		       case 3:
		          if(0<=sinAlpha && sinAlpha<= sinPi_B)
		             return 4;
		          else if(0<=sinAlpha && sinAlpha<= sinBaPi_B)
		             return 5;
		          else if(0<=sinAlpha && sinAlpha<= 1)
		             return 6;
		          break;
		       case 4:
		          if(0<=sinAlpha && sinAlpha<= sinPi_B)
		             return 0;
		          else if(0<=sinAlpha && sinAlpha<= sinBaPi_B)
		             return 7;
		          else if(0<=sinAlpha && sinAlpha<= 1)
		             return 6;
		          break;
		       }
		    return -1;
	}
	public void setCenterX(float x) {
		mCenterX = x;
	}
	public float getCenterX() {
		return mCenterX;
	}
	public void setCenterY(float y) {
		mCenterY = y;
	}
	public float getCenterY() {
		return mCenterY;
	}
}//end "FlickPositionManager"
