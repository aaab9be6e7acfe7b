package swdl.Gui.Defaults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractButton;
import javax.swing.CellRendererPane;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * This class is the ButtonUI implementation capable of paint the button with a
 * gradient beckground
 * 
 */
public class GradientButtonUI extends BasicToggleButtonUI {

	/**
	 * One shared instance serves every button with this UI. selectedButton therefore holds at most
	 * one button, and only the button most recently entered gets the selection gradient.
	 */
	private final static ButtonUI buttonUI = new GradientButtonUI();

	/**
	 * Creation method needed by each ButtonUI subclass.
	 * 
	 */
	@SuppressWarnings("unused")
	public static ComponentUI createUI(JComponent c) {
		return buttonUI;
	}

	/**
	 * The gradient painting is done there. First the gradient background is
	 * painted, then everything else, other colors, fonts on the top as normal
	 * button
	 * 
	 * @param g
	 *            Graphic context
	 * @param c
	 *            JComponent
	 */
	public void paint(Graphics g, JComponent c) {
		JButton button = (JButton) c;
		Color[] colors;

		if(shouldBeResized(button)){
			resize(button);
		}

		if (shouldBeGradientPainted(button)) {
			// The selection gradient needs both hover and enabled. A hovered disabled button still
			// gets the disabled gradient.
			if (c.equals(selectedButton) && c.isEnabled()) {
				colors = new Color[] {
						GuiDefaults.BUTTON_BACKGROUND_SELECTION_GRADIENT1,
						GuiDefaults.BUTTON_BACKGROUND_SELECTION_GRADIENT2 };
			} else if (c.isEnabled()) {
				colors = new Color[] {
						GuiDefaults.BUTTON_BACKGROUND_ENABLED_GRADIENT1,
						GuiDefaults.BUTTON_BACKGROUND_ENABLED_GRADIENT2 };
			} else {
				colors = new Color[] {
						GuiDefaults.BUTTON_BACKGROUND_DISABLED_GRADIENT1,
						GuiDefaults.BUTTON_BACKGROUND_DISABLED_GRADIENT2 };
			}

			// The gradient is set on a copy, so that paint does not carry over to g, which
			// super.paint uses afterwards.
			Graphics2D g2D = (Graphics2D) g.create();
			// Vertical, non-cyclic gradient from y=2 to height-4. For a 23 px button it runs from
			// y 2 to 19, and the rows outside that span take the end colours.
			g2D.setPaint(new GradientPaint(2, 2, colors[0], 2,
					c.getHeight() - 4, colors[1], false));
			g2D.fillRect(1, 1, c.getWidth() - 3, c.getHeight() - 3);
			g2D.dispose();

			// The outline is drawn on g itself, so g keeps this colour when super.paint is called.
			g.setColor(GuiDefaults.BUTTON_STROKE_COLOR);
			g.drawRoundRect(0, 0, c.getWidth() - 2, c.getHeight() - 2, 5, 5);
		}
		// Runs last so text and icon land on top of the gradient and outline.
		super.paint(g, c);
	}

	private boolean shouldBeGradientPainted(JButton b) {
		return null != b.getText() && b.getText().length() > 0;
	}
	
	/**
	 * Only buttons with text are resized. Buttons stamped through a CellRendererPane keep the size
	 * given to them.
	 */
	private boolean shouldBeResized(JButton b) {
		return null != b.getText() && b.getText().length() > 0 && !(b.getParent() instanceof CellRendererPane);
	}
	
	private void resize(JButton b) {
		int width, height;
		
		// Inside a JOptionPane, the button's container is made 10 px taller once before the button is
		// measured.
		if(b.getParent().getParent() instanceof JOptionPane && ((JComponent)b.getParent()).getClientProperty("GradientButtonUI.grown") == null) {
			JComponent c = (JComponent)b.getParent();
			c.setSize(c.getWidth(), c.getHeight()+10);
			c.putClientProperty("GradientButtonUI.grown", Boolean.TRUE);
		}
		
		width = b.getSize().width;
		height = b.getSize().height;
		

		// Enforces a 60x23 minimum. For example, 45x20 becomes 60x23 and 80x30 stays as it is.
		if (height < 23) {
			height = 23;
		}
		if (width < 60) {
			width = 60;
		}

		b.setSize(width, height);
		// Also set as preferred size so that later layout passes keep the enlarged size.
		b.setPreferredSize(new Dimension(width, height));
	}

	private AbstractButton selectedButton = null;

	/**
	 * Adds MouseListener capable of remember the own paint-gradient-state of
	 * the button, so that the button under the mouse is painted with the
	 * selection gradient.
	 */
	@SuppressWarnings("deprecation")
	protected void installListeners(AbstractButton b) {

		// Records the hovered button and repaints it, so paint switches between the selection and
		// enabled gradients.
		BasicButtonListener l = new BasicButtonListener(b) {

			public void mouseEntered(MouseEvent e) {
				selectedButton = b;
				b.repaint();
			}

			public void mouseExited(MouseEvent e) {
				selectedButton = null;
				b.repaint();
			}
		};
		b.addMouseListener(l);
		b.addMouseMotionListener(l);
		b.addFocusListener(l);
		b.addChangeListener(l);
		b.addPropertyChangeListener(l);
		super.installListeners(b);
	}


	protected BasicButtonListener createButtonListener(AbstractButton b) {
		return super.createButtonListener(b);
	}

	/**
	 * Delete of the listeners.
	 *
	 */
	protected void uninstallListeners(AbstractButton b) {
		BasicButtonListener l = getButtonListener(b);
		if (l != null) {
			b.removeMouseListener(l);
			b.removeMouseMotionListener(l);
			b.removeFocusListener(l);
			b.removeChangeListener(l);
			b.removePropertyChangeListener(l);
		}
		super.uninstallListeners(b);
	}

	/**
	 * Returns the first BasicButtonListener found among the mouse motion listeners, or null if
	 * there is none.
	 */
	private BasicButtonListener getButtonListener(AbstractButton b) {
		MouseMotionListener[] ml = b.getMouseMotionListeners();
		if (ml != null) {
			for (int i = 0; i < ml.length; i++) {
				if (ml[i] instanceof BasicButtonListener) {
					return (BasicButtonListener) ml[i];
				}
			}
		}
		return null;
	}
}
