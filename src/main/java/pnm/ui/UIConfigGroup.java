/*
 * Builds a Swing panel with GridBagLayout that holds configuration fields, rows of mixed
 * components, a button strip, a table and header rows. Two template constraints hold the next free
 * row: labels go at column 0 and span two columns, components go at column 2. Each add method
 * places its items on that row and then moves both templates' gridy down, so later additions land
 * below. Added fields and buttons are recorded so that setEditable and setFocusListener reach them
 * afterwards. The add methods also apply the stored editable flag and listener when they add an
 * item, so these setters may be called before or after adding.
 */
package pnm.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import pnm.config.misc.Constants;
import pnm.util.Translator;

import swdl.Util.SwdlLogger;

public class UIConfigGroup implements Constants
{
   /**
    * Tag passed to SwdlLogger.error when an item cannot be laid out.
    */
   private static final String FILE = "UIConfigGroup";

   // Indexed by the field status code passed to getIndicator().
   private static final ImageIcon [] indicators = new ImageIcon[4];
   /**
    * Fills slots 0 to 3 only, so getIndicator accepts only those codes.
    */
   static
   {
      indicators[1] = UIConstants.MODIFIED_ICON;
      indicators[0] = UIConstants.CLEAR_ICON;
      indicators[2] = UIConstants.ERROR_ICON;
      indicators[3] = UIConstants.NEW_ROW_ICON;
   }

   /**
    * Applied to each field, button and table as it is added, and rewritten by setEditable.
    */
   private boolean    isEditable   = true;
   private JPanel     panel;
   private UIConfigTable table       = null; 
   private UIFocusGainedListener focusListener = null; 
   /**
    * Pixel size of one grid cell, used only by addFields to turn preferred sizes into cell spans;
    * while null, every item there spans one cell.
    */
   private Dimension preferredGridSize = null;
   private GridBagLayout bag;
   /**
    * Template for labels; its gridy is the shared next free row and is kept equal to
    * componentConstraints.gridy by every add method.
    */
   private GridBagConstraints labelConstraints;
   private GridBagConstraints componentConstraints;
   /**
    * Holds every UIConfigField added through addField or addFields; buttons holds every UIButton
    * from addButton.
    */
   private Vector fields = new Vector();
   private Vector buttons = new Vector();
   /**
    * Created lazily by the first addButton call.
    */
   private JPanel buttonPanel;
   
   public UIConfigGroup(String title)
   {
      super();
      
      bag = new GridBagLayout();

      // Labels get no horizontal weight, so they keep their natural width and leave extra space to
      // the component column.
      labelConstraints = new GridBagConstraints();
      labelConstraints.insets     = new Insets(1, 3, 1, 3);
      labelConstraints.anchor     = GridBagConstraints.WEST;
      labelConstraints.gridx      = 0;
      labelConstraints.gridy      = 0;
      labelConstraints.weightx    = 0.0;
      labelConstraints.weighty    = 0.0;
      labelConstraints.gridheight = 1;
      labelConstraints.gridwidth  = 2;
      labelConstraints.fill       = GridBagConstraints.NONE;

      // Weight 100 with horizontal fill makes column 2 take up the extra width when the panel is
      // resized.
      componentConstraints = new GridBagConstraints();
      componentConstraints.insets     = new Insets(1, 3, 1, 3);
      componentConstraints.anchor     = GridBagConstraints.WEST;
      componentConstraints.gridx      = 2;
      componentConstraints.gridy      = 0;
      componentConstraints.weightx    = 100.0;
      componentConstraints.weighty    = 0.0;
      componentConstraints.gridheight = 1;
      componentConstraints.gridwidth  = 1;
      componentConstraints.fill       = GridBagConstraints.HORIZONTAL;
      
      panel  = new JPanel(bag);
      
      // Without a title the panel gets no border; a given title is passed through
      // Translator.defaultTranslate before it is shown.
      if (title != null)
      {
         title = Translator.defaultTranslate(2, title);
         panel.setBorder(BorderFactory.createTitledBorder(title));
      }
   }

   /**
    * Takes effect only for later addFields calls, so it must be called before them.
    */
   public void setPreferredGridSize(int width, int height)
   {
      preferredGridSize = new Dimension(width, height);
   }

   public Container getContainer()
   {
      return panel;
   }
   
   /**
    * Returns null until addTable has been called.
    */
   public Object getTable() { return(table); }

   /**
    * Attaches the listener to every field and button already recorded and stores it so that later
    * additions get it too; a table already added is not updated here.
    */
   public void setFocusListener(UIFocusGainedListener focusListener)
   {
      this.focusListener = focusListener;

      // Add the focus listener to any previously added fields.
      Enumeration e = fields.elements();
      while (e.hasMoreElements())
      {
         UIConfigField field = (UIConfigField)e.nextElement();
         field.addUIFocusListener(this.focusListener);
      }

      // Add the focus listener to any previously added buttons.
      e = buttons.elements();
      while (e.hasMoreElements())
      {
         UIButton button = (UIButton)e.nextElement();
         button.addUIFocusListener(this.focusListener);
      }
   }

   /**
    * The field's label and component go on the current row via fieldLayout, which also moves the
    * row down; the field is then recorded and given the current editable state and listener.
    */
   public void addField(UIConfigField field)
   {
      Component component = field.getComponent();

      Component label     = field.getLabel();

      // If the component is a UITextArea, then we
      // add a JScrollPane in front of it to allow for
      // horizontal and vertical scrolling.
      if (field instanceof UITextArea)
      {
         component = new JScrollPane(component);
      }
      
      // Any additional components from the field are placed to the right of the main component on
      // the same row.
      fieldLayout(label, component, field.getAdditionalComponents());
         
      fields.addElement(field);

      field.setEnabled(isEditable);
      
      if (this.focusListener != null)
      {
         field.addUIFocusListener(this.focusListener);
      }
   }

   /**
    * Lays out a whole Vector of items side by side on one row, left to right from column 0. With a
    * cell size set, each span is ceil(preferred size / cell size) with a minimum of 1. For
    * example, a 250 px wide label with 100 px cells takes ceil(2.5) = 3 columns. Afterwards the
    * row moves down by the tallest span seen.
    */
   public void addFields(Vector fields)
   {
      // A local constraints object is used so the shared templates are not changed; only their
      // gridy is read here.
      GridBagConstraints c = new GridBagConstraints();
      c.insets     = new Insets(1, 3, 1, 3);
      c.gridx      = 0;
      c.gridy      = componentConstraints.gridy;
      c.weightx    = 0.5;
      c.gridwidth  = 1;
      c.gridheight = 1;
      c.fill       = GridBagConstraints.NONE;
      
      // Starts at 1 so the row always moves down by at least one, even for an empty Vector.
      int maxHeight = 1;

      Enumeration e = fields.elements();
      while (e.hasMoreElements())
      {
         Object o = e.nextElement();

         // The first instanceof that matches decides the branch, so the order of these checks
         // matters.
         if (o instanceof UIConfigGroup)
         {
            // A nested group is added as its whole panel.
            JPanel panel = ((UIConfigGroup)o).panel;

            // The nested group's current preferred size is read, so it should already be filled
            // with its own items.
            int width  = panel.getPreferredSize().width;
            int height = panel.getPreferredSize().height;

            // c is reused across items, so a gridheight set here stays in effect for the items
            // that follow on this row.
            c.anchor = GridBagConstraints.CENTER;
            // Figure out how many units wide and tall this group should be.
            if (preferredGridSize != null)
            {
               // Example: a nested panel 230 px tall with 100 px cells gets gridheight ceil(2.3) =
               // 3, so maxHeight becomes 3 and the next row starts three rows lower.
               c.gridwidth  = (int)Math.ceil(((double)width ) /
                                             ((double)preferredGridSize.width));
               if (c.gridwidth < 1) { c.gridwidth = 1; }
               c.gridheight = (int)Math.ceil(((double)height) /
                                             ((double)preferredGridSize.height));
               if (c.gridheight < 1) { c.gridheight = 1; }
            }

            bag.setConstraints(panel, c);
            this.panel.add(panel);

            // Move past the cells just used.
            c.gridx += c.gridwidth;

            if (c.gridheight > maxHeight)
            {
               maxHeight = c.gridheight;
            }
         }
         else if (o instanceof UITextArea)
         {
            // Text areas take two cells: the label, with only its width computed, then a scroll
            // pane around the component, with both width and height computed.
            Component label = ((UIConfigField)o).getLabel();

            c.anchor = GridBagConstraints.WEST;
            // Figure out how many units wide this should be.
            if (preferredGridSize != null)
            {
              c.gridwidth = (int)Math.ceil(((double)label.getPreferredSize().width) /
                                           ((double)preferredGridSize.width));
               if (c.gridwidth < 1) { c.gridwidth = 1; }
            }

            bag.setConstraints(label, c);
            this.panel.add(label);

            // Move past the cells just used.
            c.gridx += c.gridwidth;
            
            // The scroll pane is new here, and its own preferred size sets the span below.
            Component component = new JScrollPane(((UIConfigField)o).getComponent());

            c.anchor = GridBagConstraints.WEST;
            // Figure out how many units wide and tall this should be.
            if (preferredGridSize != null)
            {
               c.gridwidth  = (int)Math.ceil(((double)component.getPreferredSize().width ) /
                                             ((double)preferredGridSize.width));
               c.gridheight = (int)Math.ceil(((double)component.getPreferredSize().height) /
                                             ((double)preferredGridSize.height));

               if (c.gridheight < 1) { c.gridheight = 1; }
               if (c.gridwidth  < 1) { c.gridwidth  = 1; }
            }

            bag.setConstraints(component, c);
            this.panel.add(component);

            // Move past the cells just used.
            c.gridx += c.gridwidth;

            if (c.gridheight > maxHeight)
            {
               maxHeight = c.gridheight;
            }
         }
         else if (o instanceof UIConfigField)
         {
            // Plain fields get a label cell and a component cell, both one row tall unless an
            // earlier item on this row set a larger gridheight.
            Component label = ((UIConfigField)o).getLabel();

            c.anchor = GridBagConstraints.WEST;
            // Figure out how many units wide this should be.
            if (preferredGridSize != null)
            {
              c.gridwidth = (int)Math.ceil(((double)label.getPreferredSize().width) /
                                           ((double)preferredGridSize.width));
               if (c.gridwidth < 1) { c.gridwidth = 1; }
            }

            bag.setConstraints(label, c);
            this.panel.add(label);

            // Move past the cells just used.
            c.gridx += c.gridwidth;
            
            Component component = ((UIConfigField)o).getComponent();
            
            // Figure out how wide this should be.
            if (preferredGridSize != null)
            {
               c.gridwidth  = (int)Math.ceil(((double)component.getPreferredSize().width ) /
                                             ((double)preferredGridSize.width));

               if (c.gridwidth  < 1) { c.gridwidth  = 1; }
            }
            
            c.anchor = GridBagConstraints.WEST;
            bag.setConstraints(component, c);
            this.panel.add(component);

            // Move past the cells just used.
            c.gridx += c.gridwidth;
         }
         else if (o instanceof UIComponentIfc)
         {
            // Items that are only UIComponentIfc are placed but not recorded, so setEditable and
            // setFocusListener do not reach them.
            Component component = ((UIComponentIfc)o).getComponent();
            
            c.anchor = GridBagConstraints.WEST;
            // Figure out how many units wide this should be.
            if (preferredGridSize != null)
            {
               c.gridwidth = (int)Math.ceil(((double)component.getPreferredSize().width) /
                                            ((double)preferredGridSize.width));
               if (c.gridwidth < 1) { c.gridwidth = 1; }
            }
                        
            bag.setConstraints(component, c);
            this.panel.add(component);

            // Move past the cells just used.
            c.gridx += c.gridwidth;
         }
         else
         {
            // Unsupported items are logged and skipped, and the column cursor is not moved.
            SwdlLogger.error(FILE, "Unsupported GUI Component");
         }

         // Every UIConfigField is recorded, whichever branch above placed it.
         if (o instanceof UIConfigField)
         {
            UIConfigField field = (UIConfigField)o;
            this.fields.addElement(field);

            field.setEnabled(isEditable);

            if (this.focusListener != null)
            {
               field.addUIFocusListener(this.focusListener);
            }
         }
      }
      // Both templates move together, so the next add method starts below the tallest item on this
      // row.
      componentConstraints.gridy += maxHeight;
      labelConstraints.gridy     += maxHeight;
   }
   
   /**
    * The first call creates one FlowLayout strip spanning the rest of the current row, and later
    * buttons go into that same strip. The row counters still advance on every call.
    */
   public void addButton(UIButton button)
   {
      if (this.buttonPanel == null)
      {
         this.buttonPanel = new JPanel(new FlowLayout());
      
         GridBagConstraints c = new GridBagConstraints();
         c.insets     = new Insets(1, 3, 1, 3);
         c.anchor     = GridBagConstraints.WEST;
         c.gridx      = 0;
         c.gridy      = componentConstraints.gridy;
         c.weightx    = 100.0;
         c.gridwidth  = GridBagConstraints.REMAINDER;
         c.fill       = GridBagConstraints.HORIZONTAL;
   
         bag.setConstraints(this.buttonPanel, c);
         this.panel.add(this.buttonPanel);
      }
      
      // Buttons follow the group's current editable flag.
      button.setEnabled(isEditable);
      this.buttonPanel.add(button);
      this.buttons.addElement(button);

      if (this.focusListener != null)
      {
         button.addUIFocusListener(this.focusListener);
      }

      this.labelConstraints.gridy++;
      this.componentConstraints.gridy++;
   }

   /**
    * Only recorded fields are cleared; the table and buttons are left as they are.
    */
   public void clearFields()
   {
      Enumeration e = this.fields.elements();
      while (e.hasMoreElements())
      {
         ((UIConfigField)e.nextElement()).clear();
      }
   }

   /**
    * Puts the label at column 0 and the component at column 2. With no extra components, the
    * component spans the rest of the row; with extras, it takes one column and each extra follows
    * at columns 3, 4 and so on. A null label or component is logged and skipped, but the row still
    * advances.
    */
   public void fieldLayout(Component label, Component component, Vector extraComponents)
   {
      if (label != null)
      {
         this.bag.setConstraints(label, this.labelConstraints);
         this.panel.add(label);
      }
      else
      {
         SwdlLogger.error(FILE, "Cannot layout null label");
      }
      
      if (component != null)
      {
         if ((extraComponents == null) || (extraComponents.isEmpty()))
         {
            componentConstraints.gridwidth = GridBagConstraints.REMAINDER;
         }
         else
         {
            componentConstraints.gridwidth = 1;
         }
         this.bag.setConstraints(component, this.componentConstraints);
         this.panel.add(component);
      }
      else
      {
         SwdlLogger.error(FILE, "Cannot layout null component");
      }
      
      if (extraComponents != null)
      {
         Enumeration e = extraComponents.elements();
         while (e.hasMoreElements())
         {
            Object o = e.nextElement();
            
            // Extras change the shared template, so they are placed with no weight or fill and
            // keep their natural size.
            this.componentConstraints.gridx++;
            this.componentConstraints.weightx = 0.0;
            this.componentConstraints.fill    = GridBagConstraints.NONE;
            
            // Each extra must be a UIComponentIfc, otherwise the cast throws ClassCastException.
            Component extraComponent = ((UIComponentIfc)o).getComponent();
            
            this.bag.setConstraints(extraComponent, this.componentConstraints);
            this.panel.add(extraComponent);
         }
      }
      // Restores the component template's column, weight and fill so the extras' settings do not
      // carry over to the next row.
      this.componentConstraints.gridx = 2;
      this.labelConstraints.gridy++;
      this.componentConstraints.gridy++;
      this.componentConstraints.weightx = 100.0;
      this.componentConstraints.fill    = GridBagConstraints.HORIZONTAL;

   }
   
   /**
    * Updates the stored flag and applies it to every recorded field, the table if present, and
    * every recorded button; items added later take the new flag when they are added.
    */
   public void setEditable(boolean isEditable)
   {
      this.isEditable = isEditable;

      Enumeration enumeration = this.fields.elements();
      while (enumeration.hasMoreElements())
      {
         UIConfigField field = (UIConfigField)enumeration.nextElement();
         field.setEnabled(isEditable);
      }
      
      if (table != null)
      {
         table.setEnabled(isEditable);
      }
      
      enumeration = this.buttons.elements();
      while (enumeration.hasMoreElements())
      {
         UIButton button = (UIButton)enumeration.nextElement();
         button.setEnabled(isEditable);
      }
   }

   /**
    * Codes 0, 1, 2 and 3 return the clear, modified, error and new-row icons; any other code
    * throws ArrayIndexOutOfBoundsException.
    */
   public static ImageIcon getIndicator(int code)
   {
      return(indicators[code]);
   }

   /**
    * Wraps the table in a scroll pane spanning the whole current row and gives the table a handle
    * to that pane. A second call replaces the reference used by getTable and setEditable, while
    * the earlier pane stays in the panel.
    */
   public void addTable(UIConfigTable table)
   {
      this.table = table;
      this.table.setEnabled(this.isEditable);
      
      GridBagConstraints c = new GridBagConstraints();
      c.insets     = new Insets(1, 3, 1, 3);
      c.anchor     = GridBagConstraints.WEST;
      c.gridx      = 0;
      c.gridy      = componentConstraints.gridy;
      c.weightx    = 100.0;
      c.gridwidth  = GridBagConstraints.REMAINDER;
      c.fill       = GridBagConstraints.HORIZONTAL;

      JScrollPane sp = new JScrollPane(this.table);
      this.table.setScrollPaneHandle(sp);
      bag.setConstraints(sp, c);
      this.panel.add(sp);
      
      // The listener is attached only if one was already set; setFocusListener does not reach the
      // table later.
      if (this.focusListener != null)
      {
         this.table.setUIFocusListener(this.focusListener);
      }

      this.labelConstraints.gridy++;
      this.componentConstraints.gridy++;
   }
   
   /**
    * Adds one row of translated, centred, black-on-light-grey header labels, each one column wide.
    */
   public void addHeader(String headers[])
   {
      GridBagConstraints c = new GridBagConstraints();
      c.insets  = new Insets(1, 3, 1, 3);
      c.anchor  = GridBagConstraints.WEST;
      c.gridx   = 0;
      c.gridy   = componentConstraints.gridy;
      c.weightx = 100.0;
      c.fill    = GridBagConstraints.HORIZONTAL;

      for (int i = 0; i < headers.length; i++)
      {
         UILabel header = new UILabel(Translator.defaultTranslate(2,
                                                                     headers[i]),
                                      SwingConstants.CENTER);
         header.setBackground(Color.black);
         header.setForeground(Color.lightGray);
         header.setOpaque(true);
         bag.setConstraints(header, c);
         this.panel.add(header);

         // The first header takes two columns and the rest take one each, lining up with the
         // two-column label span and the component column at 2. For example, three headers land at
         // columns 0, 2 and 3.
         if (i == 0)
         {
            c.gridx += 2;
         }
         else
         {
            c.gridx ++;
         }
      }
      // Headers fill one row, so the row moves down by one.
      this.labelConstraints.gridy++;
      this.componentConstraints.gridy++;
   }
}
