/*
 * Command-line entry point. With one argument it opens the viewer on that file, and with none it
 * opens the viewer empty; the frame is then maximised. With an output argument, and an optional
 * width and height, it calls savePS without showing a window and exits.
 */
import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class dddviz {

    public static void main(String[] args) {        
        
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1000,800);
        
        String input="";
        
		// With no arguments, input stays empty and the viewer opens without a file
		if(args.length>0) {
            try {
                input = args[0];
                if(args.length>1) {
                    // Export path: savePS gets args[1] and a size that defaults to 800x600, then
                    // the program exits with status 0.
                    Graphics3DPanel tmp=new Graphics3DPanel(input,frame,GraphicsData.APPLICATION);
                    int x=800, y=600;
                    if(args.length>2) {
                        x=Integer.parseInt(args[2]);
                        y=Integer.parseInt(args[3]);
                    }
                    tmp.gD.savePS(args[1],x,y);
                    System.exit(0);
                }
            }
            catch(Exception e) {
                // Any failure, including a width given without a height or a non-numeric size,
                // prints this usage line and exits with status 1.
                System.out.println("dddviz <input file> <output file <width height>>");
                System.exit(1);
            }
  		}

        JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
        Graphics3DPanel gPane=new Graphics3DPanel(input,frame,GraphicsData.APPLICATION);
   		panel.add(gPane);
		frame.setContentPane(panel);

		frame.setVisible(true);
		frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        
    }

}
