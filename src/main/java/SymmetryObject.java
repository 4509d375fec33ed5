import java.util.ArrayList;

/**
 * A crystallographic symmetry operation x' = R x + d, with R acting on fractional coordinates and
 * d a translation in cell units.
 */
class SymmetryObject {

	double[][] R;
	double[] d;

	SymmetryObject(double[][] R, double[] d) {
		this.R = R;
		this.d = d;
	}

	double[] product(double[] v) {
		return Utils.addition(Utils.product(R, v), d);
	}

	/**
	 * Closes list under composition: a after b is R = Ra Rb, d = Ra db + da. Translations of new
	 * operations are reduced modulo 1, so screw axes and glide planes close; each operation not yet
	 * in the list is appended until no product is new.
	 */
	static void generateGroup(ArrayList<SymmetryObject> list) {
		// The list grows inside the loop, so new operations are composed too. With j <= i, each
		// pair is taken once and in both orders.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j <= i; j++) {
				compose(list, list.get(i), list.get(j));
				compose(list, list.get(j), list.get(i));
			}
		}
	}

	private static void compose(ArrayList<SymmetryObject> list, SymmetryObject a, SymmetryObject b) {
		double[] d = a.product(b.d);
		// EPSILON takes values just under a whole number down to about 0. For example, 0.9999999
		// gives about 0 and 1.5 gives 0.5.
		for (int k = 0; k < 3; k++)
			d[k] -= Math.floor(d[k] + Utils.EPSILON);
		SymmetryObject c = new SymmetryObject(Utils.product(a.R, b.R), d);
		for (int k = 0; k < list.size(); k++) {
			SymmetryObject s = list.get(k);
			if (Utils.equals(s.R, c.R) && Utils.equals(new double[][] { s.d }, new double[][] { c.d }))
				return;
		}
		list.add(c);
	}
}
