/*
 * Shows a fixed-size window where the user picks a download target, either sites or a single
 * device, from two check boxes that are kept mutually exclusive. The constructor builds and
 * displays the window at once. The Exit and Continue buttons, the menu items and the window close
 * raise named events on the given active object, each carrying the caller's args. actionPerformed
 * enables Continue only while a box is checked, and getCheckedBox reports the choice as a number.
 */
package swdl.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;

import pnm.ui.GUIWindow;
import pnm.ui.UIButton;
import pnm.ui.UICheckField;
import pnm.ui.UIConfigGroup;
import pnm.ui.UIMenuItem;
import pnm.util.PnmActiveObject;

import swdl.Util.SwdlConstants;

public class SubsystemTypeSelectionWindow extends GUIWindow implements SwdlConstants, ActionListener
{
  private UIButton exitButton, subsysContinue;
  private UICheckField sites, singleDevice;

  /**
   * Building ends with showWindow, so the window is visible as soon as construction returns.
   */
  public SubsystemTypeSelectionWindow(PnmActiveObject pnmActiveObject, Object[] args)
  {
    super("Software Download - Subsystem Type Selection");
    setWindowIcon("sw_download_256.png");
    createGUIWindow(pnmActiveObject, args);
  }

  public void createGUIWindow(PnmActiveObject pnmActiveObject, Object[] args)
  {
    exitButton = new UIButton("Exit");
    // The Exit button, the File > Exit menu item and the window close event all send
    // "SUBSYSTEMEXIT" with the same args, so every exit path reaches one handler.
    exitButton.setButtonEvent(pnmActiveObject, "SUBSYSTEMEXIT", args);

    subsysContinue = new UIButton("Continue >");
    subsysContinue.setButtonEvent(pnmActiveObject, "SUB_CONTINUE", args);

    UIConfigGroup topGroup = new UIConfigGroup(null);
    topGroup.setPreferredGridSize(100,100);

    UIConfigGroup middleGroup = new UIConfigGroup("Subsystem Type Selection");
    sites = new UICheckField("Software Download to Sites", true, false, false);
    singleDevice = new UICheckField("Software Download to Single Device", true, false, false);
    middleGroup.addField(sites);
    middleGroup.addField(singleDevice);

    addStatusBar();
    Vector<UIConfigGroup> cv = new Vector<UIConfigGroup>();
    cv.addElement(middleGroup);
    topGroup.addFields(cv);

    //Menu stuff goes here
    addPulldownMenu("File","");
    addPulldownMenu("Help","");

    // File menu
    UIMenuItem item = new UIMenuItem("Exit");
    addPulldownMenuItem("File",item,"        ");
    item.setButtonEvent(pnmActiveObject, "SUBSYSTEMEXIT", args);
    // help menu
    item = new UIMenuItem("Help");
    addPulldownMenuItem("Help",item,"        ");
    item.setButtonEvent(pnmActiveObject, "OnlineHelp", args);
    item = new UIMenuItem("About");
    addPulldownMenuItem("Help",item,"        ");
    item.setButtonEvent(pnmActiveObject, "AboutBox", args);


    // add buttons to group
    topGroup.addButton(subsysContinue);
    topGroup.addButton(exitButton);
    // add group to window
    addFieldGroup(topGroup);

    // place window in center of screen
    centerWindow();

    setSize(400, 210);
    setResizable(false);

    // and show window now
    showWindow();

    ((JCheckBox)sites.getComponent()).addActionListener(this);
    ((JCheckBox)singleDevice.getComponent()).addActionListener(this);
    // define close event
    setCloseEvent("SUBSYSTEMEXIT", args, pnmActiveObject);
    // Continue stays disabled until actionPerformed sees one of the boxes checked.
    subsysContinue.setEnabled(false);
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    Object source = evt.getSource();

    // keep the check boxes exclusive and enable Continue only while one is selected
    if ( source ==  sites.getComponent() )
    {
      subsysContinue.setEnabled(true);
      // The other box is cleared first, then this box's own state decides Continue. For example,
      // clicking sites while single device is checked clears single device and enables Continue.
      // Clicking sites again unchecks it, which leaves no box selected and disables Continue.
      singleDevice.setValue(Integer.valueOf(0));
      if(!((JCheckBox)sites.getComponent()).isSelected())
      {
        subsysContinue.setEnabled(false);
      }
    }
    if ( source ==  singleDevice.getComponent() )
    {
      sites.setValue(Integer.valueOf(0));
      subsysContinue.setEnabled(true);
      if(!((JCheckBox)singleDevice.getComponent()).isSelected())
      {
        subsysContinue.setEnabled(false);
      }
    }
  }

  /**
   * Sites is tested first, so the result is 1 for sites, 2 for single device, and 0 when neither
   * box is checked.
   */
  public int getCheckedBox()
  {
    if(((JCheckBox)sites.getComponent()).isSelected())
    {
      return 1;
    }
    else if(((JCheckBox)singleDevice.getComponent()).isSelected())
    {
      return 2;
    }
    else
      return 0;
  }
  public void killWindow()
  {
    dispose();
  }
}
