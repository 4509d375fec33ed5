import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

/**
 * Token reading helpers shared by the file parsers. startStream must be called before any other
 * method.
 */
abstract class IOStream {

	public StreamTokenizer st;
	/** Line ends that getNumber reads as ordinary characters, which st.lineno() does not count. */
	private int eols;

	public void startStream(InputStream fileStream){
		st = new StreamTokenizer(new BufferedReader(new InputStreamReader(fileStream)));
		st.eolIsSignificant(false);
		st.slashSlashComments(true);
		st.slashStarComments(true);
		eols = 0;
	}

	public double getNumber() throws IOException{
		double num;
		int exp = 0;

		nextToken();
		if(st.ttype != StreamTokenizer.TT_NUMBER) FSE("Number expected");
		num=st.nval;

		// Check for E-number (e.g. 8.24E-01)
		st.ordinaryChars(0,' ');
		st.nextToken();
		st.whitespaceChars(0,' ');    // reset whitespace chars
		if(st.ttype == '\n') eols++;
		if(st.ttype == StreamTokenizer.TT_WORD && Character.toUpperCase(st.sval.charAt(0)) == 'E') {
			try {
				exp = Integer.parseInt(st.sval.substring(1));
			}
			catch (NumberFormatException e) {
				// The exponent stays 0 here, so the value keeps its mantissa.
				st.pushBack(); // Not sure what it was, but not an exponent
			}
			// if its not an E-number or whitespace then push it back onto the stack
		} else if( st.ttype < 0 || st.ttype > ' ') st.pushBack();

		num*= Math.pow(10,exp);

		return(num);
	}

	public String getWord() throws IOException{
		nextToken();
		if(st.ttype != StreamTokenizer.TT_WORD && st.ttype != '\"') FSE("String expected");
		return(st.sval);
	}

	public boolean getBoolean() throws IOException{
		nextToken();
		if(st.ttype != StreamTokenizer.TT_WORD && st.ttype != '\"') { FSE("Boolean expected"); return(false); }
		if(st.sval.compareTo("true")==0) { return(true); }
		else if (st.sval.compareTo("false")==0) { return(false); }
		else { FSE("Boolean expected"); return(false); }
	}

	/**
	 * Reports the error and continues, so the caller goes on reading after a syntax error.
	 */
	public void FSE(final String message) {                // File Syntax Error
		Utils.errorMsg("Line " + (st.lineno() + eols) + ": File Syntax Error: " + message
			+ " [" + st.sval + " " + st.nval + "]");
	}

	public boolean nextToken() throws IOException{
		return( st.nextToken() != StreamTokenizer.TT_EOF );
	}

}
