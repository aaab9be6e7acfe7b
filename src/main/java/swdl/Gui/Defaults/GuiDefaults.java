package swdl.Gui.Defaults;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * The application's look: buttons are drawn by GradientButtonUI, with the gradient colours below.
 * Set before the look and feel; the defaults put here stay when it changes.
 */
public class GuiDefaults {

	public static final Color BUTTON_BACKGROUND_ENABLED_GRADIENT1 = new Color(252, 252, 252);
	public static final Color BUTTON_BACKGROUND_ENABLED_GRADIENT2 = new Color(214, 217, 223);
	public static final Color BUTTON_BACKGROUND_SELECTION_GRADIENT1 = new Color(255, 244, 214);
	public static final Color BUTTON_BACKGROUND_SELECTION_GRADIENT2 = new Color(255, 206, 110);
	public static final Color BUTTON_BACKGROUND_DISABLED_GRADIENT1 = new Color(244, 244, 244);
	public static final Color BUTTON_BACKGROUND_DISABLED_GRADIENT2 = new Color(226, 226, 226);
	public static final Color BUTTON_STROKE_COLOR = new Color(122, 128, 140);

	public void setGuiDefaults() {
		UIManager.put("ButtonUI", GradientButtonUI.class.getName());
	}
}
