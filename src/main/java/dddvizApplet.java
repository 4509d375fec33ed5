/*
 * Applet entry point: resolves the model parameter against the page's address and embeds a viewer
 * panel for it.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.net.URL;

public class dddvizApplet extends Applet {

    public void init() {

        String s = getParameter("model");

		try {
            s=new URL(getDocumentBase(),s).toString();
            } catch (Exception e) {
                // On failure a dialog is shown and the unresolved parameter is used as it is.
                Utils.errorMsg("Error generating input: "+e);
            }

		this.setLayout(new BorderLayout());
		this.add(new Graphics3DPanel(s,this,GraphicsData.APPLET));

    }

}
