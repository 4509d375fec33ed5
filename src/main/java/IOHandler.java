/*
 * Moves GraphicsData in and out of two text formats. readGraphics parses a keyword script of view
 * settings, atom types and symmetry operations. It then places atoms, lines and polygons once per
 * cell of a range and once per symmetry operation. saveGraphics writes the loaded scene back in
 * that same script form, with all of that replication already applied. sendGraphics and
 * updateGraphics are a second, compact exchange: the box and atom positions go out as
 * space-separated values, and a title plus new positions come back in the same atom order. All
 * reading goes through the tokenizer shared from IOStream, so startStream must run before any get
 * call.
 */
import java.awt.Color;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.util.ArrayList;

class IOHandler extends IOStream{

        /**
         * Reads a title followed by three numbers for every atom entry of originalList, in list
         * order, and overwrites only the first coordinate row of each atom. Non-atom entries take
         * no input, so the stream must carry exactly 3 numbers per atom in the same order
         * sendGraphics writes them.
         */
        String updateGraphics(InputStream servStream, GraphicsData graphdata) throws IOException{

		startStream(servStream);

		// These characters become word characters so getWord returns a whole title containing them
		// as one token. The first getNumber call turns every character up to and including the
		// space back into whitespace, so only the title is affected by the space setting.
		st.wordChars(32,32);
		st.wordChars(61,61);
		st.wordChars(44,44);

		String title=getWord();
		for (int i = 0; i < graphdata.originalList.length; i++) {
			if(graphdata.originalList[i].isAtom()){
				for (int j = 0; j < 3; j++)
				graphdata.originalList[i].coords[0][j]=getNumber();
			}
		}
		return(title);
	}

	void sendGraphics(DataOutputStream out, GraphicsData graphdata) throws IOException {

		// Two rows of three values from cells.box come first, then the atom count on its own line,
		// then one name-and-three-coordinates record per atom.
		for (int i=0; i<2; i++) {
			for (int j=0; j<3; j++) out.writeBytes(graphdata.cells.box[i][j]+" ");
		}
		int natoms=0;
		for (int i=0; i<graphdata.originalList.length; i++) {
			if(graphdata.originalList[i].isAtom()) natoms++;
		}
		// For two atoms the output ends like "2\n A x y z B x y z " with no final newline, and the
		// flush pushes it out.
		out.writeBytes(natoms+"\n");
		for (int i=0; i<graphdata.originalList.length; i++) {
			if(graphdata.originalList[i].isAtom()){
				double[] coord=graphdata.originalList[i].coords[0];
				out.writeBytes(graphdata.originalList[i].type.name+" ");
				for (int j=0; j<3; j++) out.writeBytes(coord[j]+" ");
			}
		}
		out.flush();
	}

	void readGraphics(InputStream file, GraphicsData graphdata) throws IOException {

		// Basis, range, dimension, cartesian and the symmetry list restart on every load: identity
		// basis, a zero range (one cell at the origin), three dimensions and fractional input.
		graphdata.basis=Utils.unit(3);
		int[][] range=new int[3][2];
		int dimension=3;
		boolean cartesian=false;
		graphdata.atomTypeList= new ArrayList<ObjectType>();
		ArrayList<SymmetryObject> symmList=new ArrayList<SymmetryObject>();
		// The identity operation with zero shift is always first, so with no symmetry commands
		// each object is placed exactly once per cell.
		symmList.add(new SymmetryObject(Utils.unit(3),new double[] { 0.0, 0.0, 0.0 }));

		// start stream
		startStream(file);

		// Commands act in file order. Dimension, range, basis, cartesian and symmetry only affect
		// objects read after them, and an atom type must be declared before any line that uses its
		// name.
		while (nextToken()) {
			String label;

			label = st.sval;
			if (st.ttype != StreamTokenizer.TT_WORD) FSE("No command label");
			// A non-word token is reported by FSE, and one that carries no text is then skipped
			// rather than matched.
			if (label == null) continue;

			// A bare eof word ends parsing early. The //eof line that saveGraphics writes is a
			// comment to the tokenizer, so such files end at end of stream instead.
			if (label.compareTo("eof")==0){
				break;
			}
			else if(label.compareTo("title")==0){
				graphdata.title = getWord();
			}
			else if(label.compareTo("move")==0){
				graphdata.deltax=getNumber();
				graphdata.deltay=getNumber();
			}
			else if(label.compareTo("rotate")==0){
				for(int i = 0; i < 3; i++){
					for(int j = 0; j < 3; j++){
						// The indices are swapped, so each group of three numbers fills one
						// column. saveGraphics writes with the same swap, which keeps the round
						// trip consistent.
						graphdata.rotate[j][i] = getNumber();
					}
				}
			}
			else if(label.compareTo("zoom")==0){
				graphdata.zoom = getNumber();
			}
			else if(label.compareTo("distance")==0){
				graphdata.distance = getNumber();
			}
			else if(label.compareTo("dimension")==0){
				dimension = (int) getNumber();
			}
			else if(label.compareTo("status")==0){
				graphdata.showStatus = getBoolean();
			}
			else if(label.compareTo("fft")==0){
				graphdata.showFFT = getBoolean();
			}
			else if(label.compareTo("edges")==0){
				graphdata.edges = getBoolean();
			}
			else if(label.compareTo("atoms")==0){
				graphdata.drawAtoms = getBoolean();
			}
			else if(label.compareTo("lines")==0){
				graphdata.lineType.show = getBoolean();
			}
			else if(label.compareTo("faces")==0){
				graphdata.polygonType.show = getBoolean();
			}
			else if(label.compareTo("shading")==0){
				graphdata.shading = getBoolean();
			}
			else if(label.compareTo("box")==0){
				graphdata.boxType.show = getBoolean();
			}
			else if(label.compareTo("observer")==0){
				graphdata.observer = getBoolean();
			}
			else if(label.compareTo("perspective")==0){
				graphdata.perspective = getBoolean();
			}
			else if(label.compareTo("cartesian")==0){
				cartesian = getBoolean();
			}
			else if(label.compareTo("basis")==0){
				for(int i = 0; i < 3; i++){
					for(int j = 0; j < 3; j++){
						// As with rotate, each group of three numbers fills one column of basis.
						graphdata.basis[j][i] = getNumber();
					}
				}
			}
			else if(label.compareTo("size")==0){
				// Two vectors go to cells.adjust. With dimension 2 only two numbers are read per
				// vector and z stays 0, so dimension must come before size.
				for(int i = 0; i < 2; i++){
					double[] d = new double[3];
					d[0] = getNumber();
					d[1] = getNumber();
					if(dimension == 3) d[2] = getNumber();
					graphdata.cells.adjust(d);
				}
			}
			else if(label.compareTo("range")==0){
				for(int i = 0; i < 3; i++){
					for(int j = 0; j < 2; j++){
						// Each axis gets an inclusive low and high cell index, truncated to int;
						// for example 0 1 on x and 0 0 on y and z gives two cells.
						range[i][j] = (int) getNumber();
					}
				}
			}
			else if(label.compareTo("atom")==0){
				String atomName = getWord();
				double atomSize = getNumber();
				float[] atomColor = new float[3];
				for (int j = 0; j < 3 ; j++){
					atomColor[j] = (float) getNumber();
					// Components must lie in 0..1, the range the float Color constructor accepts.
					if(atomColor[j] < 0.0f || atomColor[j] > 1.0f) FSE("Invalid Color");
				}
				Color color = new Color(atomColor[0], atomColor[1], atomColor[2]);
				graphdata.atomTypeList.add(new ObjectType(atomName, color, atomSize, true));
			}
			else if(label.compareTo("line")==0){
				double [][] lineCoords;
				lineCoords = new double[2][3];
				for(int i = 0; i < 2; i++){ // loop over end points
					for(int j = 0; j < 3; j++){ // loop over 3d point
						lineCoords[i][j] = getNumber();
					}
				}
				double[] cell = new double[3];
				// Each line is copied once per cell in range and per symmetry operation: an x
				// range of 0 to 1 with two operations yields 2 × 2 = 4 lines.
				for(cell[0]=range[0][0]; cell[0] <= range[0][1]; cell[0]+=1.0d){
					for(cell[1]=range[1][0]; cell[1] <= range[1][1]; cell[1]+=1.0d){
						for(cell[2]=range[2][0]; cell[2] <= range[2][1]; cell[2]+=1.0d){
							for(int i = 0; i < symmList.size(); i++){
								double[][] temp = new double[2][3];
								for(int j = 0; j < 2; j++){
									// Each end point is transformed by the operation and shifted
									// by the cell index. Unless cartesian is set, it is then
									// multiplied by basis.
									temp[j] = Utils.addition(symmList.get(i).product(lineCoords[j]), cell);

									if (!cartesian) temp[j] = Utils.product(graphdata.basis,temp[j]);
								}
								graphdata.addLine(temp);
							}
						}
					}
				}
			}
			else if(label.compareTo("polygon")==0){
				int polygonNum = (int) getNumber();
				// A polygon needs at least three vertices.
				if(polygonNum < 3) FSE("Invalid polygon number");

				float[] polyColor = new float[3];
				for (int j = 0; j < 3 ; j++){
					polyColor[j] = (float) getNumber();
					if(polyColor[j] < 0.0f || polyColor[j] > 1.0f) FSE("Invalid Color");
				}
				Color color = new Color(polyColor[0], polyColor[1], polyColor[2]);
				double [][] polyCoords;
				polyCoords = new double[polygonNum][3];
				for(int i = 0; i < polygonNum; i++){ // loop over vertices
					for(int j = 0; j < 3; j++){ // loop over 3d point
						polyCoords[i][j] = getNumber();
					}
				}
				double[] cell = new double[3];
				// Replicated exactly like lines, with every vertex sharing the same operation and
				// cell.
				for(cell[0]=range[0][0]; cell[0] <= range[0][1]; cell[0]+=1.0d){
					for(cell[1]=range[1][0]; cell[1] <= range[1][1]; cell[1]+=1.0d){
						for(cell[2]=range[2][0]; cell[2] <= range[2][1]; cell[2]+=1.0d){
							for(int i = 0; i < symmList.size(); i++){
								double[][] temp = new double[polygonNum][3];
								for(int j = 0; j < polygonNum; j++){
									temp[j] = Utils.addition(symmList.get(i).product(polyCoords[j]), cell);
									if (!cartesian) temp[j] = Utils.product(graphdata.basis,temp[j]);
								}
								graphdata.addPolygon(temp,color);
							}
						}
					}
				}
			}
			else if(label.compareTo("symmetry")==0){
				// Unlike rotate and basis, R is read row by row. After each new operation the
				// whole list goes through generateGroup, so later objects are replicated over
				// every operation the list then holds.
				double[][] R = new double[3][3];
				double[] d = new double[3];
				// read R matrix
				for(int i=0; i<3; i++)
					for(int j=0; j<3; j++)
						R[i][j] = getNumber();
				// read d vector
				for(int i=0; i<3; i++)
					d[i] = getNumber();

				symmList.add(new SymmetryObject(R,d));
				SymmetryObject.generateGroup(symmList);
			}
			else if(label.compareTo("rotation")==0){
				// The first number is a fold count n and the angle is a full turn divided by n, so
				// 4 gives a quarter turn and a negative n gives a negative angle.
				double a = (2.0d*Math.PI)/getNumber();
				double[] r = new double[3];
				for(int i = 0; i < 3; i++){
					r[i] = getNumber();
				}
				r = Utils.normalize(r);
				// create rotation
				double[][] R = {{Math.cos(a),-r[2]*Math.sin(a),r[1]*Math.sin(a)},
				{r[2]*Math.sin(a),Math.cos(a),-r[0]*Math.sin(a)},
				{-r[1]*Math.sin(a),r[0]*Math.sin(a),Math.cos(a)}};

				// Adding r rᵀ(1 − cos a) to the cos and sin terms completes Rodrigues' rotation
				// formula about axis r. When a is negative every entry is negated, which composes
				// the rotation with inversion.
				for(int i = 0; i < 3; i++){
					for(int j = 0; j < 3; j++){
						R[i][j] += r[i]*r[j]*(1.0d-Math.cos(a));
						if(a < 0.0d) R[i][j] *= -1.0d;
					}
				}
				double[] d = new double[3];
				for(int i = 0; i < 3; i++){
					d[i] = getNumber();
				}
				// The shift d is read after the axis.
				symmList.add(new SymmetryObject(R,d));
				SymmetryObject.generateGroup(symmList);
			}
			else{
				// otherwise the label has to name a known atom type
				boolean found = false;
				// Names are matched in declaration order and the loop stops at the first match, so
				// of two types with the same name only the first is ever used.
				for(int atIndex = 0; atIndex < graphdata.atomTypeList.size(); atIndex++){
					ObjectType obj = graphdata.atomTypeList.get(atIndex);
					if(label.compareTo(obj.name) == 0){
						found = true;

						double[] coords = new double[3];

						coords[0] = getNumber();
						coords[1] = getNumber();
						// In two dimensions z stays 0. Each atom is then replicated over cells and
						// operations exactly like a line end point.
						if(dimension == 3) coords[2] = getNumber();

						double[] cell = new double[3];
						for(cell[0]=range[0][0]; cell[0] <= range[0][1]; cell[0]+=1.0d){
							for(cell[1]=range[1][0]; cell[1] <= range[1][1]; cell[1]+=1.0d){
								for(cell[2]=range[2][0]; cell[2] <= range[2][1]; cell[2]+=1.0d){
									for(int symIndex = 0; symIndex < symmList.size(); symIndex++){
										double[] temp = Utils.addition(symmList.get(symIndex).product(coords), cell);

										if (!cartesian) temp = Utils.product(graphdata.basis,temp);
										double[][] atom = {temp};
										graphdata.addAtom(atom,obj);
									}
								}
							}
						}
						break;
					}
				}
				if(!found){
					FSE("Command label not known: "+label);
				}
			}
		}
		// Runs only after every object and the rotate matrix are in place.
		graphdata.calculateAngle();
	}

	void saveGraphics(File theFile, GraphicsData graphdata) throws IOException {

		// Sections are written in an order that loads back: settings, size, basis, atom types,
		// then objects.
		FileWriter outfile = new FileWriter(theFile);
		// file header
		outfile.write("//header\n");
		outfile.write("title\t\""+graphdata.title+"\"\n\n");
		outfile.write("move\t"+graphdata.deltax+"\t"+graphdata.deltay+"\n");
		outfile.write("rotate");
		for (int i=0; i<3; i++){
			for (int j=0; j<3; j++) outfile.write("\t"+graphdata.rotate[j][i]);
			outfile.write("\n");
		}
		outfile.write("zoom\t"+graphdata.zoom+"\n");
		outfile.write("distance\t"+graphdata.distance+"\n\n");
		outfile.write("status\t"+graphdata.showStatus+"\n");
		outfile.write("atoms\t"+graphdata.drawAtoms+"\n");
		outfile.write("lines\t"+graphdata.lineType.show+"\n");
		outfile.write("faces\t"+graphdata.polygonType.show+"\n");
		outfile.write("shading\t"+graphdata.shading+"\n");
		outfile.write("edges\t"+graphdata.edges+"\n");
		outfile.write("observer\t"+graphdata.observer+"\n");
		outfile.write("perspective\t"+graphdata.perspective+"\n");
		outfile.write("box\t"+graphdata.boxType.show+"\n\n");
		outfile.write("fft\t"+graphdata.showFFT+"\n\n");

		// size
		outfile.write("size");
		for (int i=0; i<2; i++) {
			for (int j=0; j<3; j++) outfile.write("\t"+graphdata.cells.box[i][j]);
			outfile.write("\n");
		}
		// basis
		outfile.write("basis");
		// Stored coordinates are already cartesian from loading, so an identity basis with
		// cartesian false reproduces them unchanged. Range and symmetry are not written, so
		// objects are saved fully expanded and reload exactly once each.
		outfile.write("\t1.0\t0.0\t0.0\n");
		outfile.write("\t0.0\t1.0\t0.0\n");
		outfile.write("\t0.0\t0.0\t1.0\n");

		outfile.write("cartesian\t false\n");

		outfile.write("\n");
		// atom types
		for(int i = 0; i < graphdata.atomTypeList.size(); i++){
			// Atom types precede //data, so every atom line below names a type already declared
			// when the file is read back.
			ObjectType atom = graphdata.atomTypeList.get(i);


			outfile.write("atom\t" + atom.name + "\t" + atom.size);
			float[] col = new float[3];
			atom.color.getRGBColorComponents(col);
			for (int j=0; j<3; j++) outfile.write("\t"+col[j]);
			outfile.write("\n");
		}
		outfile.write("\n");
		outfile.write("//data\n");
		// objects
		for(int i = 0; i < graphdata.objectList.size(); i++){
			GraphicsObject obj = graphdata.objectList.get(i);
			// Box objects are not written; only the size vectors describe the box.
			if(obj.type == graphdata.boxType) continue;

			if(obj.type == graphdata.lineType)
				outfile.write("line");
			else if(obj.type == graphdata.polygonType){
				// Polygons carry their vertex count and color first, matching the polygon command.
				// Atoms are written under their type name, which readGraphics matches against the
				// declared types.
				outfile.write("polygon\t"+obj.coords.length);
				float[] col = new float[3];
				obj.color.getRGBColorComponents(col);
				for (int j=0; j<3; j++) outfile.write("\t"+col[j]);
			}
			else
				outfile.write(obj.type.name);

			// Atoms write three numbers, which matches the default dimension 3 on reload, since
			// dimension is not saved.
			for(int j = 0; j < obj.coords.length; j++){
				for(int k = 0; k < 3; k++){
					// Each coordinate is truncated toward zero to three decimals: 1.23456 becomes
					// 1234 and then 1.234, and -0.0019 becomes -0.001.
					double temp = (int) (obj.coords[j][k]*1000.0d);
					temp /= 1000.0d;
					outfile.write("\t" + temp);
				}
			}
			outfile.write("\n");
		}

		outfile.write("//eof\n");
		outfile.close();
	}
}
