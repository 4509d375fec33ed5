/*
 * Plain holder for one drawable kind's name, color, size and visibility flag.
 */
import java.awt.Color;

class ObjectType {

	String name;
	Color color;
	double size;
	boolean show;

	ObjectType(String name, Color color, double size, boolean show){
		this.name = name;
		this.color = color;
		this.size = size;
		this.show = show;
	}
	
}
