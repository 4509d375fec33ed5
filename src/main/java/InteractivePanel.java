/*
 * A base Swing panel that listens to its own keyboard and mouse events. It copies each event's
 * position, modifier and button state into public fields, then calls the matching abstract hook
 * and repaints. Subclasses implement keyAction and the press, drag and release hooks and read
 * those fields there, so the fields are current when a hook runs. Clicks, plain moves, enter,
 * exit, key release and key typed are ignored.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

abstract class InteractivePanel extends JPanel implements MouseListener, KeyListener, MouseMotionListener {

	public int deltaX, deltaY; //mouse movement since the last drag event
	public int mouseX, mouseY; //(current) mouse positioning
	public int mouseX1, mouseY1; // mouse start positioning
	public int clickNum; //number of mouse clicks

	public boolean shiftPressed, ctrlPressed, altPressed;
	public boolean button1, button2;

	public char key; //which key
	public int keyCode; //which key

	abstract public void keyAction();
	abstract public void mouseActionR();
	abstract public void mouseActionP();
	abstract public void mouseActionD();

	// Constructor
	InteractivePanel () {
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		// Without focus the panel would receive no key events.
		setFocusable(true);
	}

	@Override
	public void mouseDragged(MouseEvent evt) {
		// The delta is taken against the stored position before it is overwritten. Because
		// mousePressed resets mouseX and mouseY, the first drag measures from the press point: a
		// press at 10 and a drag to 14 gives deltaX 4.
		deltaX = evt.getX() - mouseX;
		deltaY = evt.getY() - mouseY;
		mouseX = evt.getX();
		mouseY = evt.getY();
		shiftPressed = evt.isShiftDown();
		ctrlPressed = evt.isControlDown();
		altPressed = evt.isAltDown();

		mouseActionD();

		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent evt) {}

	@Override
	public void mousePressed(MouseEvent evt) {
		mouseX = mouseX1 = evt.getX();
		mouseY = mouseY1 = evt.getY();
		shiftPressed = evt.isShiftDown();
		ctrlPressed = evt.isControlDown();
		altPressed = evt.isAltDown();
		button1 = (evt.getButton()==MouseEvent.BUTTON1); //evt.getButton() gives 1,2,3 for left,middle,right
		// button2 tracks the right button, not the middle one.
		button2 = (evt.getButton()==MouseEvent.BUTTON3);
		clickNum = evt.getClickCount();
		mouseActionP();

		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent evt) {
		shiftPressed = evt.isShiftDown();
		ctrlPressed = evt.isControlDown();
		altPressed = evt.isAltDown();
		mouseActionR();

		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent evt){}
	@Override
	public void mouseEntered(MouseEvent evt){}
	@Override
	public void mouseExited(MouseEvent evt){}
	@Override
	public void keyPressed(KeyEvent evt) {
		key = evt.getKeyChar();
		keyCode = evt.getKeyCode();
		shiftPressed = evt.isShiftDown();
		ctrlPressed = evt.isControlDown();
		altPressed = evt.isAltDown();
		keyAction();

		repaint();
	}
	@Override
	public void keyReleased(KeyEvent evt){};
	@Override
	public void keyTyped(KeyEvent evt){};

}
